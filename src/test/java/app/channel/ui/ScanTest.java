/*
 * Drives the main activity against a simulated device to check channel scanning. Each test
 * attaches a device model, starts a synced activity and triggers a scan from the auto-scan dialog,
 * the auto-config menu or a direct command. It then inspects the packets the device recorded.
 * start() must run first, because every helper reads the device and activity fields it sets. A
 * scan counts as done when waitForRescan sees the resync, the expected number of opcode 59 packets
 * and no open notification; scan() then pulls out the first packet whose byte 4, the end channel,
 * is non-zero.
 */
package app.channel.ui;

import static com.project.franklin.dcf_new_generation.AppRunner.click;
import static com.project.franklin.dcf_new_generation.AppRunner.dialog;
import static com.project.franklin.dcf_new_generation.AppRunner.text;
import static com.project.franklin.dcf_new_generation.AppRunner.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.project.franklin.dcf_new_generation.AppRunner;
import com.project.franklin.dcf_new_generation.MainActivity;
import com.project.franklin.dcf_new_generation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.channel.ui.DialogManager.DialogType;
import app.device.sync.DeviceCommand;
import app.transmission.ViewIds;
import standin.DcfDevice;

/**
 * The auto scan from its dialog, the auto-config confirmation and the DCF3 scan.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private DcfDevice device;
    private MainActivity activity;

    /**
     * Attaches the simulated device of the given model before starting the activity, so the
     * startup sync runs against that device.
     */
    private void start(int model) {
        device = AppRunner.attach(model);
        activity = AppRunner.startSynced();
    }

    /** The scan succeeded when the device reported it done and the app synced again. */
    private void waitForRescan(int polls) {
        // Waits for the resync first, so the packet count and the dialog check both see the state
        // after the scan.
        AppRunner.waitForResync(device);
        assertEquals(polls, device.packets(59).size());
        assertNull(dialog(DialogType.DIALOG_NOTIFICATION));
    }

    /** The first scan the device was asked for (a scan has an end channel), its first five bytes. */
    private byte[] scan(int opcode) {
        // Packets with a zero end byte are skipped, and each packet must be at least five bytes
        // long or packet[4] throws. For example, a scan from 20 to 30 is recorded as {60, 20, 0,
        // 0, 30} and returned as those five bytes. Null means no packet matched.
        for (byte[] packet : device.packets(opcode)) {
            if (packet[4] != 0) {
                return java.util.Arrays.copyOf(packet, 5);
            }
        }
        return null;
    }

    private AutoScanDialog openScan() {
        AppRunner.menu(activity, R.id.auto_scan);
        AutoScanDialog scan = (AutoScanDialog) dialog(DialogType.DIALOG_AUTO_SCAN);
        // Choosing a channel needs both the channel list and the start spinner's adapter, so this
        // waits until both exist.
        waitFor(() -> scan.channelItems != null && scan.startChannelSpinner.getAdapter() != null, 30);
        return scan;
    }

    /** A UHF scan of one port, as AutoScanDialog sends it. */
    private static Bundle range(int port, int start, int end) {
        Bundle args = new Bundle();
        args.putInt("port", port);
        args.putInt("filter", 3);
        args.putInt("channel_in", start);
        args.putInt("channel_scan_end", end);
        return args;
    }

    @Test
    public void scanDialogChecksTheRangeAndScans() {
        start(1);
        AutoScanDialog scan = openScan();
        assertEquals(49, scan.channelItems.size());

        ChannelDialogTest.choose(scan.startChannelSpinner, scan.channelItems, 20, () -> scan.startChannel);
        ChannelDialogTest.choose(scan.endChannelSpinner, scan.channelItems, 10, () -> scan.endChannel);
        // An end of 10 below a start of 20 disables the scan button and shows the range error;
        // choosing 30 as the end enables the button again.
        waitFor(() -> !scan.scanButton.isEnabled(), 30);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.channel_range_error),
                scan.statusView.getText().toString());

        ChannelDialogTest.choose(scan.endChannelSpinner, scan.channelItems, 30, () -> scan.endChannel);
        waitFor(() -> scan.scanButton.isEnabled(), 30);
        click(scan, ViewIds.scanButton);
        waitForRescan(3);
        assertArrayEquals(new byte[]{60, 20, 0, 0, 30}, scan(60));
    }

    @Test
    public void aNewChannelListScansToItsLastChannel() {
        start(1);
        AutoScanDialog scan = openScan();
        // With no choice made, the end is the last channel, 52, at position 48 of the 49 items;
        // the packet below shows the scan starting at 4.
        assertEquals(52, scan.endChannel);
        assertEquals(48, scan.endChannelSpinner.getSelectedItemPosition());
        click(scan, ViewIds.scanButton);
        assertTrue(scan.worker.isShutdown());
        waitForRescan(3);
        assertArrayEquals(new byte[]{60, 4, 0, 0, 52}, scan(60));
    }

    @Test
    public void aScanTheDeviceRefusesShowsTheFailureNotice() {
        start(1);
        // Sent directly with an end of 60, past the 52 that the dialog offers for this model; the
        // device's refusal ends in the failure notice.
        AppRunner.send(DeviceCommand.CommandType.CMD_AUTO_SCAN_LIMIT, range(1, 10, 60), 0);
        waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null, 60);
        assertEquals("Auto Scan Failed.", text(dialog(DialogType.DIALOG_NOTIFICATION), ViewIds.notification_message));
    }

    @Test
    public void autoConfigSwitchesTheAmplifiersOffAndScansAllPorts() {
        start(1);
        device.amps[1] = 1;
        AppRunner.menu(activity, R.id.auto_config);
        click(dialog(DialogType.DIALOG_DETERMINATION), ViewIds.determination_positive);
        waitForRescan(3);
        // Confirming auto config records four opcode 19 packets, turns port 1's amplifier from 1
        // back to 0, and scans from 8 to 35.
        assertEquals(4, device.packets(19).size());
        assertEquals(0, device.amps[1]);
        assertArrayEquals(new byte[]{60, 8, 4, 3, 35}, scan(60));
    }

    @Test
    public void dcf3DeviceUsesItsOwnScanAndMonitorCommands() {
        start(3);
        ((android.widget.CompoundButton) activity.findViewById(app.resid.ResIdControl.viewIdAlt15)).setChecked(true);
        // On model 3, the check box sends one opcode 66 packet and sets the monitor to 1. Its scan
        // then goes out as opcode 65, with no opcode 60 scan at all.
        waitFor(() -> device.packets(66).size() == 1, 30);
        assertEquals(1, device.monitor);
        AutoScanDialog scan = openScan();
        ChannelDialogTest.choose(scan.endChannelSpinner, scan.channelItems, 36, () -> scan.endChannel);
        click(scan, ViewIds.scanButton);
        waitForRescan(3);
        assertArrayEquals(new byte[]{65, 4, 0, 0, 36}, scan(65));
        assertNull(scan(60));
    }
}
