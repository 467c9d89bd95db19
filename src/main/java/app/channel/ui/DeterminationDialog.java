/*
 * Red-titled yes/no dialog whose positive button triggers one of several device actions, chosen by
 * the integer type given at construction. The click listener reads the hub's event tracker flags
 * to decide what to do. It either sends a command to the secondary side or, when the required flag
 * is missing, asks the primary side for a notification dialog through showNotificationDialog. The
 * constructor stores the extra Bundle before setupDialog runs, and setupDialog records type after
 * the buttons are wired. Only type 5 forwards that Bundle with its command.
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
import android.widget.Button;
import android.widget.TextView;

import app.device.sync.DeviceCommand;
import app.device.sync.DeviceProtocol;
import app.transmission.LayoutIds;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;
import app.transmission.ViewIds;
import com.project.franklin.dcf_new_generation.DcfApplication;

public class DeterminationDialog extends AlertDialog {
    View            contentView;
    TextView        titleView;
    TextView        messageView;
    TextView        subMessageView;
    Button          positiveButton;
    Button          negativeButton;
    /**
     * Selects the action: values 0 to 6 have branches on the positive button, and any other value
     * makes the positive button do nothing.
     */
    int             type;
    /**
     * Kept so showNotificationDialog can reach resources after setup.
     */
    Context         context;
    /**
     * Caller's arguments; only the type 5 branch forwards them.
     */
    Bundle          args;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TransmissionHub transmissionHub = DcfApplication.getInstance().getAppComponent();
            if ( view == positiveButton ) {

                // type selects the action that this dialog confirms
                if ( type == 0 ) {
                    transmissionHub.postToSecondary(DeviceCommand.CommandType.CMD_RESTORE_TO_FACTORY.ordinal(), null, 0, 0, 0);
                } else if ( type == 2 ) {

                    // Type 2 checks flag 65536 first, so when both flags are set the MCU update is
                    // sent instead of the reboot.
                    if ( transmissionHub.getEventTracker().hasFlag(65536)  ) {

                        transmissionHub.postToSecondary(DeviceCommand.CommandType.CMD_MCU_UPDATE.ordinal(), null, 0, 0, 0);

                    } else if( transmissionHub.getEventTracker().hasFlag(131072) ) {

                        // Reboot the device
                        Bundle args = new Bundle();
                        // Flag 1 is added to the tracker before the close and reboot commands are
                        // posted. The reboot post passes 1000 as its last argument, where most
                        // posts pass 0.
                        args.putInt("type", 0);
                        transmissionHub.getEventTracker().addFlag(1);
                        transmissionHub.postToPrimary(UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(), null, 0, 0, 0);
                        transmissionHub.postToSecondary(DeviceCommand.CommandType.CMD_REBOOT_DEVICE.ordinal(), args, 0, 0, 1000);

                    } else {
                        showNotificationDialog();
                    }
                } else if( type == 1 ) {

                    // Types 1 and 3 both send the software-update command. Type 1 puts type 0 in
                    // the Bundle and passes 0 as the next argument; type 3 puts type 1 and passes
                    // 1.
                    if ( transmissionHub.getEventTracker().hasFlag(131072) ) {

                        Bundle args = new Bundle();
                        args.putInt("type", 0);
                        transmissionHub.postToSecondary(DeviceCommand.CommandType.CMD_SW_UPDATE.ordinal(), args, 0,0,0);
                    } else {
                        showNotificationDialog();
                    }
                } else if( type == 3 ) {

                    if ( transmissionHub.getEventTracker().hasFlag(131072) ) {

                        Bundle args = new Bundle();
                        args.putInt("type", 1);
                        transmissionHub.postToSecondary(DeviceCommand.CommandType.CMD_SW_UPDATE.ordinal(), args, 1,0,0);
                    } else {
                        showNotificationDialog();
                    }
                } else if( type == 4 ) {

                    if( transmissionHub.getEventTracker().hasFlag(131072) ) {

                        transmissionHub.postToSecondary(DeviceCommand.CommandType.CMD_LOAD_CONFIGURATION.ordinal(),
                                                        null, 0, 0, 0);
                    } else {
                        showNotificationDialog();
                    }
                } else if ( type == 5 ) {

                    // Type 5 does not consult the tracker; it sends the remove-channel-setting
                    // command with the constructor's Bundle as given, then closes the dialog.
                    transmissionHub.postToSecondary(DeviceCommand.CommandType.CMD_RM_CH_SETTING.ordinal(), args, 0, 0, 0);
                    transmissionHub.postToPrimary(UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(), null, 0, 0, 100);
                } else if (type == 6){
                    Log.d("DeterminationDialog", "P> DIALOG_DET_AUTOCONFIG_CONFIRM");
                    // One Bundle is reused: before each of the four DCF_SET_AMP sends, sw_select
                    // is overwritten with the next index from 0 to 3 and sw_toggle is set to false
                    // again.
                    Bundle bundle = new Bundle();
                    DeviceCommand ds = new DeviceCommand();

                    bundle.putInt("sw_select", 0);
                    bundle.putBoolean("sw_toggle",false);
                    ds.sendCommand(DeviceProtocol.Command.DCF_SET_AMP.ordinal(), bundle);

                    bundle.putInt("sw_select",1);
                    bundle.putBoolean("sw_toggle",false);
                    ds.sendCommand(DeviceProtocol.Command.DCF_SET_AMP.ordinal(), bundle);

                    bundle.putInt("sw_select",2);
                    bundle.putBoolean("sw_toggle",false);
                    ds.sendCommand(DeviceProtocol.Command.DCF_SET_AMP.ordinal(), bundle);

                    bundle.putInt("sw_select",3);
                    bundle.putBoolean("sw_toggle",false);
                    ds.sendCommand(DeviceProtocol.Command.DCF_SET_AMP.ordinal(), bundle);

                    // The scan limits go in a fresh Bundle, and the dialog is closed after the
                    // scan-limit command is posted.
                    Bundle b = new Bundle();
                    b.putInt("filter", 0x3);
                    b.putInt("port", 0x4);
                    b.putInt("channel_in", 0x8);
                    b.putInt("channel_scan_end", 0x23);
                    transmissionHub.postToSecondary(DeviceCommand.CommandType.CMD_AUTO_SCAN_LIMIT.ordinal(), b, 0, 0, 0);
                    transmissionHub.postToPrimary(UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(), null, 0, 0, 0);
                }
            } else if ( view == negativeButton ) {

                // The negative button always closes the dialog. Only type 5 does more: it
                // refreshes the whole UI when flag 131072 is set and otherwise shows the
                // notification.
                transmissionHub.postToPrimary(UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(), null, 0, 0, 100);
                if(type==5){
                    if ( transmissionHub.getEventTracker().hasFlag(131072) ) {
                        transmissionHub.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_ALL.ordinal(), null, 0, 0, 0);
                    } else {
                        showNotificationDialog();
                    }
                }

            }
        }
    };

    /**
     * Asks the primary side for a type 1 notification, which NotificationDialog draws with a red
     * title, using the device-disconnect texts. It relies on the context saved by setupDialog.
     */
    void showNotificationDialog() {
        TransmissionHub transmissionHub = DcfApplication.getInstance().getAppComponent();
        Bundle b = new Bundle();
        b.putString("content", context.getResources().getString(StringIds.device_disconnect));
        b.putString("title",   context.getResources().getString(StringIds.device_title));
        b.putInt("type", 1);
        transmissionHub.postToPrimary(UiCommand.UiCommandType.UI_CREATE_NOTIFICATION_DIALOG.ordinal(), b,0,0, 100);
    }

    void setupDialog(Context context, String title, String message, String subMessage, int type) {
        this.context = context;
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setBackgroundColor(Color.RED);
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        setCustomTitle(titleView);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(LayoutIds.determination_dialog, null);

        setView(contentView);

        messageView = contentView.findViewById(ViewIds.determination_message);
        messageView.setText(message);

        // The sub-message view is filled only when text is given; DialogManager always passes null
        // here.
        if( subMessage != null ) {
            subMessageView = contentView.findViewById(ViewIds.determination_sub_message);
            subMessageView.setText(subMessage);
        }

        positiveButton = contentView.findViewById(ViewIds.determination_positive);
        negativeButton = contentView.findViewById(ViewIds.determination_negative);

        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);

        this.type=type;
        // The dialog cannot be cancelled, so one of the two buttons must close it.
        setCancelable(false);

    }

    public DeterminationDialog(Context context, String title, String message, String subMessage, int type, Bundle args) {
        super(context);
        this.args = args;
        setupDialog(context, title, message, subMessage, type);
    }
}
