/*
 * Lets the user choose a channel count, port, input channel and output channel, then adds a new
 * channel entry (type 3) or replaces an existing one (any other type), pushing each choice to the
 * device and showing the power value it reports. Spinner listeners and buttons only set bits in
 * the shared flags word. One executor thread runs pollTask, which reads those bits about every 50
 * ms, reloads the channel lists through the registry, posts device commands to the secondary
 * handler and posts view updates to the primary handler. The delayed start sets FLAG_IN and
 * FLAG_APPLY, so the first pass loads the lists and sends the starting setting. Any button ends
 * the loop through FLAG_CLOSE, after updating the registry or, on cancel, sending CMD_CH_UNTUNE or
 * the original setting.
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

import app.device.sync.DeviceCommand;
import app.device.sync.DeviceProtocol;
import app.transmission.LayoutIds;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;
import app.transmission.ViewIds;
import app.util.ChannelItem;
import app.util.ThreadUtil;

import com.project.franklin.dcf_new_generation.DcfApplication;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChMultiEditDialog extends AlertDialog {
    TextView powerText;
    Spinner spinnerChannel;
    Spinner spinnerPort;
    Spinner spinnerIn;
    Spinner spinnerOut;
    LinearLayout inLayout;
    LinearLayout outLayout;
    LinearLayout powerLayout;

    Button applyButton;
    Button editButton;
    Button cancelButton;

    TransmissionHub dcf;
    Context context;
    View contentView;
    TextView titleView;
    /**
     * Filled by getUhfPortNames in setup; a port spinner position is used directly as an index
     * into this list, so the list and the names array share one order.
     */
    ArrayList ports;
    ArrayList inChannels;
    ArrayList outChannels;

    ExecutorService executor;
    /**
     * Bit set of the FLAG_* values, shared by the UI thread, the poll thread and the secondary
     * handler; it is read and written only through hasFlag and setFlag, which lock this dialog.
     */
    int flags;
    int channelNum;
    int channelIn;
    int channelOut;
    int port;
    /**
     * For type 3 this is the registry's channel total; otherwise it is the registry entry being
     * edited. It goes into every device bundle as "index".
     */
    int index;
    int type;
    /**
     * Last power byte read from the device, 0 to 255; the poll thread writes it from the secondary
     * handler and the primary handler reads it to set the power text.
     */
    int power;
    /**
     * Spinner labels for channel counts 1 to 4; position p stands for channelNum p + 1.
     */
    String[] typeNames = { "1", "2", "3" , "4"};
    /**
     * False until the first content update, which loads the lists without looking up a new
     * channel; later updates pass true to refreshChannels.
     */
    boolean contentLoaded;
    /**
     * Each flag is its own bit, so several can be pending at once and one pass of pollTask can
     * handle them all.
     */
    int FLAG_IN         = 0x00000001;
    int FLAG_CLOSE      = 0x00000002;
    int FLAG_POWER      = 0x00000004;
    int FLAG_APPLY      = 0x00000008;
    int FLAG_OUT        = 0x00000010;
    int FLAG_BUSY       = 0x10000000;
    /**
     * Captured only in the edit branch of setup; cancel sends these to put the device back to the
     * setting the dialog opened with.
     */
    int origChannelNum;
    int origPort;
    int origChannelIn;
    int origChannelOut;

    public ChMultiEditDialog(Context context, int index, int type) {
        super(context);
        // The constructor's index becomes setup's dialogType, which the edit path uses as the
        // registry entry, and its type becomes channelType.
        setup(context, index, type);
    }

    /**
     * Lives on the single executor thread. Each pass handles the pending flags in a fixed order
     * (IN, OUT, POWER, APPLY), stops if FLAG_CLOSE is set, otherwise posts at most one view
     * update, then sleeps 50 ms.
     */
    private Runnable pollTask = new Runnable() {
        // Zero means the next power request goes out without waiting; the apply step resets it to
        // zero for that reason.
        long lastPowerTime = 0;
        boolean changed;
        // Bits handled in this pass; they pick which view update is posted at the end.
        int dirtyFlags;

        public void run() {
            // runs until FLAG_CLOSE is set by one of the buttons
            while (true)
            {
                // 262144 is cleared at the start of every pass and added again only on a pass that
                // posts view work, so onItemSelected ignores selections from the moment the work
                // is posted until the next pass starts.
                dcf.getEventTracker().clearFlag(262144);

                changed = false;
                dirtyFlags = 0;

                // FLAG_IN rebuilds both lists; the flag is cleared only after notifyContentUpdate
                // returns, so refreshChannels still sees any FLAG_OUT that is pending.
                if (hasFlag(FLAG_IN)) {
                    notifyContentUpdate();
                    changed = true;
                    dirtyFlags |= FLAG_IN;
                    setFlag(FLAG_IN, false);
                }
                if (hasFlag(FLAG_OUT)) {
                    notifyContentUpdate();
                    changed = true;
                    dirtyFlags |= FLAG_OUT;
                    setFlag(FLAG_OUT, false);
                }
                if (hasFlag(FLAG_POWER)) {
                    // Requests are at least 3 s apart. For example, with the last request at 10000
                    // ms, a pass at 12500 ms sends nothing (2500 is not over 3000) and a pass at
                    // 13001 ms sends.
                    if ((lastPowerTime == 0) || (System.currentTimeMillis() - lastPowerTime > 3000)) {    // 3 sec
                        Log.d("ChMultiEditDialog", "TRIGGER_POWER_UPDATE");
                        final Bundle bundle = new Bundle();
                        final DeviceCommand command = new DeviceCommand();
                        // The bundle is built here on the poll thread, so it carries the index as
                        // it was when the request was queued.
                        bundle.putInt("index", index);
                        setFlag(FLAG_BUSY, true);
                        dcf.getSecondaryHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // A nonzero result from sendCommand counts as a failure and leaves
                                // power unchanged.
                                if (command.sendCommand(DeviceProtocol.Command.DCF_GET_CH_POWER.ordinal(), bundle) != 0) {
                                    Log.e("ChMultiEditDialog", "ERROR : DCF_GET_CH_POWER");
                                    setFlag(FLAG_BUSY, false);
                                } else {
                                    // The reply is read once the query has run. Byte 1 is read
                                    // unsigned, so power is 0 to 255.
                                    byte[] data     = dcf.getBuffer().getData();
                                    power           = data[1] & 0xff;
                                }
                            }
                        });
                        // FLAG_BUSY is cleared only by the posted send when it fails, so the
                        // reading is shown unless a failure has already been recorded.
                        if (hasFlag(FLAG_BUSY)) {
                            dirtyFlags |= FLAG_POWER;
                            changed = true;
                            lastPowerTime   = System.currentTimeMillis();
                        }
                    }
                }
                // Every current setting is copied into the bundle now, before the send is queued
                // on the secondary handler.
                if (hasFlag(FLAG_APPLY)) {
                    final DeviceCommand command = new DeviceCommand();
                    final Bundle bundle = new Bundle();

                    bundle.putInt("channel_in", channelIn);
                    bundle.putInt("channel_out", channelOut);
                    bundle.putInt("port", port);
                    bundle.putInt("index", index);
                    bundle.putInt("type", type);
                    bundle.putInt("channel_num", channelNum);
                    setFlag(FLAG_BUSY, true);
                    dcf.getSecondaryHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // One channel uses DCF_SET_IO_FREQ and any other count uses
                            // DCF_MULTI_CH_ADD; the count tested here is read when the task runs.
                            if (((int) channelNum) == 1) {
                                if (command.sendCommand(DeviceProtocol.Command.DCF_SET_IO_FREQ.ordinal(), bundle) != 0) {
                                    Log.e("ChMultiEditDialog", "ERROR : CTRL_CH_SETTING_SET_ORI_MULTI_CH num=" + channelNum);
                                    setFlag(FLAG_BUSY, false);
                                    setFlag(FLAG_APPLY, true);
                                }
                            } else {
                                if (command.sendCommand(DeviceProtocol.Command.DCF_MULTI_CH_ADD.ordinal(), bundle) != 0) {
                                    Log.e("ChMultiEditDialog", "ERROR : CTRL_CH_SETTING_SET_ORI_MULTI_CH num=" + channelNum);
                                    setFlag(FLAG_BUSY, false);
                                    setFlag(FLAG_APPLY, true);
                                }
                            }
                        }
                    });
                    // A failed send sets FLAG_APPLY again, whether it ran before this check or
                    // after it, so the command is sent again on a later pass.
                    if (hasFlag(FLAG_BUSY)) {
                        // Once a setting is queued, a power reading is wanted at once: FLAG_POWER
                        // is set and lastPowerTime is zeroed, so the next pass skips the 3 s wait.
                        setFlag(FLAG_POWER, true);
                        lastPowerTime = 0;
                        dirtyFlags |= FLAG_APPLY;
                        setFlag(FLAG_APPLY, false);
                    }
                }
                // The check comes after the handlers, so the last pass still clears its flags but
                // posts no view update.
                if (hasFlag(FLAG_CLOSE))
                    break;

                if (changed) {
                    // Set before the UI work is posted, so onItemSelected ignores selections until
                    // the next pass clears it.
                    dcf.getEventTracker().addFlag(262144);

                    // A negative channelIn means refreshChannels found no free channel; that case
                    // goes to the red warning branch below instead of updating the spinners.
                    if (channelIn >= 0) {
                        // Only one view update is posted per pass, taken in the order IN, then
                        // OUT, then POWER; for example, a pass with both FLAG_IN and FLAG_POWER
                        // dirty posts only the spinner rebuild.
                        if ((dirtyFlags & FLAG_IN) != 0) {
                            dcf.getPrimaryHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Holds the dialog's lock while reading inChannels and
                                    // outChannels, so loadChannelLists on the poll thread cannot
                                    // clear them mid-read.
                                    synchronized (ChMultiEditDialog.this) {
                                        outLayout.setVisibility(View.VISIBLE);
                                        inLayout.setVisibility(View.VISIBLE);

                                        String[] names = new String[inChannels.size()];
                                        for (int i = 0; i < names.length; i++) {
                                            names[i] = ((ChannelItem) inChannels.get(i)).getName();
                                        }
                                        ArrayAdapter adapter = new ArrayAdapter<String>(context,
                                                android.R.layout.simple_spinner_item, names);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinnerIn.setAdapter(adapter);
                                        // Selects the entry whose id equals channelIn; with no
                                        // match the spinner keeps the adapter's default position.
                                        for (int i = 0; i < inChannels.size(); i++) {
                                            if (((ChannelItem) inChannels.get(i)).getId() == channelIn)
                                                spinnerIn.setSelection(i);
                                        }

                                        Log.d("ChMultiEditDialog", "UI update TRIGGER_CONTENT_UPDATE l_num == 1");

                                        String[] outNames = new String[outChannels.size()];
                                        for (int i = 0; i < outNames.length; i++) {
                                            outNames[i] = ((ChannelItem) outChannels.get(i)).getName();
                                        }
                                        adapter = new ArrayAdapter<String>(context,
                                                android.R.layout.simple_spinner_item, outNames);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinnerOut.setAdapter(adapter);
                                        for (int i = 0; i < outChannels.size(); i++) {
                                            if (((ChannelItem) outChannels.get(i)).getId() == channelOut)
                                                spinnerOut.setSelection(i);
                                        }
                                        // Re-enables whichever button this dialog type has, which
                                        // the no-channel branch below turns off.
                                        if (type == 3) {
                                            applyButton.setClickable(true);
                                        } else if (type == 4) {
                                            editButton.setClickable(true);
                                        }
                                    }
                                }
                            });
                        }
                        else if ((dirtyFlags & FLAG_OUT) != 0) {
                            dcf.getPrimaryHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (ChMultiEditDialog.this) {
                                        outLayout.setVisibility(View.VISIBLE);
                                        inLayout.setVisibility(View.VISIBLE);

                                        // Same rebuild as the output half of the FLAG_IN case.
                                        String[] names = new String[outChannels.size()];
                                        for (int i = 0; i < names.length; i++) {
                                            names[i] = ((ChannelItem) outChannels.get(i)).getName();
                                        }
                                        ArrayAdapter adapter = new ArrayAdapter<String>(context,
                                                android.R.layout.simple_spinner_item, names);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinnerOut.setAdapter(adapter);
                                        for (int i = 0; i < outChannels.size(); i++) {
                                            if (((ChannelItem) outChannels.get(i)).getId() == channelOut)
                                                spinnerOut.setSelection(i);
                                        }
                                        if (type == 3) {
                                            applyButton.setClickable(true);
                                        } else if (type == 4) {
                                            editButton.setClickable(true);
                                        }
                                    }
                                }
                            });
                        }
                        else if ((dirtyFlags & FLAG_POWER) != 0) {
                            dcf.getPrimaryHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    powerText.setTextColor(Color.BLACK);
                                    // Readings of 52 or less, and 255, show the fixed low text.
                                    // For example, 60 shows "60 dBuV", while 52 and 255 both show
                                    // "<40 dBuV".
                                    if ((power > 52) && (power != 255))
                                        powerText.setText(power + " dBuV");
                                    else
                                        powerText.setText("<40 dBuV");
                                }
                            });
                        }
                    } else {
                        // No channel is available: shows the warning text in red, hides both
                        // channel rows and makes the action button unclickable until a later list
                        // update succeeds.
                        dcf.getPrimaryHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                powerText.setTextColor(Color.RED);
                                powerText.setText(StringIds.stringIdLowerA0);

                                outLayout.setVisibility(View.GONE);
                                inLayout.setVisibility(View.GONE);

                                if (type == 3) {
                                    applyButton.setClickable(false);
                                } else if (type == 4) {
                                    editButton.setClickable(false);
                                }
                            }
                        });
                    }
                }
                // Sets the pace of the loop; flags set between passes wait up to about 50 ms.
                ThreadUtil.sleep(50);
            }
        }
    };

    /**
     * Type 4 loads with type 4 and every other type with 3. Only the first call passes false, so
     * setup's starting channels are kept; every later call looks up new channels first.
     */
    private void notifyContentUpdate() {
        if (type == 4) {
            Log.d("ChMultiEditDialog", "TRIGGER_CONTENT_UPDATE TYPE_CHANNEL_EDIT");
            if (!contentLoaded) {
                refreshChannels(4, contentLoaded);
                contentLoaded = true;
            } else {
                refreshChannels(4, contentLoaded);
            }
        } else {
            Log.d("ChMultiEditDialog", "TRIGGER_CONTENT_UPDATE TYPE_CHANNEL_ADD");
            if (!contentLoaded) {
                refreshChannels(3, contentLoaded);
                contentLoaded = true;
            } else {
                refreshChannels(3, contentLoaded);
            }
        }
    }

    /**
     * When refresh is false the lists are reloaded with the current channels. When true, it first
     * picks new channels: with FLAG_OUT pending it keeps channelIn and derives channelOut from it,
     * otherwise it takes the next available channel for both. A negative result stops the reload
     * and the power requests.
     */
    private void refreshChannels(int l_type, boolean refresh) {
        if (refresh) {
            int l_index;
            int l_ch_out;
            int l_ch_in;
            int l_port;

            // Reads the live flag, so a FLAG_OUT set by the input spinner is honoured even when
            // this call comes from the FLAG_IN handler.
            if (hasFlag(FLAG_OUT)) {
                l_index = index;
                l_port = port;
                l_ch_in = channelIn;
                // The registry derives the output from the chosen input, count, port, type and
                // index; channelIn is left as it is.
                l_ch_out = dcf.getRegistry().findChannelFrom(channelNum, l_port, type, l_index, l_ch_in);
                channelOut = l_ch_out;
            } else {
                l_index = index;
                l_port = port;
                // Input and output both take the same available channel, so a changed count or
                // port resets the pair. For example, if the registry returns 7, channelIn and
                // channelOut both become 7.
                l_ch_in = dcf.getRegistry().getAvailableChannel(channelNum, l_port, type, l_index);
                l_ch_out = l_ch_in;
                channelOut = l_ch_out;
                channelIn = l_ch_in;
            }

            Log.d("ChMultiEditDialog", "TRIGGER_CONTENT_UPDATE, l_ch_in = " + l_ch_in  +
                    ", l_ch_out = " + l_ch_out +
                    ", l_port = " + l_port  +
                    ", l_type = " + type  +
                    ", l_index = " + l_index +
                    ", l_num = " + channelNum);

            // A negative result skips the list reload and clears FLAG_POWER, so no power request
            // is made for a missing channel.
            if (l_ch_in >= 0) {
                loadChannelLists(l_type);
            } else {
                Log.d("ChMultiEditDialog", "disable TRIGGER_POWER_UPDATE");
                setFlag(FLAG_POWER, false);
            }
        } else {
            loadChannelLists(l_type);
        }
    }

    /**
     * Both lists are rebuilt from scratch; an empty id array leaves the matching list empty. The
     * rebuild and every reader of the lists lock this dialog.
     */
    private synchronized void loadChannelLists(int l_type) {
        // The lists depend on channelNum, port and index as they are now, so they must be rebuilt
        // after any of these changes.
        Integer[] ins = dcf.getRegistry().getAvailableInputChannels(channelNum, port, l_type, index);
        inChannels.clear();
        for (int i = 0; i < ins.length; i++) {
            // Each id is paired with its display name from the channel table; spinner positions
            // then map back to these ids.
            String name = dcf.getChannelTable().getChannelName(ins[i]);
            inChannels.add(new ChannelItem(name, ins[i]));
        }

        Integer[] out = dcf.getRegistry().getAvailableOutputChannels(channelNum, port, l_type, index);
        outChannels.clear();
        for (int i = 0; i < out.length; i++) {
            String name = dcf.getChannelTable().getChannelName(out[i]);
            outChannels.add(new ChannelItem(name, out[i]));
        }
    }

    /**
     * True if any bit in what is set; it shares the dialog's lock with the list rebuild and the UI
     * runnables.
     */
    boolean hasFlag(int what) {
        synchronized (this) {
            return ((flags & what) != 0);
        }
    }

    /**
     * Builds the title, views and adapters, reads the starting setting from the registry, then
     * schedules the listeners and the poll thread 50 ms later.
     */
    void setup(Context context, int dialogType, int channelType) {
        dcf = DcfApplication.getInstance().getAppComponent();
        flags = 0;
        this.context = context;

        titleView = new TextView(context);
        // Type 3 shows a fixed title; other types format the entry number one-based, so dialogType
        // 0 shows 1.
        if (channelType == 3) {
            titleView.setText(
                    context.getResources().getString(StringIds.stringIdUpperJ));
        } else {
            String title = String.format(
                    context.getResources().getString(StringIds.stringIdUpperK), dialogType + 1);
            titleView.setText(title);
        }
        titleView.setBackgroundColor(Color.DKGRAY);
        titleView.setPadding(10, 10, 10, 10);
        titleView.setTextSize(18.0f);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        setCustomTitle(titleView);

        LayoutInflater inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and passed to setView; every view below is looked up in it.
        contentView = inflater.inflate(LayoutIds.layoutIdB, null);
        setView(contentView);

        powerText       = contentView.findViewById(ViewIds.viewIdLowerX0);
        spinnerChannel  = contentView.findViewById(ViewIds.viewIdLowerC0);
        spinnerPort     = contentView.findViewById(ViewIds.viewIdLowerD0);
        spinnerIn       = contentView.findViewById(ViewIds.viewIdLowerA0);
        spinnerOut      = contentView.findViewById(ViewIds.viewIdLowerB0);

        inLayout        = contentView.findViewById(ViewIds.viewIdUpperD);
        outLayout       = contentView.findViewById(ViewIds.viewIdUpperE);
        powerLayout     = contentView.findViewById(ViewIds.viewIdUpperC);

        // The same view id serves as the apply button for type 3 and as the edit button otherwise;
        // the unused field stays null, which the listener setup checks for.
        if (channelType == 3) {
            applyButton = contentView.findViewById(ViewIds.viewIdLowerN);
        } else {
            editButton = contentView.findViewById(ViewIds.viewIdLowerN);
        }
        cancelButton = contentView.findViewById(ViewIds.viewIdLowerK);

        ArrayAdapter adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item,
                typeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerChannel.setAdapter(adapter);

        // The registry is reloaded before any port or channel is read from it.
        dcf.getRegistry().reload();

        ports = new ArrayList();
        inChannels = new ArrayList();
        outChannels = new ArrayList();

        // The port list is filled by the same call that returns the spinner labels.
        String[] names = dcf.getRegistry().getUhfPortNames(context, ports);
        adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPort.setAdapter(adapter);

        // Starting values: no power reading yet, and the first content update will not look up new
        // channels.
        power = 0;
        type = channelType;
        contentLoaded = false;

        // Adding starts with one channel on the registry's last port for count 1, with output
        // equal to input.
        if (channelType == 3) {
            channelNum = 1;
            index = dcf.getRegistry().getChannelTotal();

            port = dcf.getRegistry().getLastPortIndex(1);
            channelIn = dcf.getRegistry().getAvailableChannel(channelNum, port,
                    3, index);
            channelOut = channelIn;

            applyButton.setText(context.getResources().
                    getString(StringIds.stringIdUpperD));
        } else {
            // Editing reads the stored count, port, input and output of entry dialogType from the
            // registry.
            channelNum  = dcf.getRegistry().getChannelCount(dialogType);
            index       = dialogType;
            port        = dcf.getRegistry().getChannelPortIndex(dialogType);

            channelIn   = dcf.getRegistry().getChannelIn(dialogType);
            channelOut  = dcf.getRegistry().getChannelStart(dialogType);

            // Kept for cancel, which sends these back to the device.
            origChannelNum  = channelNum;
            origPort        = port;
            origChannelIn   = channelIn;
            origChannelOut  = channelOut;

            editButton.setText(context.getResources().
                    getString(StringIds.stringIdUpperQ));
        }

        // The local port shadows the field; when no id matches this.port, the port spinner stays
        // at position 0.
        for (int i = 0; i < ports.size(); i++) {
            int port = ((ChannelItem)ports.get(i)).getId();
            if (port == (int)this.port) {
                spinnerPort.setSelection(i);
            }
        }
        // Maps count to position, the inverse of the listener's position + 1; for example
        // channelNum 2 selects position 1, labelled "2".
        spinnerChannel.setSelection(channelNum - 1);

        cancelButton.setText(context.getResources().
                getString(StringIds.stringIdUpperH));

        // The back key cannot dismiss the dialog, so it closes only through the buttons, which
        // also stop the poll thread.
        setCancelable(false);

        dcf.getPrimaryHandler().postDelayed(new Runnable() {
            // listeners are attached after the initial spinner selections above
            public void run() {
                spinnerChannel.setOnItemSelectedListener(itemSelectedListener);
                spinnerPort.setOnItemSelectedListener(itemSelectedListener);
                spinnerIn.setOnItemSelectedListener(itemSelectedListener);
                spinnerOut.setOnItemSelectedListener(itemSelectedListener);

                if (applyButton != null)
                    applyButton.setOnClickListener(clickListener);
                if (editButton != null)
                    editButton.setOnClickListener(clickListener);
                cancelButton.setOnClickListener(clickListener);

                // The first pass loads the lists and sends the starting setting to the device.
                setFlag(FLAG_IN,  true);
                setFlag(FLAG_APPLY, true);

                // A single thread, so pollTask never runs twice at once.
                executor = Executors.newFixedThreadPool(1);
                executor.submit(pollTask);
            }
        }, 50);
    }


    private AdapterView.OnItemSelectedListener itemSelectedListener =
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {

                    // While the event tracker holds 262144 (set by pollTask when it posts view
                    // work), selections change nothing.
                    if (dcf.getEventTracker().hasFlag(262144))
                        return;

                    if (parent == spinnerChannel) {
                        // Changing the count or the port resets the channel pair through FLAG_IN
                        // and then sends the new setting.
                        channelNum = position + 1;

                        setFlag(FLAG_IN,  true);
                        setFlag(FLAG_APPLY, true);
                    } else if (parent == spinnerPort) {
                        port = ((ChannelItem)ports.get(position)).getId();

                        setFlag(FLAG_IN,  true);
                        setFlag(FLAG_APPLY, true);
                    } else if (parent == spinnerIn) {
                        synchronized (ChMultiEditDialog.this) {
                            // The id is read under the dialog's lock, the same lock
                            // loadChannelLists holds while rebuilding the list.
                            channelIn = ((ChannelItem)inChannels.get(position)).getId();
                        }

                        // The output is derived from the new input only when the event tracker
                        // holds 1048576; otherwise only the setting is sent.
                        if (dcf.getEventTracker().hasFlag(1048576))
                            setFlag(FLAG_OUT, true);

                        setFlag(FLAG_APPLY, true);
                    } else if (parent == spinnerOut) {
                        synchronized (ChMultiEditDialog.this) {
                            channelOut = ((ChannelItem)outChannels.get(position)).getId();
                        }

                        // The output choice needs no list rebuild, only a new send.
                        setFlag(FLAG_APPLY, true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView parent) {

                }
            };

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each button first does its own registry or device step, then all three share the
            // same shutdown steps below.
            if (v == applyButton || v == cancelButton || v == editButton) {
                if (v == applyButton) {
                    // The registry gets the current port, channels and count; the device already
                    // received them through FLAG_APPLY.
                    dcf.getRegistry().
                            addChannels(port, channelIn, channelOut, channelNum);
                } else if (v == editButton) {
                    dcf.getRegistry().
                            replaceChannel(index, port, channelIn, channelOut, channelNum);
                } else if (v == cancelButton) {
                    if (type == 3) {
                        Bundle data = new Bundle();
                        data.putInt("index", index);
                        // For an add, cancel sends CMD_CH_UNTUNE for the new index through the
                        // secondary queue.
                        dcf.postToSecondary(DeviceCommand.CommandType.CMD_CH_UNTUNE.ordinal(),
                                data, 0, 0, 0);
                    } else {
                        // restore the original channel setting
                        final DeviceCommand command = new DeviceCommand();
                        final Bundle bundle = new Bundle();

                        // For an edit, cancel sends the setting captured in setup, using the same
                        // choice of command by count as the apply step.
                        bundle.putInt("channel_in", origChannelIn);
                        bundle.putInt("channel_out", origChannelOut);
                        bundle.putInt("port", origPort);
                        bundle.putInt("index", index);
                        bundle.putInt("type", type);
                        bundle.putInt("channel_num", origChannelNum);
                        dcf.getSecondaryHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (((int) origChannelNum) == 1) {
                                    if (command.sendCommand(DeviceProtocol.Command.DCF_SET_IO_FREQ.ordinal(), bundle) != 0) {
                                        Log.e("ChMultiEditDialog", "ERROR : CTRL_CH_SETTING_SET_ORI_MULTI_CH num=" + origChannelNum);
                                    }
                                } else {
                                    if (command.sendCommand(DeviceProtocol.Command.DCF_MULTI_CH_ADD.ordinal(), bundle) != 0) {
                                        Log.e("ChMultiEditDialog", "ERROR : CTRL_CH_SETTING_SET_ORI_MULTI_CH num=" + origChannelNum);
                                    }
                                }
                            }
                        });
                    }
                }
                if (v == applyButton || v == editButton || v == cancelButton) {
                    // The work flags are cleared before FLAG_CLOSE is set, so a pass that starts
                    // after this point sends nothing before it breaks.
                    setFlag(FLAG_IN,  false);
                    setFlag(FLAG_POWER,  false);
                    setFlag(FLAG_APPLY, false);
                    setFlag(FLAG_CLOSE, true);
                    // Blocks the calling thread for 300 ms, well over one 50 ms pass, before the
                    // executor is shut down.
                    ThreadUtil.sleep(300);
                    if (executor != null)
                        executor.shutdown();
                    // Closing the dialog and refreshing the rest of the UI are posted as messages
                    // to the primary handler instead of being done here.
                    dcf.postToPrimary(UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(),
                            null,
                            0, 0, 0);
                    dcf.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_ALL.ordinal(),
                            null,
                            0, 0, 0);
                }
            }
        }
    };

    /**
     * Sets or clears the given bits under the dialog's lock, leaving the other bits as they are.
     */
    void setFlag(int flag, boolean on) {
        synchronized (this) {
            if (on)
                flags |= flag;
            else
                flags &= ~flag;
        }
    }
}
