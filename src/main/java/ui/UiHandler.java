/*
 * Runs UI commands on the main thread: each Message's what is a UiCommandType ordinal, and
 * handleMessage turns it into a dialog shown through the hub's DialogManager, a progress update,
 * or a redraw of the main screen. refresh rebuilds the screen from the hub's registry and channel
 * table. Each channel row's listeners post commands back through the hub, so taps return here as
 * new messages. As a ResultCallback, both outcomes close every dialog, and only success redraws.
 */
package ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.project.franklin.dcf_new_generation.DcfApplication;
import com.project.franklin.dcf_new_generation.MainActivity;
import com.project.franklin.dcf_new_generation.R;

import app.channel.ChannelRange;
import app.channel.ChannelSettings;
import app.channel.ui.AntennaVoltageDialog;
import app.channel.ui.DialogManager.DialogType;
import app.channel.ui.HorizontalProgressDialog;
import app.channel.ui.UiCommand.UiCommandType;
import app.config.ResultCallback;
import app.device.sync.DeviceCommand;
import app.resid.ResIdControl;
import app.transmission.TransmissionHub;

/**
 * The primary handler: runs each posted UiCommandType on the main thread, opening the dialogs
 * and showing the registry and the channel table on the main screen.
 */
public class UiHandler extends Handler implements ResultCallback {
    /**
     * Supplies strings and views, and hosts every dialog this handler opens.
     */
    private final MainActivity activity;
    /**
     * Taken once from the application, so this handler reads the same registry, table and dialog
     * manager as the rest of the app.
     */
    private final TransmissionHub hub;

    public UiHandler(MainActivity activity) {
        // Binding to the main looper runs handleMessage on the UI thread whatever thread posts the
        // message, so views and dialogs may be touched here.
        super(Looper.getMainLooper());
        this.activity = activity;
        hub = DcfApplication.getInstance().getAppComponent();
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what must be a valid ordinal: a value past the enum's end throws
        // ArrayIndexOutOfBoundsException, and commands without a case are ignored.
        UiCommandType command = UiCommandType.values()[msg.what];
        switch (command) {
            case UI_CMD_SYS_INIT:
                // If the HID connection fails, SYS_INIT is reposted to this handler with 1000 as
                // the final argument, so it keeps retrying until connectHid succeeds. Only then is
                // the device sync sent to the secondary side.
                if (hub.getTransmission().connectHid()) {
                    hub.postToSecondary(DeviceCommand.CommandType.CMD_SYNC_DEVICE.ordinal(), null, 0, 0, 0);
                } else {
                    hub.postToPrimary(UiCommandType.UI_CMD_SYS_INIT.ordinal(), null, 0, 0, 1000);
                }
                break;
            case UI_CMD_FACTORY_SETTING:
                // Builds its own confirmation bundle with type 0 and ignores msg.obj.
                show(DialogType.DIALOG_DETERMINATION, confirmation(activity, R.string.factory_restore_title,
                        activity.getString(R.string.factory_restore_message), 0));
                break;
            case UI_CREATE_NOTIFICATION_DIALOG:
                show(DialogType.DIALOG_NOTIFICATION, msg.obj);
                break;
            case UI_CREATE_PROGRESS_VER:
                show(DialogType.DIALOG_PROCESSING_VER, msg.obj);
                break;
            case UI_CREATE_PROGRESS_HOR_UPDATE:
                show(DialogType.DIALOG_PROCESSING_HOR, msg.obj);
                break;
            case UI_CREATE_DETERMINE_DIALOG:
                show(DialogType.DIALOG_DETERMINATION, msg.obj);
                break;
            case UI_CREATE_SW_UPDATE_SELECT_DIALOG:
                show(DialogType.DIALOG_UPDATE_SELECTION, msg.obj);
                break;
            case UI_CREATE_CH_EDIT_DIALOG:
                // Session flag 8: the device keeps the multi-channel table.
                show(hub.getSessionTracker().hasFlag(8) ? DialogType.DIALOG_MULTI_CHANNEL_EDIT
                        : DialogType.DIALOG_CHANNEL_EDIT, msg.obj);
                break;
            case UI_CREATE_AUTOSCAN_DIALOG:
                show(DialogType.DIALOG_AUTO_SCAN, msg.obj);
                break;
            case UI_CREATE_AUTOCONFIG_DIALOG:
                // Same pattern as the factory restore, with confirmation type 6.
                show(DialogType.DIALOG_DETERMINATION, confirmation(activity, R.string.auto_config_title,
                        activity.getString(R.string.auto_config_message), 6));
                break;
            case UI_CREATE_SELECT_ANT_VOL_DIALOG:
                show(DialogType.DIALOG_SELECT_ANT_VOL, msg.obj);
                break;
            case UI_CLOSE_DIALOG:
                hub.getDialogManager().dismissAll();
                break;
            case UI_REFRESH_PROGRESS_HOR_UPDATE:
                // Looked up by the dialog type's ordinal. If the horizontal progress dialog isn't
                // showing, the lookup gives null and the progress in msg.arg1 is dropped.
                HorizontalProgressDialog progress = (HorizontalProgressDialog) hub.getDialogManager()
                        .getDialog(DialogType.DIALOG_PROCESSING_HOR.ordinal());
                if (progress != null) {
                    progress.setProgress(msg.arg1);
                    progress.refreshProgress();
                }
                break;
            // All three commands redraw the whole screen.
            case UI_REFRESH_ALL:
            case UI_REFRESH_STATE:
            case UI_REFRESH_CH_SETTING:
                refresh();
                break;
        }
    }

