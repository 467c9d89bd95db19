/*
 * Checks that settings changed on the main screen reach both the simulated device and the app's
 * registry. Changes come from a spinner, a slider, a check box or a sent command. Each test starts
 * a device of a given model and a synced activity. check() and select() idle for 100 after each
 * change, and last() reads the value byte of the newest packet of an opcode.
 */
package app.device.sync;

import static com.project.franklin.dcf_new_generation.AppRunner.hub;
import static com.project.franklin.dcf_new_generation.AppRunner.send;
import static com.project.franklin.dcf_new_generation.AppRunner.slide;
import static com.project.franklin.dcf_new_generation.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.project.franklin.dcf_new_generation.AppRunner;
import com.project.franklin.dcf_new_generation.MainActivity;
import com.project.franklin.dcf_new_generation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.channel.ChannelRange;
import app.device.sync.DeviceCommand.CommandType;
import app.resid.ResIdControl;
import standin.DcfDevice;

/**
 * The device settings on the main screen: country, levels, amplifiers, satellite settings,
 * threshold and monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    private DcfDevice device;
    private MainActivity activity;

    private void start(int model) {
        device = AppRunner.attach(model);
        activity = AppRunner.startSynced();
    }

    private static Bundle value(String key, int value) {
        Bundle args = new Bundle();
        args.putInt(key, value);
        return args;
    }

    private int last(int opcode) {
        List<byte[]> packets = device.packets(opcode);
        // Byte 1 is read unsigned, so a stored -1 gives 255; a result of -1 means no packet of
        // that opcode was recorded.
        return packets.isEmpty() ? -1 : packets.get(packets.size() - 1)[1] & 0xFF;
    }

    private void check(int id) {
        ((CompoundButton) activity.findViewById(id)).setChecked(true);
        AppRunner.idle(100);
    }

    private void select(int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        AppRunner.idle(100);
    }

    @Test
    public void countryIsSwappedForTheDeviceAndSyncedAgain() {
        start(1);
        select(ResIdControl.viewIdAlt13, 1);
        // Spinner position 1 is sent as 0 in the opcode 29 packet. The app then syncs again and
        // shows BRA, with region 1.
        waitFor(() -> last(29) == 0, 30);
        AppRunner.waitForResync(device);
        assertEquals("BRA", ((Spinner) activity.findViewById(ResIdControl.viewIdAlt13)).getSelectedItem());
        assertEquals(1, ChannelRange.getRegion());
        assertEquals(1, device.packets(29).size());
    }

    @Test
    public void levelsAmplifiersAndThresholdsReachDeviceAndRegistry() {
        start(1);
        send(CommandType.CMD_SET_SLOPE_LEVEL, value("sk_progress", 110), 0);
        // The sliders are offset: position 11 gives level 100 (89 + 11), and position 7 gives
        // threshold 57 (50 + 7).
        slide(activity, R.id.level, 100 - 89);
        slide(activity, R.id.slope, 5);
        check(ResIdControl.viewIdAlt05);
        check(ResIdControl.viewIdAlt02);
        slide(activity, R.id.threshold, 57 - 50);
        waitFor(() -> hub().getRegistry().getThreshold() == 57, 30);

        assertEquals(1, device.packets(16).size());
        assertEquals(100, device.level);
        assertEquals(100, hub().getRegistry().getPowerLevel());
        assertEquals(5, device.slope);
        assertEquals(5, hub().getRegistry().getSlope());
        assertEquals(1, device.masterAmp);
        assertEquals(1, hub().getRegistry().getMasterAmp());
        assertEquals(1, device.amps[1]);
        assertEquals(1, hub().getRegistry().getPortAmp(1));
        assertEquals(57, device.threshold);
    }

    @Test
    public void satelliteAndMonitorSettings() {
        start(2);
        select(R.id.polarization, 3);
        send(CommandType.CMD_SELECT_SAT_GAIN, value("sk_progress", 50), 0);
        // Slider position 5 gives sat gain 30, an offset of 25.
        slide(activity, R.id.sat_gain, 30 - 25);
        waitFor(() -> hub().getRegistry().getSatGain() == 30, 30);
        // The monitor reads 15 here. The check box below sets it to 1, and the last opcode 63
        // packet carries that same 1.
        assertEquals(15, device.monitor);
        assertEquals(3, device.polarization);
        assertEquals(3, hub().getRegistry().getSatPolarization());

        check(ResIdControl.viewIdAlt15);
        waitFor(() -> hub().getRegistry().getMonitor() == 1, 30);
        assertEquals(1, device.monitor);
        assertEquals(1, last(63));
    }
}
