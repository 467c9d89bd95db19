package app.device.sync;

import static com.project.franklin.dcf_new_generation.AppRunner.hub;
import static com.project.franklin.dcf_new_generation.AppRunner.send;
import static com.project.franklin.dcf_new_generation.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import com.project.franklin.dcf_new_generation.AppRunner;
import com.project.franklin.dcf_new_generation.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.channel.ChannelRange;
import app.device.sync.DeviceCommand.CommandType;
import app.resid.ResIdControl;
import standin.DcfDevice;

/**
 * The device settings the USB thread sends: country, levels, amplifiers, satellite settings,
 * threshold, monitor and the untune request.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    private DcfDevice device;
    private MainActivity activity;

    @Before
    public void start() {
        device = DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        activity = AppRunner.startSynced();
    }

    private static Bundle value(String key, int value) {
        Bundle args = new Bundle();
        args.putInt(key, value);
        return args;
    }

    private static Bundle toggle(int select, boolean on) {
        Bundle args = value("sw_select", select);
        args.putBoolean("sw_toggle", on);
        return args;
    }

    private int last(int opcode) {
        List<byte[]> packets = device.packets(opcode);
        return packets.isEmpty() ? -1 : packets.get(packets.size() - 1)[1] & 0xFF;
    }

    @Test
    public void countryIsSwappedForTheDeviceAndSyncedAgain() {
        send(CommandType.CMD_SELECT_COUNTRY, value("sp_select", 1), 0);
        waitFor(() -> ((TextView) activity.findViewById(ResIdControl.viewIdAlt13)).getText().equals("BRA"), 60);
        assertEquals(0, last(29));
        assertEquals(1, ChannelRange.getRegion());
    }

    @Test
    public void levelsAmplifiersAndThresholdsReachDeviceAndRegistry() {
        send(CommandType.CMD_SET_SLOPE_LEVEL, value("sk_progress", 110), 0);
        send(CommandType.CMD_SET_SLOPE_LEVEL, value("sk_progress", 100), 0);
        send(CommandType.CMD_SET_SLOPE_LEVEL, value("sk_progress", 5), 1);
        send(CommandType.CMD_TOGGLE_AMPLIFIER, toggle(4, true), 0);
        send(CommandType.CMD_TOGGLE_AMPLIFIER, toggle(1, true), 0);
        send(CommandType.CMD_SET_INPUT_THRESHOLD, value("sk_progress", 57), 0);
        send(CommandType.CMD_CH_UNTUNE, value("index", 1), 0);
        waitFor(() -> device.channels.size() == 1, 30);
        AppRunner.idle(100);

        assertEquals(1, device.packets(16).size());
        assertEquals(100, device.level);
        assertEquals(100, hub().getRegistry().getOutputMode());
        assertEquals(5, device.slope);
        assertEquals(5, hub().getRegistry().getBandwidth());
        assertEquals(1, device.masterAmp);
        assertEquals(1, hub().getRegistry().getMinLevel());
        assertEquals(1, device.amps[1]);
        assertEquals(1, hub().getRegistry().getPortLevel(1));
        assertEquals(57, device.threshold);
        assertEquals(57, hub().getRegistry().getGainLevel());
        assertEquals(2, hub().getRegistry().getChannelTotal());
    }

    @Test
    public void satelliteAndMonitorSettings() {
        send(CommandType.CMD_SELECT_POLARIZATION, value("sp_select", 3), 0);
        send(CommandType.CMD_SELECT_SAT_GAIN, value("sk_progress", 50), 0);
        send(CommandType.CMD_SELECT_SAT_GAIN, value("sk_progress", 30), 0);
        waitFor(() -> hub().getRegistry().getGainRange() == 30, 30);
        assertEquals(15, device.monitor);
        assertEquals(3, device.polarization);
        assertEquals(3, hub().getRegistry().getPeakRange());
        assertEquals(30, hub().getRegistry().getGainRange());

        send(CommandType.CMD_MONITOR_INPUT_CHANNEL_POWER_SET, toggle(0, true), 0);
        waitFor(() -> hub().getRegistry().getSampleRate() == 1, 30);
        assertEquals(1, device.monitor);
        send(CommandType.CMD_MONITOR_INPUT_CHANNEL_POWER_SET_DCF3, toggle(0, false), 0);
        waitFor(() -> hub().getRegistry().getSampleRate() == 0, 30);
        assertEquals(0, last(66));
    }
}
