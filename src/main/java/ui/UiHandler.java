package ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.project.franklin.dcf_new_generation.DcfApplication;
import com.project.franklin.dcf_new_generation.R;

import app.channel.ChannelRange;
import app.channel.ChannelSettings;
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
    private final Activity activity;
    private final TransmissionHub hub;

    public UiHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        hub = DcfApplication.getInstance().getAppComponent();
    }

    @Override
    public void handleMessage(Message msg) {
        UiCommandType command = UiCommandType.values()[msg.what];
        switch (command) {
            case UI_CMD_SYS_INIT:
                if (hub.getTransmission().connectHid()) {
                    hub.postToSecondary(DeviceCommand.CommandType.CMD_SYNC_DEVICE.ordinal(), null, 0, 0, 0);
                } else {
                    hub.postToPrimary(UiCommandType.UI_CMD_SYS_INIT.ordinal(), null, 0, 0, 1000);
                }
                break;
            case UI_CMD_FACTORY_SETTING:
                Bundle args = new Bundle();
                args.putString("title", activity.getString(R.string.factory_restore_title));
                args.putString("content", activity.getString(R.string.factory_restore_message));
                args.putInt("type", 0);
                show(DialogType.DIALOG_DETERMINATION, args);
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
                show(DialogType.DIALOG_AUTO_CONFIG, msg.obj);
                break;
            case UI_CREATE_CONFIG_DIALOG:
                show(DialogType.DIALOG_CONFIG_SETTING, msg.obj);
                break;
            case UI_CREATE_SELECT_ANT_VOL_DIALOG:
                show(DialogType.DIALOG_SELECT_ANT_VOL, msg.obj);
                break;
            case UI_CLOSE_DIALOG:
                hub.getLookup().dismissAll();
                break;
            case UI_REFRESH_PROGRESS_HOR_UPDATE:
                HorizontalProgressDialog progress = (HorizontalProgressDialog) hub.getLookup()
                        .getDialog(DialogType.DIALOG_PROCESSING_HOR.ordinal());
                if (progress != null) {
                    progress.setProgress(msg.arg1);
                    progress.refreshProgress();
                }
                break;
            case UI_REFRESH_ALL:
            case UI_REFRESH_STATE:
            case UI_REFRESH_CH_SETTING:
                refresh();
                break;
        }
    }

    private void show(DialogType type, Object args) {
        hub.getLookup().showDialog(activity, type.ordinal(), (Bundle) args);
    }

    /**
     * Shows the selected country, the port filters, the firmware version and the channels.
     */
    void refresh() {
        ChannelSettings registry = hub.getRegistry();
        ChannelRange table = hub.getQueue();
        DcfApplication application = DcfApplication.getInstance();
        String[] portNames = {application.primaryString, application.secondaryString,
                application.tertiaryString, application.quaternaryString};

        String[] countries = table.getCountryNames();
        int region = ChannelRange.getRegion();
        text(ResIdControl.viewIdAlt13).setText(region < countries.length ? countries[region] : "");

        int[] filterViews = {ResIdControl.viewIdAlt09, ResIdControl.viewIdAlt10,
                ResIdControl.viewIdAlt11, ResIdControl.viewIdAlt12};
        for (int port = 0; port < filterViews.length; port++) {
            text(filterViews[port]).setText(activity.getString(R.string.filter_line, port + 1,
                    registry.getFilter(port + 1)));
        }

        StringBuilder lines = new StringBuilder(
                activity.getString(R.string.firmware_version, registry.getDeviceModel()));
        for (int i = 0; i < registry.getChannelTotal(); i++) {
            lines.append('\n').append(activity.getString(R.string.channel_line, i + 1,
                    portNames[registry.getChannelPortIndex(i)],
                    table.getChannelName(registry.getChannelInPort(i)),
                    table.getChannelName(registry.getChannelStart(i))));
        }
        text(ResIdControl.viewIdAlt14).setText(lines);
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    /**
     * A loaded configuration file: close the progress dialog and show what was loaded.
     */
    @Override
    public void onSuccess(Object result) {
        hub.getLookup().dismissAll();
        refresh();
    }

    @Override
    public void onFailure(Object result) {
        hub.getLookup().dismissAll();
    }
}
