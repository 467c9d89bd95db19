/*
 * Runs confirmed jobs against an attached DcfDevice and a synced MainActivity. A long press
 * removes a channel, a port row sets the antenna voltage, the menu starts a factory restore, and a
 * direct command sends the factory default setting. Each test checks the device's recorded state,
 * the registry and the main-screen text, including the notification when the device is gone.
 */
package app.channel.ui;

import static com.project.franklin.dcf_new_generation.AppRunner.click;
import static com.project.franklin.dcf_new_generation.AppRunner.dialog;
import static com.project.franklin.dcf_new_generation.AppRunner.hub;
import static com.project.franklin.dcf_new_generation.AppRunner.text;
import static com.project.franklin.dcf_new_generation.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.project.franklin.dcf_new_generation.AppRunner;
import com.project.franklin.dcf_new_generation.MainActivity;
import com.project.franklin.dcf_new_generation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.channel.ui.DialogManager.DialogType;
import app.device.sync.DeviceCommand;
import app.resid.ResIdControl;
import app.transmission.ViewIds;
import standin.DcfDevice;

/**
 * Removing a channel, the antenna voltage, the factory restore and the factory default setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmedJobsTest {
    private DcfDevice device;
    private MainActivity activity;

    @Before
    public void start() {
        device = DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        activity = AppRunner.startSynced();
    }

    /**
     * The main screen's text as AppRunner gathers it, with lines joined by newlines.
     */
    private String screen() {
        return AppRunner.screen(activity);
    }

    /** A long press on the channel's row asks to remove it. */
    private void askToRemove(int index) {
        // The long-click listener set in refresh posts the removal confirmation, and idle lets it
        // show.
        AppRunner.row(activity, index).performLongClick();
        AppRunner.idle(100);
    }

    @Test
    public void removingAChannelUntunesItAndRefreshes() {
        askToRemove(0);
        assertEquals("Remove CH1 Input 1: F02 → F03?",
                text(dialog(DialogType.DIALOG_DETERMINATION), ViewIds.determination_message));
        click(dialog(DialogType.DIALOG_DETERMINATION), ViewIds.determination_positive);
        // After removal, the remaining channel is renumbered CH1.
        waitFor(() -> screen().equals("Firmware 1.2.0\nCH1 Input 2: C22 → C24"), 30);
        assertEquals(1, device.channels.size());
        assertEquals(1, hub().getRegistry().getChannelTotal());

        // Answering no keeps the channel; with the device gone it says so.
        hub().getEventTracker().clearFlag(131072);
        askToRemove(0);
        click(dialog(DialogType.DIALOG_DETERMINATION), ViewIds.determination_negative);
        waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null, 30);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_disconnect),
                text(dialog(DialogType.DIALOG_NOTIFICATION), ViewIds.notification_message));
        assertEquals(1, device.channels.size());
    }

    @Test
    public void antennaVoltageGoesToTheChosenPort() {
        // viewIdAlt11 is the third filter row in refresh, so the dialog targets port index 2.
        activity.findViewById(ResIdControl.viewIdAlt11).performClick();
        AppRunner.idle(100);
        AntennaVoltageDialog voltage = (AntennaVoltageDialog) dialog(DialogType.DIALOG_SELECT_ANT_VOL);
        click(voltage, ViewIds.antenna_voltage_second);
        click(voltage, ViewIds.antenna_voltage_confirm);
        // The second option stores antenna 2 on port 2 only, and port 1 stays 0. The row then
        // shows voltageOptions[1].
        waitFor(() -> device.antennas[2] == 2, 30);
        assertEquals(2, hub().getRegistry().getPortAntenna(2));
        assertEquals(0, device.antennas[1]);
        waitFor(() -> ((TextView) activity.findViewById(ResIdControl.viewIdAlt11)).getText()
                .equals("Port 3 filter 1, antenna 24V"), 30);
    }

    @Test
    public void factoryRestoreResetsTheDeviceAndSyncsAgain() {
        // Opens the type-0 confirmation that UiHandler builds. Confirming clears the device and
        // resyncs, so only the firmware line remains.
        AppRunner.menu(activity, R.id.factory_restore);
        click(dialog(DialogType.DIALOG_DETERMINATION), ViewIds.determination_positive);
        waitFor(() -> screen().equals("Firmware 1.2.0"), 60);
        assertTrue(device.channels.isEmpty());
        assertEquals(0, hub().getRegistry().getChannelTotal());
    }

    @Test
    public void factoryDefaultSettingIsSentOrReported() {
        // A 52-byte setting. The device then records 53 at index 0 and this 7 at index 1.
        byte[] setting = new byte[52];
        setting[1] = 7;
        Bundle args = new Bundle();
        args.putByteArray("DefaultSetting", setting);
        AppRunner.send(DeviceCommand.CommandType.CMD_UPDATE_FACTORY_SETTING, args, 0);
        waitFor(() -> device.defaultSetting != null, 30);
        assertEquals(53, device.defaultSetting[0]);
        assertEquals(7, device.defaultSetting[1]);

        // With the device detached, the same command ends in the default_setting_failed
        // notification.
        DcfDevice.detach();
        AppRunner.send(DeviceCommand.CommandType.CMD_UPDATE_FACTORY_SETTING, args, 0);
        waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null, 30);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_setting_failed),
                text(dialog(DialogType.DIALOG_NOTIFICATION), ViewIds.notification_message));
    }
}
