/*
 * Runs a dialog for choosing a port, an input channel and an output channel, either to add a
 * channel (type 3) or to change an existing one (the edit path, whose buttons are handled for type
 * 4). The constructor loads the port list and the starting selection from the registry, then a
 * delayed runnable attaches the listeners and starts a single background loop. Spinner callbacks
 * only set trigger bits in Status_flag. Every 50 ms the loop reads those bits, rebuilds the
 * channel lists, posts DCF_SET_IO_FREQ and DCF_GET_CH_POWER commands to the secondary handler,
 * checks for conflicts and posts view updates to the primary handler. A button click saves or
 * reverts the channel, sets Flag_stop, shuts the executor down and posts close and refresh
 * commands.
 */
package app.channel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.channel.ChannelRange;
import app.device.sync.DeviceCommand;
import app.device.sync.DeviceProtocol;
import app.transmission.AttrIds;
import app.transmission.LayoutIds;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;
import app.transmission.ViewIds;

import com.project.franklin.dcf_new_generation.DcfApplication;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.ChannelItem;
import app.util.ThreadUtil;

/**
 * The selection fields port, channel_in, channel_out and index are written by the spinner listener
 * on the UI thread and by updateChannels on the loop thread, and both threads read them.
 */
public class ChannelSettingDialog extends AlertDialog {
    /**
     * Set in initDialog from the application component; it supplies the registry, both handlers,
     * the event and session trackers, the shared response buffer and the channel table.
     */
    TransmissionHub dcfManager;
    Context context;
    View content_view;
    TextView tv_title;

    Spinner dialog_port_select_spinner; //port
    Spinner dialog_mode_select_spinner;
    Spinner dialog_input_select_spinner; //input channel
    Spinner dialog_output_select_spinner; //output channel
    LinearLayout dialog_body_layout;
    LinearLayout dialog_channel_layout;
    LinearLayout dialog_channel_layout_bottom;
    Button confirmButton;
    Button applyButton;
    Button actionButton;
    TextView powertext;
    TextView availableChannelText;

    /**
     * Each list holds ChannelItem entries in the same order as the matching spinner adapter, so
     * the listener can turn a spinner position into a channel or port id with get(position).
     */
    ArrayList port_list_item;
    ArrayList input_channel_list_item;
    ArrayList output_channel_list_item;

    ExecutorService mSingleThreadExecutor;

    /**
     * For type 3 this is the registry's channel total, which is the slot the new channel will
     * take. Otherwise it is the index passed in.
     */
    int index = 0;
    /**
     * port, channel_in and channel_out hold ChannelItem ids, not spinner positions. A negative
     * channel value means no channel is available.
     */
    int port = 0;
    int channel_in = 0;
    int channel_out = 0;

    /**
     * Written on the secondary handler from byte 1 of the response buffer and read by the power
     * display posted to the primary handler.
     */
    int input_Power = 0;

    /**
     * Set to 1 in initDialog and not changed anywhere in this class, so the channelNum != 1
     * branches, which hide the channel layout, are not reached here.
     */
    int channelNum;
    int type;
    /**
     * Holds the latest checkChannelAvailable result (0 to 6), which the posted showEnableStatus
     * call reads.
     */
    int check_enable = 0;

    /**
     * False until the first checkInitialized call. It is passed to updateChannels as filter_mask,
     * so the first refresh only fills the lists and later refreshes also pick new channels.
     */
    boolean init = false;

    /**
     * Captured only on the edit path. The action button resends these values with DCF_SET_IO_FREQ
     * to put the device back on the frequencies it had when the dialog opened.
     */
    int originalchannelNum;
    int originalPort;
    int originalChannel_in;
    int originalChannel_out;

    // trigger bits for the status thread, kept in Status_flag
    int Flag_stop = (1 << 1);
    int Flag_UpDC = (1 << 0);

    int Flag_power_input = (1 << 2);

    int Flag_channel_change = (1 << 3);

    int Flag_input_channel_change = (1 << 4);

    int Flag_channel_check = (1 << 5);

    // set while a device command is posted, cleared again when the command fails
    int Flag_Hide = (1 << 28);
    /**
     * Apart from the reset in initDialog, it is read and written only through hasFlag and setFlag.
     */
    int Status_flag = 0;


    /**
     * All setup happens in initDialog. For type 3 the index argument is replaced by the registry's
     * channel total.
     */
    public ChannelSettingDialog(Context context,int index, int type) {
        super(context);

        initDialog (context,index,type);

    }