    private void show(DialogType type, Object args) {
        // msg.obj must be a Bundle or null; any other object throws ClassCastException here.
        hub.getDialogManager().showDialog(activity, type.ordinal(), (Bundle) args);
    }

    /**
     * The arguments of a confirmation (DeterminationDialog) of that type.
     */
    public static Bundle confirmation(Context context, int title, String message, int type) {
        // For example, the auto-config case gives title = the resolved auto_config_title string,
        // content = its message, and type = 6. Callers may add keys afterwards, as refresh adds
        // "index".
        Bundle args = new Bundle();
        args.putString("title", context.getString(title));
        args.putString("content", message);
        args.putInt("type", type);
        return args;
    }

    /**
     * Shows the port filters and antennas, the firmware version, a row for each channel (a tap
     * edits it, a long press asks to remove it) and the settings.
     */
    void refresh() {
        ChannelSettings registry = hub.getRegistry();
        ChannelRange table = hub.getChannelTable();
        DcfApplication application = DcfApplication.getInstance();
        // Indexed by getChannelPortIndex below, so that index must lie in 0..3.
        String[] portNames = {application.input1Name, application.input2Name,
                application.input3Name, application.input4Name};

        int[] filterViews = {ResIdControl.viewIdAlt09, ResIdControl.viewIdAlt10,
                ResIdControl.viewIdAlt11, ResIdControl.viewIdAlt12};
        // Ports are 0-based for getPortAntenna but 1-based for getFilter and for the label. An
        // antenna value of 1 or 2 picks voltageOptions[0] or [1], and any other value shows
        // antenna_off. Example: antenna 2 on port 2 gives "Port 3 filter 1, antenna 24V".
        for (int port = 0; port < filterViews.length; port++) {
            int antenna = registry.getPortAntenna(port);
            text(filterViews[port]).setText(activity.getString(R.string.filter_line, port + 1,
                    registry.getFilter(port + 1), antenna == 1 || antenna == 2
                            ? AntennaVoltageDialog.voltageOptions[antenna - 1] : activity.getString(R.string.antenna_off)));
        }

        text(ResIdControl.viewIdAlt14).setText(activity.getString(R.string.firmware_version, registry.getDeviceModel()));
        LinearLayout rows = activity.findViewById(R.id.channels);
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        rows.removeAllViews();
        for (int i = 0; i < registry.getChannelTotal(); i++) {
            // Built from the 1-based channel number, the port name, and the table names of the
            // input entry and the start output entry, e.g. "CH1 Input 2: C22 → C24".
            String line = activity.getString(R.string.channel_line, i + 1,
                    portNames[registry.getChannelPortIndex(i)],
                    table.getChannelName(registry.getChannelIn(i)),
                    table.getChannelName(registry.getChannelStart(i)));
            // Each row gets its own bundles, captured by its listeners: type 4 plus the index
            // opens the edit dialog, and type 5 plus the index confirms a removal.
            Bundle edit = new Bundle();
            edit.putInt("type", 4);
            edit.putInt("index", i);
            Bundle remove = confirmation(activity, R.string.remove_channel_title,
                    activity.getString(R.string.remove_channel_message, line), 5);
            remove.putInt("index", i);
            TextView row = new TextView(activity);
            row.setText(line);
            row.setPadding(0, 12, 0, 12);
            // Posting instead of opening directly sends the tap back through handleMessage, where
            // the session flag picks the single- or multi-channel edit dialog.
            row.setOnClickListener(v -> hub.postToPrimary(UiCommandType.UI_CREATE_CH_EDIT_DIALOG.ordinal(), edit, 0, 0, 0));
            row.setOnLongClickListener(v -> {
                hub.postToPrimary(UiCommandType.UI_CREATE_DETERMINE_DIALOG.ordinal(), remove, 0, 0, 0);
                // Returning true consumes the long press, so the click listener doesn't also fire.
                return true;
            });
            rows.addView(row);
        }
        activity.showSettings();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * A loaded configuration file: close the progress dialog and show what was loaded.
     */
    @Override
    public void onSuccess(Object result) {
        // Dismisses before refreshing, so the progress dialog is gone when the loaded settings
        // appear.
        hub.getDialogManager().dismissAll();
        refresh();
    }

    @Override
    public void onFailure(Object result) {
        // On failure the screen keeps what it showed before.
        hub.getDialogManager().dismissAll();
    }
}
