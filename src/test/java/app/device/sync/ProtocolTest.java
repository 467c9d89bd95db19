/*
 * Unit tests for DeviceProtocol's packet builders and reply checks, DeviceCommand's argument
 * conversion and timeout, and McuProtocol's checksum and version rules. Every test but the timeout
 * one calls these classes directly, with no device. The timeout test attaches a DcfDevice, syncs
 * the app, and then calls sendCommand from a worker thread while the main looper keeps running.
 */
package app.device.sync;

import static com.project.franklin.dcf_new_generation.AppRunner.hub;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.project.franklin.dcf_new_generation.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import app.device.sync.DeviceProtocol.Command;
import app.flags.ErrorFlags;
import app.flags.McuProtocol;
import standin.DcfDevice;

/**
 * Packets, reply checks, the command timeout and the checksums.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    private final DeviceProtocol protocol = new DeviceProtocol();

    /**
     * Lets packets be written as unsigned values: 232 becomes (byte) 0xE8 and compares equal to
     * what the builders produce.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void buildersCutArgumentsToTheirBytes() {
        // The expectation shows 300 sent as its low byte only, 300 − 256 = 44, behind opcode 15.
        assertArrayEquals(bytes(15, 2, 44, 7, 1, 1), protocol.setIoFreqPacket(2, 300, 7, 1, 1));
        // Here 1000000 = 0x0F4240 takes three big-endian bytes (15, 66, 64), 1 takes three (0, 0,
        // 1), 1000 = 0x03E8 takes two (3, 232) and 5 takes one.
        assertArrayEquals(bytes(39, 15, 66, 64, 0, 0, 1, 3, 232, 5), protocol.spectrumScanSetPacket(1000000, 1, 1000, 5));
        // The country index is followed by nine 0xFF bytes that fill the slots of three countries.
        assertArrayEquals(bytes(37, 3, 255, 255, 255, 255, 255, 255, 255, 255, 255), protocol.syncCountryPacket(3));
        byte[] setting = protocol.setDefaultSettingPacket(bytes(9, 8, 7));
        assertEquals(52, setting.length);
        // The opcode 53 takes the place of the setting's first byte (9), and the rest of the 52
        // bytes after the input are zero.
        assertArrayEquals(bytes(53, 8, 7, 0), Arrays.copyOf(setting, 4));
        assertArrayEquals(bytes(56, 1, 3, 4, 5, 6, 7), protocol.multiChAddPacket(1, 3, 4, 5, 6, 7));
    }

    @Test
    public void checkResponseMatchesOpcodeAndStatus() {
        // A result of 0 means the reply passed; 1 means the opcode did not match or the status was
        // a failure.
        assertEquals(0, protocol.checkResponse(Command.DCF_SET_IO_FREQ.ordinal(), bytes(15, 0)));
        assertEquals(1, protocol.checkResponse(Command.DCF_SET_IO_FREQ.ordinal(), bytes(15, 1)));
        // The status byte is 0, but opcode 16 does not match the command's 15, so the check fails.
        assertEquals(1, protocol.checkResponse(Command.DCF_SET_IO_FREQ.ordinal(), bytes(16, 0)));
        // Level-type commands fail only on status 1.
        assertEquals(0, protocol.checkResponse(Command.DCF_SET_CH_POWER_LEVEL.ordinal(), bytes(16, 2)));
        assertEquals(1, protocol.checkResponse(Command.DCF_SET_CH_POWER_LEVEL.ordinal(), bytes(16, 1)));
        // For the power query, 255 is what the DcfDevice reports for an index with no channel, and
        // it counts as a failure.
        assertEquals(1, protocol.checkResponse(Command.DCF_GET_CH_POWER.ordinal(), bytes(18, 255)));
        assertEquals(0, protocol.checkResponse(Command.DCF_GET_CH_POWER.ordinal(), bytes(18, 60)));
        // Only the second status byte is set here, and that alone fails the update start.
        assertEquals(1, protocol.checkResponse(Command.DCF_SWU_INIT.ordinal(), bytes(24, 0, 1, 0)));
        // The test expects an empty reply to pass for this command.
        assertEquals(0, protocol.checkResponse(Command.DCF_AUTO_SCAN_LIMIT.ordinal(), new byte[0]));
    }

    @Test
    public void countryAndSatelliteGainAreConvertedForTheDevice() {
        DeviceCommand command = new DeviceCommand();
        Bundle args = new Bundle();
        args.putInt("sp_select", 0);
        // Selection 0 goes out as country byte 1, while 5 goes out unchanged.
        assertEquals(1, command.buildCommand(Command.DCF_SET_COUNTRY.ordinal(), args).getBytes()[1]);
        args.putInt("sp_select", 5);
        assertEquals(5, command.buildCommand(Command.DCF_SET_COUNTRY.ordinal(), args).getBytes()[1]);
        args.putInt("sk_progress", 30);
        // Progress 30 goes out halved, as 15, behind opcode 63.
        assertArrayEquals(bytes(63, 15, 0), Arrays.copyOf(
                command.buildCommand(Command.DCF_SET_SAT_GAIN.ordinal(), args).getBytes(), 3));
    }

    /** Runs sendCommand on another thread while the main looper runs. */
    private static int sent(int command) {
        // Starts at −1, so a worker that never returns can be told apart from every real result.
        AtomicInteger result = new AtomicInteger(-1);
        // sendCommand blocks until a reply or a timeout, so it runs on its own thread while this
        // thread runs the main looper.
        Thread thread = new Thread(() -> result.set(new DeviceCommand().sendCommand(command, new Bundle())));
        thread.start();
        // Idles the main looper in 100 ms steps until the worker ends, and fails after 30 s.
        AppRunner.waitFor(() -> !thread.isAlive(), 30);
        return result.get();
    }

    @Test
    public void aSilentDeviceTimesOutAndAnUnpluggedOneFailsAtOnce() {
        DcfDevice device = DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        AppRunner.startSynced();
        // No scan was started, so the device does not answer the status request.
        assertEquals(2, sent(Command.DCF_GET_SCAN_STATUS.ordinal()));
        // Exactly one status request reached the device, so the timeout did not resend it.
        assertEquals(1, device.packets(59).size());
        // A command the device answers returns 0 on the same connection after the timeout.
        assertEquals(0, sent(Command.DCF_GET_HW_VER.ordinal()));

        DcfDevice.detach();
        // With no device attached, every transfer fails and the result is 2 at once, even with
        // null arguments.
        assertEquals(2, new DeviceCommand().sendCommand(Command.DCF_GET_VERSION.ordinal(), null));
        // After the failure the hub still holds its transmission.
        assertFalse(hub().getTransmission() == null);
    }

    @Test
    public void checksumsAndVersionRules() {
        McuProtocol mcu = new McuProtocol();
        // The high byte of crc16 is CRC-8 (polynomial 0x07): 0xF4 for "123456789".
        byte[] check = "x123456789".getBytes(StandardCharsets.US_ASCII);
        // The arguments are the length, 9, and then the offset, 1, so the leading 'x' is skipped.
        assertEquals((byte) 0xF4, mcu.crc16(check, 9, 1));
        // With a length of 0 the result is 0.
        assertEquals(0, mcu.crc16(check, 0, 1));
        assertEquals(1, mcu.queryStatus(0, 9, 9, 3, 0, 0));
        // Starting from this case, which returns 0, a fourth argument of 2 with a fifth of 5 gives
        // 2, and a fourth argument of 4 gives 3.
        assertEquals(0, mcu.queryStatus(1, 2, 0, 1, 0, 0));
        assertEquals(2, mcu.queryStatus(1, 2, 0, 2, 5, 0));
        assertEquals(3, mcu.queryStatus(1, 2, 0, 4, 0, 0));
        // The pair 8, 1 is the model type and customer code that the DcfDevice reports for opcode
        // 48.
        assertTrue(mcu.isCompatible(8, 1));
        assertFalse(mcu.isCompatible(8, 2));
    }

    @Test
    public void eachFlagSetKeepsItsOwnBits() {
        ErrorFlags first = new ErrorFlags();
        // 131072 is the bit that AppRunner.sync waits for on the event tracker; setting it here
        // must not show up in a second instance.
        first.addFlag(131072);
        assertFalse(new ErrorFlags().hasFlag(131072));
        assertTrue(first.hasFlag(131072));
    }
}