    /**
     * The order matters: views and buttons must be looked up and the starting port and channels
     * read before the delayed runnable attaches the listeners and starts the loop that uses them.
     */
    void initDialog (Context context , int index, int type){

        dcfManager = DcfApplication.getInstance().getAppComponent();
        Status_flag = 0;
        this.context = context;

        // Set up the name of this dialog's title
        tv_title = new TextView(context);

        // For any type except 3, the title is a format string filled with the one-based channel
        // number, so index 0 shows as 1.
        if (type == 3){
            tv_title.setText(context.getResources().getString(StringIds.stringIdUpperJ));
        }else {
            String temp = context.getResources().getString(StringIds.stringIdUpperK);
            tv_title.setText(String.format(temp, index + 1));
        }
        tv_title.setBackgroundColor(Color.DKGRAY);

        tv_title.setPadding(10,10,10,10);
        tv_title.setTextSize(18);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextColor(Color.WHITE);
        setCustomTitle(tv_title);

        // Set up the inflated view
        LayoutInflater inflater
                = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        content_view = inflater.inflate(LayoutIds.layoutIdB,null);
        setView(content_view);

        powertext = content_view.findViewById(ViewIds.viewIdLowerX0);
        availableChannelText = content_view.findViewById(ViewIds.viewIdLowerY0);

        dialog_mode_select_spinner = content_view.findViewById(ViewIds.viewIdLowerC0);
        dialog_port_select_spinner = content_view.findViewById(ViewIds.viewIdLowerD0);
        dialog_input_select_spinner = content_view.findViewById(ViewIds.viewIdLowerA0);
        dialog_output_select_spinner = content_view.findViewById(ViewIds.viewIdLowerB0);

        dialog_body_layout = content_view.findViewById(ViewIds.viewIdUpperD);
        dialog_channel_layout = content_view.findViewById(ViewIds.viewIdUpperE);

        dialog_channel_layout_bottom = content_view.findViewById(ViewIds.viewIdUpperC);
        dialog_channel_layout_bottom.setVisibility(View.GONE);


        // The same view is the confirm button for type 3 and the apply button for any other type.
        // The unused field stays null, which is why the code checks for null or tests the type
        // before touching either button.
        if (type == 3)
            confirmButton = content_view.findViewById(ViewIds.viewIdLowerN);
        else
            applyButton = content_view.findViewById(ViewIds.viewIdLowerN);
        actionButton= content_view.findViewById(ViewIds.viewIdLowerK);


        port_list_item = new ArrayList();
        input_channel_list_item = new ArrayList();
        output_channel_list_item = new ArrayList();

        // Fills port_list_item and returns the names shown in the spinner. The two must stay in
        // the same order, because the listener and the loop below match positions to ids.
        String[]  s_port_list = dcfManager.getRegistry().getUhfPortNames(context, port_list_item);

        //Spinner choose  UHF port
        ArrayAdapter adapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_item, s_port_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dialog_port_select_spinner.setAdapter(adapter);

        this.input_Power= 0;
        this.channelNum = 1;
        this.type =type;
        this.init =false;

        // Insert path: starts from the port returned by getLastPortIndex(1) and the first
        // available channel there. The output channel starts equal to the input channel.
        if (type == 3){ //for insert channel
            this.index = dcfManager.getRegistry().getChannelTotal();
            this.port = dcfManager.getRegistry().getLastPortIndex(1);

            this.channel_in = dcfManager.getRegistry().getAvailableChannel(channelNum,port,this.type,this.index);
            this.channel_out = this.channel_in;
            Log.d("ChSettingEditDialog", "l_ch_in "+ this.channel_in);
            Log.d("ChSettingEditDialog", "l_ch_out "+ this.channel_out);
            Log.d("ChSettingEditDialog", "l_port "+ this.port);

            confirmButton.setText(context.getResources().getString(StringIds.stringIdUpperD));
        }else{ // for edit channel
            this.index = index;

            // Edit path: reads the stored port, input channel and start channel of the channel at
            // this index, and keeps copies for the revert action.
            this.port = dcfManager.getRegistry().getChannelPortIndex(index);

            this.channel_in = dcfManager.getRegistry().getChannelIn(index);

            this.channel_out = dcfManager.getRegistry().getChannelStart(index);
            this.originalchannelNum = this.channelNum;
            this.originalPort = port;
            this.originalChannel_in = this.channel_in;
            this.originalChannel_out = this.channel_out;

            applyButton.setText(context.getResources().getString(StringIds.stringIdUpperQ));
        }


        // Selects the spinner entry whose id equals port. If no entry matches, the spinner keeps
        // its default selection. If several match, the last one wins.
        for (int i=0; i < port_list_item.size(); i++){
            if (((ChannelItem)port_list_item.get(i)).getId() == port){
                dialog_port_select_spinner.setSelection(i);
            }
        }
        actionButton.setText(context.getResources().getString(StringIds.stringIdUpperH));

        setCancelable(false);

        // The listeners, the first triggers and the loop only start when this runs 50 ms later on
        // the primary handler. The first pass then sees Flag_channel_change and Flag_UpDC, so it
        // sends the current frequencies and fills both channel lists.
        dcfManager.getPrimaryHandler().postDelayed(new Runnable() {
            public void run() {

                dialog_mode_select_spinner.setOnItemSelectedListener(itemselect);
                dialog_port_select_spinner.setOnItemSelectedListener(itemselect);
                dialog_input_select_spinner.setOnItemSelectedListener(itemselect);
                dialog_output_select_spinner.setOnItemSelectedListener(itemselect);

                if (confirmButton != null){
                    confirmButton.setOnClickListener(cbClick);

                }

                if (applyButton != null){
                    applyButton.setOnClickListener(cbClick);

                }
                actionButton.setOnClickListener(cbClick);
                setFlag(Flag_channel_change,true);
               setFlag(Flag_UpDC,true);
                // A single worker runs the loop until Flag_stop makes it return. The click handler
                // shuts this executor down.
                mSingleThreadExecutor = Executors.newFixedThreadPool(1);
                mSingleThreadExecutor.submit(mUpdateChannelStatusRunnable);
            }
        }, 50);

    }

    /**
     * Polling loop. It acts on the trigger bits, does list and device work off the UI thread, and
     * leaves all view changes to runnables posted on the primary handler.
     */
    private Runnable mUpdateChannelStatusRunnable = new Runnable() {
        public void run() {

            // Time the last power request was posted. Zero means request at once. After that,
            // requests are at least 3000 ms apart: one posted at t=1000 allows the next only after
            // t=4000.
            long initialTime = 0L;
            do{

                int update =0;
                int triggers = 0;

                // spinner callbacks count again until this pass posts a view update
                dcfManager.getEventTracker().clearFlag(262144);
                // Both this branch and the input-change branch call checkInitialized, so both
                // refresh the channel lists. Each bit is cleared once it is handled and marks the
                // pass as needing a view update.
                if (hasFlag(Flag_UpDC)) {
                    checkInitialized();
                    triggers |= Flag_UpDC;
                    setFlag(Flag_UpDC, false);
                    update = 1;
                }
                if (hasFlag(Flag_input_channel_change)) {
                    // checkInitialized runs before the bit is cleared because updateChannels tests
                    // Flag_input_channel_change to decide how to derive channel_out.
                    checkInitialized();
                    triggers |= Flag_input_channel_change;
                    setFlag(Flag_input_channel_change, false);
                    update = 1;
                }
                // This bit is not cleared here, so while it stays set the power is read again
                // every 3 seconds. It is cleared in updateChannels when no channel is available,
                // and by a button click.
                if (hasFlag(Flag_power_input)){
                    if ((initialTime == 0) || ((System.currentTimeMillis() - initialTime) > 3000)) {
                        DeviceCommand mDeviceCommand;
                        mDeviceCommand = new DeviceCommand();
                        Bundle bundle = new Bundle();
                        bundle.putInt("index",ChannelSettingDialog.this.index);
                        setFlag(Flag_Hide, true);
                        // The command runs later on the secondary handler. The Flag_Hide test
                        // below sees false only if this command has already failed and cleared it.
                        dcfManager.getSecondaryHandler().post(new Runnable() {
                            public void run() {

                                int error = mDeviceCommand.sendCommand(DeviceProtocol.
                                        Command.DCF_GET_CH_POWER.ordinal(), bundle);
                                if (error != 0) {
                                    Log.e("ChSettingEditDialog", "ERROR : DCF_GET_CH_POWER");
                                    setFlag(Flag_Hide,false);

                                } else {
                                    byte [] ptr = dcfManager.
                                            getBuffer().getBytes();
                                    // Masks the signed byte to 0..255, so a byte of -1 becomes
                                    // 255.
                                    input_Power =  ptr[1] & 0xff;
                                }
                            }
                        });
                        if (hasFlag(Flag_Hide)) {
                            triggers |= Flag_power_input;
                            // The 3-second timer restarts only when the request was counted as
                            // posted.
                            initialTime = System.currentTimeMillis();
                            update = 1;
                        }
                    }
                }


                // Sends the whole current selection to the device. The bit is cleared only while
                // Flag_Hide is still set, so a failure seen here leaves it set and the command is
                // sent again on the next pass, 50 ms later.
                if (hasFlag(Flag_channel_change)){
                    DeviceCommand mDeviceCommand;
                    mDeviceCommand = new DeviceCommand();
                    Bundle mbundle_step = new Bundle();
                    // The bundle takes the values at this moment, so selection changes made after
                    // posting do not alter this command.
                    mbundle_step.putInt("channel_in",ChannelSettingDialog.this.channel_in);
                    mbundle_step.putInt("channel_out",ChannelSettingDialog.this.channel_out);
                    mbundle_step.putInt("port",ChannelSettingDialog.this.port);
                    mbundle_step.putInt("index",ChannelSettingDialog.this.index );
                    mbundle_step.putInt("type",ChannelSettingDialog.this.type);
                    mbundle_step.putInt("channel_num",ChannelSettingDialog.this.channelNum);
                    setFlag(Flag_Hide, true);
                    dcfManager.getSecondaryHandler().post(new Runnable() {
                        public void run() {
                            int error = mDeviceCommand.sendCommand(DeviceProtocol.
                                    Command.DCF_SET_IO_FREQ.ordinal(), mbundle_step);
                            if (error != 0) {
                                Log.e("ChSettingEditDialog", "ERROR : CTRL_CH_SETTING_SET_ORI_MULTI_CH"+" num="+channelNum);

                                setFlag(Flag_Hide, false);

                            }
                        }
                    });
                    if (hasFlag(Flag_Hide)) {
                        // After a frequency change the power is read again on the next pass:
                        // Flag_power_input is set, and initialTime is reset so the 3-second wait
                        // does not apply.
                        setFlag(Flag_power_input, true);
                        triggers |= Flag_channel_change;
                        setFlag(Flag_channel_change,false);
                        initialTime = 0;
                    }
                }

                // The check runs on the loop thread. Its result is stored in check_enable, and
                // only the display step is posted to the UI thread.
                if (hasFlag(Flag_channel_check)){
                    check_enable = checkChannelAvailable(channel_in, channel_out, port, type, index);
                    triggers |= Flag_channel_check;
                    setFlag(Flag_channel_check,false);
                    update = 1;
                }
                // Tested after the commands are posted but before any view update. Returning ends
                // the runnable, which lets the executor shutdown finish.
                if(hasFlag(Flag_stop)){
                    return;
                }
//then update UI
                if(update==1){
                    // block the spinner callbacks while the posted update changes the lists
                    dcfManager.getEventTracker().addFlag(262144);
                    // If either channel is negative, nothing is available for this port: a red
                    // message is shown, the body is hidden and the commit button is made
                    // unclickable.
                    if(channel_in >=0 && channel_out >=0){

                        // Only one kind of view update is posted per pass, in the order list
                        // rebuild, input change, channel check, then power. A lower-priority
                        // trigger from the same pass has already had its bit cleared, so its
                        // display is skipped. For example, if UpDC and channel_check arrive
                        // together, only the lists are rebuilt.
                        if(Flag_UpDC == (triggers & Flag_UpDC)){
                            dcfManager.getPrimaryHandler().post(new Runnable() {
                                public void run() {

                                      dialog_channel_layout.setVisibility(View.VISIBLE);
                                    dialog_body_layout.setVisibility(View.VISIBLE);

                                    // Builds a new input adapter from the list that
                                    // populateChannelLists filled on the loop thread, then selects
                                    // the entry whose id equals channel_in.
                                    String[] s_channell_in = new String[input_channel_list_item.size()];
                                    for (int i=0; i < s_channell_in.length; i++){
                                        s_channell_in[i] = ((ChannelItem)input_channel_list_item.get(i)).getName();
                                    }
                                    ArrayAdapter adapter = new ArrayAdapter(context,
                                            android.R.layout.simple_spinner_item, s_channell_in);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    dialog_input_select_spinner.setAdapter(adapter);

                                    for (int i=0; i < input_channel_list_item.size(); i++){
                                        if (((ChannelItem)input_channel_list_item.get(i)).getId() == channel_in){
                                            dialog_input_select_spinner.setSelection(i);
                                        }
                                    }

                                    if  (channelNum == 1){
                                        Log.d("ChSettingEditDialog", "UI update TRIGGER_CONTENT_UPDATE l_num == " +
                                                "1");
                                        String[] s_channell_out = new String[output_channel_list_item.size()];
                                        for (int i=0; i < s_channell_out.length; i++){
                                            s_channell_out[i] = ((ChannelItem)output_channel_list_item.get(i)).getName();
                                        }

                                        ArrayAdapter adapter2 = new ArrayAdapter(context,
                                                android.R.layout.simple_spinner_item, s_channell_out);
                                        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        dialog_output_select_spinner.setAdapter(adapter2);

                                        for (int i=0; i < output_channel_list_item.size(); i++){
                                            if (((ChannelItem)output_channel_list_item.get(i)).getId() == channel_out){
                                                dialog_output_select_spinner.setSelection(i);
                                            }
                                        }
                                    } else{
                                        Log.d("ChSettingEditDialog", "UI update TRIGGER_CONTENT_UPDATE l_num != 1");
                                        dialog_channel_layout.setVisibility(View.GONE);
                                    }

                                    // Only types 3 and 4 have a button to re-enable. Any other
                                    // type leaves both buttons untouched.
                                    if(type ==3) {
                                        confirmButton.setClickable(true);
                                    }else
                                        if(type ==4) {
                                            applyButton.setClickable(true);
                                        }
                                }
                            });
                        }
                        else
                        if(Flag_input_channel_change  == (triggers & Flag_input_channel_change)) {
                            dcfManager.getPrimaryHandler().post(new Runnable() {
                                public void run() {

                                    dialog_channel_layout.setVisibility(View.VISIBLE);
                                    dialog_body_layout.setVisibility(View.VISIBLE);

                                    if (channelNum == 1) {

                                        String[] s_channell_out = new String[output_channel_list_item.size()];
                                        for (int i = 0; i < s_channell_out.length; i++) {
                                            s_channell_out[i] = ((ChannelItem) output_channel_list_item
                                                    .get(i)).getName();
                                        }

                                        ArrayAdapter adapter2 = new ArrayAdapter(context,
                                                android.R.layout.simple_spinner_item, s_channell_out);
                                        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        dialog_output_select_spinner.setAdapter(adapter2);

                                        for (int i = 0; i < output_channel_list_item.size(); i++) {
                                            if (((ChannelItem) output_channel_list_item.get(i)).getId() == channel_out) {
                                                dialog_output_select_spinner.setSelection(i);
                                            }
                                        }
                                    } else {
                                        Log.d("ChSettingEditDialog", "UI update " +
                                                "TRIGGER_CONTENT_UPDATE_AUTO_MATCH " +
                                                "l_num != 1");
                                        dialog_channel_layout.setVisibility(View.GONE);
                                    }

                                    if (type == 3) {
                                        confirmButton.setClickable(true);
                                    } else if (type == 4) {
                                        applyButton.setClickable(true);
                                    }

                                    Log.d("ChSettingEditDialog", "TRIGGER_CONTENT_UPDATE_AUTO_MATCH done");
                                }
                            });
                        }
                        else
                        if (Flag_channel_check == (triggers & Flag_channel_check)) {

                            // Logs the value read now; the posted showEnableStatus call reads
                            // check_enable again when it runs.
                            Log.d("ChSettingEditDialog", "TRIGGER_CHECKENABLE_FOR_DCF1, refreshChannelDialog=" +
                                    check_enable);

                            dcfManager.getPrimaryHandler().post(new Runnable() {
                                public void run() {
                                    showEnableStatus(check_enable, false);

                                    Log.d("ChSettingEditDialog", "TRIGGER_CHECKENABLE_FOR_DCF1 done");

                                }
                            });
                        }else
                            if(Flag_power_input   == (triggers & Flag_power_input)) {
                                // Reads the threshold, monitor and session bits at display time,
                                // so changes to them take effect on the next power update.
                                dcfManager.getPrimaryHandler().post(new Runnable() {
                                    public void run() {
                                        int threshold= dcfManager.getRegistry().getThreshold();
                                        int monitor= dcfManager.getRegistry().getMonitor();
                                        powertext.setTextColor(Color.BLACK);
                                        if (dcfManager.getSessionTracker().hasFlag(512)) {
                                            if (monitor > 0) {
                                                // The dBuV figure is shown only above a threshold
                                                // and never for 255; otherwise the "below" label is
                                                // shown. With session bit 512 set and the monitor
                                                // on, the threshold is the registry's threshold.
                                                // In every other case it is 52, so 53 shows
                                                // "Input Power 53 dBuV" and 52 shows "<50 dBuV".
                                                if ((input_Power > threshold) && (input_Power != 255)) {
                                                    powertext.setText("Input Power " + String.valueOf
                                                            (input_Power) + " dBuV");
                                                } else
                                                    powertext.setText("Input Power "+
                                                            "< THRESHOLD");
                                            } else {
                                                if ((input_Power > 52) && (input_Power != 255)) {
                                                    powertext.setText("Input Power " + String.valueOf
                                                            (input_Power) + " dBuV");
                                                } else
                                                    powertext.setText("Input Power "+ "<50 dBuV");
                                            }
                                        } else if (dcfManager.getSessionTracker().hasFlag(8192)) {
                                            if ((input_Power > 52) && (input_Power != 255)) {
                                                powertext.setText("Input Power " + String.valueOf(input_Power) +
                                                        " dBuV");
                                            } else
                                                powertext.setText("Input Power "+ "<50 dBuV");
                                        } else {
                                            if ((input_Power > 52) && (input_Power != 255)) {
                                                powertext.setText("Input Power "+ String.valueOf
                                                        (input_Power) + " dBuV");
                                            } else
                                                powertext.setText("Input Power "+ "<50 dBuV");
                                        }
                                    }
                                });
                            }
                    }else{
                        dcfManager.getPrimaryHandler().post(new Runnable() {
                            public void run() {
                                availableChannelText.setTextColor(Color.RED);
                                availableChannelText.setText(StringIds.stringIdLowerA0);
                                dialog_channel_layout.setVisibility(View.GONE);
                                dialog_body_layout.setVisibility(View.GONE);
                                if(type ==3) {
                                    confirmButton.setClickable(false);
                                }else if(type ==4) {
                                    applyButton.setClickable(false);
                                }
                            }
                        });
                    }
                }

                // The 50 ms pause means a trigger set by the listener is handled within about one
                // pass.
                ThreadUtil.sleep(50);
            }while(true);

        }
    };

    /**
     * Returns 0 when the selection is allowed. It returns 1 (insert) or 2 (edit) if channel_out
     * equals the start channel of another stored channel; edit skips its own index. Example: on
     * insert, if channel_out is 12 and getChannelStart(2) is 12, the result is 1. It then checks
     * the port: with filter 0, an input level at or above getStartChannel(1) gives 3 or 4; with
     * any other filter, a level below it gives 5 or 6. Types other than 3 and 4 always get 0.
     */
    int checkChannelAvailable(int channel_in ,int channel_out,int port,int type ,int index){//0=true, other checked string
        ChannelRange cr = new ChannelRange();
        for(int i=0; i<dcfManager.getRegistry().getChannelTotal(); i++){
            if(type==3) {
                Log.d("ChSettingEditDialog", "checkEnable: "+"getChannel_out(" + i + ")=" + dcfManager.getRegistry().getChannelStart(i));
                if (channel_out == dcfManager.getRegistry().getChannelStart(i))
                    return 1; //duplicated channel
            }else if (type==4) {
                if(i==index)continue;
                if (channel_out == dcfManager.getRegistry().getChannelStart(i))
                    return 2; //duplicated channel
            }
        }
        if((dcfManager.getRegistry().getPortFilter(port)==0&&                    dcfManager.getRegistry().getPortChannelCount(port)!=0)){
            if(type==3) {
                if (dcfManager.getRegistry().getPortChannelCount(port) > 0) {
                    if (cr.levelOf(channel_in) >= cr.getStartChannel(1))
                        return 3;
                }
            }else if (type==4) {
                // Edit needs more than one channel on the port before this rule applies, where
                // insert needs at least one.
                if (dcfManager.getRegistry().getPortChannelCount(port) > 1) {
                    if (cr.levelOf(channel_in) >= cr.getStartChannel(1))
                        return 4;
                }
            }
        }
        if(
                (dcfManager.getRegistry().getPortFilter(port)!=0&&            
                        dcfManager.getRegistry().getPortChannelCount(port)!=0)){
               if(type==3) {
                if (dcfManager.getRegistry().getPortChannelCount(port) > 0) {
                    if (cr.levelOf(channel_in) < cr.getStartChannel(1))
                        return 5;
                }
            }else if (type==4) {
                if (dcfManager.getRegistry().getPortChannelCount(port) > 1) {
                    if (cr.levelOf(channel_in) < cr.getStartChannel(1))
                        return 6;
                }
            }
        }
        return 0;

    }

    private AdapterView.OnItemSelectedListener itemselect
            = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {

            // Ignores callbacks while event tracker bit 262144 is set. The loop sets that bit
            // before posting view updates and clears it at the start of its next pass, so adapter
            // and selection changes made by those updates are not taken as user choices.
            if (dcfManager.getEventTracker().hasFlag(262144)) return;
            // A port change triggers a full list refresh and a new frequency command. The list
            // refresh goes through updateChannels, which picks an available channel on the new
            // port.
            if (parent == dialog_port_select_spinner) {
                port = ((ChannelItem)port_list_item.get(position)).getId();
                setFlag(Flag_UpDC,true);
                setFlag(Flag_channel_change,true);
            }else if (parent == dialog_input_select_spinner) {
                channel_in = ((ChannelItem)input_channel_list_item.get(position)).getId();
                // The input-change refresh, which derives channel_out from the chosen input, runs
                // only when event tracker bit 1048576 is set. The frequency command and the
                // conflict check always run.
                if(dcfManager.getEventTracker().hasFlag(1048576))
                    setFlag(Flag_input_channel_change,true);
                setFlag(Flag_channel_change,true);
                setFlag(Flag_channel_check,true);
            }else if (parent == dialog_output_select_spinner) {
                channel_out = ((ChannelItem)output_channel_list_item.get(position)).getId();
                setFlag(Flag_channel_change,true); 
                setFlag(Flag_channel_check,true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

    };

    /**
     * Does nothing when refresh is true. The status value indexes the string array: 0 clears the
     * message and enables the button; 1 and 2 show a fixed text; 3 to 6 format the one-based port
     * number (port 0 shows as 1) and the first and last channel names of the range in question.
     * Any nonzero status turns the text red and disables the button.
     */
    void showEnableStatus(int status, boolean refresh) {

      ChannelRange cr = new ChannelRange();

        if (refresh == false) {
            String status_str[] = context.getResources().getStringArray(AttrIds.attrFirst);
            if (status == 0) {
                availableChannelText.setText(" ");
                if(type ==3) {
                    confirmButton.setClickable(true);
                    confirmButton.setAlpha(100);
                }else if(type ==4) {
                    applyButton.setClickable(true);
                    applyButton.setAlpha(100);
                }
            }else {
                if(status==1 ||status==2 ) {
                    availableChannelText.setText(status_str[status]);
                }else if(status==3 || status==4){
                    // Range names run from channel 0 to the channel just before
                    // getStartChannel(1).
                    availableChannelText.setText(
                            String.format(
                                    status_str[status],
                                    port+1,
                                    cr.getChannelName(0),
                                    cr.getChannelName(cr.getStartChannel(1)-1)));
                }else if(status==5 || status==6){
                    // Range names run from getStartChannel(1) to the last channel,
                    // getTotalChannels() - 1.
                    availableChannelText.setText(
                            String.format(
                                    status_str[status],
                                    port+1,
                                    cr.getChannelName(cr.getStartChannel(1)),
                                    cr.getChannelName(cr.getTotalChannels()-1)));
                }
                availableChannelText.setTextColor(Color.RED);
               // need disable
                if(type ==3) {
                    confirmButton.setClickable(false);
                    confirmButton.setAlpha(0.5f);
                }else if(type ==4) {
                    applyButton.setClickable(false);
                    applyButton.setAlpha(0.5f);
                }
            }

        }

    }

    /**
     * Handles all three buttons. Each click first does its own action, then runs the same shutdown
     * path.
     */
    private View.OnClickListener cbClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == confirmButton || v == actionButton || v == applyButton) {

                if (v == confirmButton) {
                    // Commits the selection the loop last sent to the device, as a new channel or
                    // as an update of the channel at this index.
                    dcfManager.getRegistry().addChannel(port, channel_in, channel_out);
                } else if (v == applyButton) {
                    dcfManager.getRegistry().updateChannel(index,port,channel_in, channel_out);
                }else if(v == actionButton){

                    // For insert, the cancel action posts CMD_CH_UNTUNE for the new slot. For
                    // edit, it resends the original input and output channels and port so the
                    // device leaves the preview frequencies.
                    if (type ==3){
                        Bundle bundle = new Bundle();
                        bundle.putInt("index",index );
                        dcfManager.postToSecondary(
                                DeviceCommand.CommandType.CMD_CH_UNTUNE.ordinal() ,bundle,0,0,0);
                    }else {
                        DeviceCommand mDeviceCommand;
                        mDeviceCommand = new DeviceCommand();
                        Bundle bundle = new Bundle();
                        bundle.putInt("channel_in",originalChannel_in);
                        bundle.putInt("channel_out",originalChannel_out);
                        bundle.putInt("port",originalPort);
                        bundle.putInt("index",index );
                        bundle.putInt("type",type);

                        dcfManager.getSecondaryHandler().post(new Runnable() {
                            public void run() {
                                int error = mDeviceCommand.sendCommand(DeviceProtocol.
                                        Command.DCF_SET_IO_FREQ.ordinal(), bundle);
                                if (error != 0) {
                                    Log.e("ChSettingEditDialog", "ERROR : "+
                                            "CTRL_CH_SETTING_SET_ORI_MULTI_CH");
                                }
                            }
                        });
                    }
                }

                if(v == confirmButton|| v == applyButton || v == actionButton){

                    // Clears every trigger before setting Flag_stop, so a pass already running
                    // posts no new commands for bits it has not reached yet.
                    setFlag(Flag_UpDC,false);
                    setFlag(Flag_power_input,false);
                    setFlag(Flag_channel_change,false);
                    setFlag(Flag_input_channel_change,false);
                    setFlag(Flag_channel_check,false);

                    setFlag(Flag_stop,true);

                    // Blocks the UI thread for 300 ms, which is longer than one 50 ms loop pause,
                    // so the loop can reach the Flag_stop test and return before the executor is
                    // shut down. shutdown() does not interrupt the loop; only the return ends it.
                    ThreadUtil.sleep(300);

                    if(mSingleThreadExecutor!=null)
                        mSingleThreadExecutor.shutdown();

                    // Close and refresh are posted as commands rather than run here, so they run
                    // after this click handler returns.
                    dcfManager.postToPrimary(
                            UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(),null,0,0,0);
                    dcfManager.postToPrimary(
                            UiCommand.UiCommandType.UI_REFRESH_ALL.ordinal(),null,0,0,0);
                }


            }

        }
    };

    /**
     * hasFlag and setFlag lock the dialog because the UI thread, the loop and the secondary
     * handler all change bits of the same int; without the lock, one read-modify-write could undo
     * another.
     */
    boolean hasFlag(int flag){
        synchronized (this) {
            return (Status_flag & flag) != 0;
        }
    }

   void setFlag(int flag, boolean on) {
        synchronized (this) {
            if (on) {
                Status_flag |= flag;
            } else {
                Status_flag &= ~flag;
            }
        }
    }

    /**
     * Passes 4 for type 4 and 3 for any other type as the list argument, together with the current
     * init value, then sets init to true. The first call therefore only fills the lists, and later
     * calls also choose new channels.
     */
    private void checkInitialized(){
        if(type ==4) {
            if (init == false) {
                updateChannels(4, init);
                init = true;
            } else {
                updateChannels(4, init);
            }
        }else{
            if (init == false) {
                updateChannels(3, init);
                init = true;
            } else {
                updateChannels(3, init);
            }
        }
    }

    /**
     * When filter_mask is true: if an input change is pending, channel_out is found from
     * channel_in with findChannelFrom; otherwise both channels are set to the next available
     * channel. A negative result skips the list refresh and stops power polling; the loop then
     * shows the "no channel" state.
     */
    void updateChannels(int total_channel, boolean filter_mask)
    {
        if(filter_mask) {
            if(hasFlag(Flag_input_channel_change)){
                this.channel_out = dcfManager.getRegistry().findChannelFrom(
                        channelNum,port,type,index,channel_in);
                Log.d("ChSettingEditDialog", "From ChannelSetting,"+"getAvailableChannelChByInput : " + "l_ch_out="+channel_out);
            }else{
                this.channel_out = dcfManager.getRegistry().
                        getAvailableChannel(channelNum,port,type,index);
                this.channel_in = this.channel_out;
            }
            if (this.channel_in >=0 && this.channel_out >=0) {
               populateChannelLists(total_channel);
            }else{
                Log.d("ChSettingEditDialog", "disable TRIGGER_POWER_UPDATE");
                setFlag(Flag_power_input,false);
            }
        }
        else{
              populateChannelLists(total_channel);
        }
    }

    /**
     * Clears each list and refills it, input first, from the registry's available channels, with
     * names from the channel table. The output list is rebuilt only when channelNum is 1. The
     * views read these lists later in runnables posted to the primary handler.
     */
    void populateChannelLists(int execute){
        Integer[] availableChannels = dcfManager.getRegistry().getAvailableInputChannels(channelNum,port,execute,index);
        input_channel_list_item.clear();
        for (int i = 0; i < availableChannels.length; i++) {
            String name =dcfManager.getChannelTable().
                            getChannelName(availableChannels[i]);
            input_channel_list_item.add(new ChannelItem(name, availableChannels[i]));
        }

        if(channelNum == 1)
        {
             availableChannels = dcfManager.getRegistry().getAvailableOutputChannels(channelNum,port,execute,index);

            output_channel_list_item.clear();
            for (int i = 0; i < availableChannels.length; i++) {
                String name =dcfManager.getChannelTable().
                        getChannelName(availableChannels[i]);
                        output_channel_list_item.add(new ChannelItem(name, availableChannels[i]));
            }
        }
    }
}
