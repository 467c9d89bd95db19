/*
 * Stand-in for the channel-filter device on the USB HID port, which cannot be had here. It is
 * registered with Robolectric's UsbManager (vendor 23127, product 37667 in app mode or 37668 in
 * loader mode, interface 0 of class 3, endpoint 0 IN and endpoint 1 OUT, 64-byte packets) and
 * works out every reply from the request and its own small state: version, countries, channel
 * table, up to 32 channels, the port block, the settings each model's features read back, a scan
 * and the update transfers.
 */
package standin;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DcfDevice {
    public static final int VENDOR_ID = 23127;
    public static final int PRODUCT_APP = 37667;
    public static final int PRODUCT_LOADER = 37668;

    private static DcfDevice attached;

    /** Firmware and model versions that DCF_GET_VERSION reports. */
    public final byte[] firmware = {1, 2, 0};
    public final byte[] model = {1, 0, 0};
    /** The device's own order of its regions. */
    public String[] countries = {"BRA", "EUR", "AUS", "ITA"};
    public int country = 1;

    private final List<String> names = new ArrayList<>();
    private final List<Integer> bands = new ArrayList<>();
    /** Each channel: input channel, output channel, port, output count. */
    public final List<int[]> channels = new ArrayList<>();

    public int level = 95;
    public int slope = 3;
    public int masterAmp;
    public final int[] amps = new int[4];
    public final int[] antennas = new int[4];
    public final int[] filters = {0, 1, 1, 0};
    public int threshold = 55;
    public int polarization;
    public int monitor;
    public int reboots;
    public int updates;
    public byte[] defaultSetting;

    private final boolean loader;
    private int scanPolls = -1;
    private int swuLength;
    private int swuSeq;
    private int swuReceived;
    private final List<byte[]> packets = new ArrayList<>();
    private byte[] pending;

    private DcfDevice(boolean loader) {
        this.loader = loader;
        // FM F01-F04 (band 0), then UHF C21-C36 (band 1), C37-C52 (band 2), C53-C69 (band 3).
        for (int i = 1; i <= 4; i++) {
            addEntry(String.format("F%02d", i), 0);
        }
        for (int n = 21; n <= 69; n++) {
            addEntry("C" + n, n <= 36 ? 1 : n <= 52 ? 2 : 3);
        }
        channels.add(new int[]{1, 2, 0, 1});
        channels.add(new int[]{5, 7, 1, 1});
    }

    private void addEntry(String name, int band) {
        names.add(name);
        bands.add(band);
    }

    /**
     * Plugs a new device in, with the app's permission to use it.
     */
    public static DcfDevice attach(Context context, boolean loaderMode) {
        DcfDevice device = new DcfDevice(loaderMode);
        UsbInterface hid = new UsbInterface(0, 0, "HID", 3, 0, 0);
        hid.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 3, 64, 1), new UsbEndpoint(0x01, 3, 64, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, "DCF", 0, 50);
        configuration.setInterfaces(new Parcelable[]{hid});
        UsbDevice usbDevice = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, VENDOR_ID),
                ClassParameter.from(int.class, loaderMode ? PRODUCT_LOADER : PRODUCT_APP),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, "DCF"),
                ClassParameter.from(String.class, "DCF"), ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[]{configuration}),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                }),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
        Shadows.shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE))
                .addOrUpdateUsbDevice(usbDevice, true);
        attached = device;
        return device;
    }

    /** Pulls the plug: every transfer fails from now on. */
    public static void detach() {
        attached = null;
    }

    public static DcfDevice attached() {
        return attached;
    }

    /** The packets received so far whose first byte is the opcode. */
    public synchronized List<byte[]> packets(int opcode) {
        List<byte[]> found = new ArrayList<>();
        for (byte[] packet : packets) {
            if ((packet[0] & 0xFF) == opcode) {
                found.add(packet);
            }
        }
        return found;
    }

    public synchronized int tableSize() {
        return names.size();
    }

    void receive(byte[] packet) {
        if (loader || packet[0] == 25) {
            // Writing an update packet to flash takes the device a while.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            packets.add(packet);
            pending = loader ? rawReply(packet) : answer(packet);
        }
    }

    synchronized byte[] takeReply() {
        byte[] reply = pending;
        pending = null;
        return reply;
    }

    private static int u(byte b) {
        return b & 0xFF;
    }

    private static byte[] reply(int... values) {
        byte[] r = new byte[64];
        for (int i = 0; i < values.length; i++) {
            r[i] = (byte) values[i];
        }
        return r;
    }

    /** The loader answers each raw packet with its byte sum and its packet number plus one. */
    private byte[] rawReply(byte[] p) {
        int sum = 0;
        for (byte b : p) {
            sum += u(b);
        }
        int number = u(p[4]) | u(p[5]) << 8 | u(p[6]) << 16 | u(p[7]) << 24;
        number++;
        return reply(sum, sum >> 8, sum >> 16, sum >> 24, number, number >> 8, number >> 16, number >> 24);
    }

    /** A tuned input's signal level in dBuV. */
    public static int signal(int entry) {
        return 40 + entry * 7 % 30;
    }

    private boolean fits(int in, int out, int port, int count) {
        return in < names.size() && out + count <= names.size() && port < 4 && count >= 1 && count <= 4;
    }

    private byte[] tune(int opcode, int index, int in, int out, int port, int count) {
        if (index > channels.size() || index >= 32 || !fits(in, out, port, count)) {
            return reply(opcode, 1);
        }
        int[] channel = {in, out, port, count};
        if (index == channels.size()) {
            channels.add(channel);
        } else {
            channels.set(index, channel);
        }
        return reply(opcode, 0);
    }

    private byte[] name(int opcode, int index, String name) {
        byte[] r = reply(opcode, index);
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, r, 2, 3);
        return r;
    }

    private byte[] answer(byte[] p) {
        int op = u(p[0]);
        int a = p.length > 1 ? u(p[1]) : 0;
        switch (op) {
            case 15: // DCF_SET_IO_FREQ: index, input, output, port
                return tune(op, a, u(p[2]), u(p[3]), u(p[4]), 1);
            case 56: // DCF_MULTI_CH_ADD: index, count, input, output, port
                return tune(op, a, u(p[3]), u(p[4]), u(p[5]), u(p[2]));
            case 21: // DCF_UNTUNE
                if (a >= channels.size()) {
                    return reply(op, 1);
                }
                channels.remove(a);
                return reply(op, 0);
            case 20: // DCF_RESET
                channels.clear();
                country = 1;
                level = 95;
                slope = 3;
                return reply(op, 0);
            case 23: // DCF_SYNC_DEVICE: 255 is the port block, else a channel
                if (a == 255) {
                    int ampBits = masterAmp != 0 ? 8 : 0;
                    int filterBits = 0;
                    int antBits = 0;
                    for (int i = 0; i < 4; i++) {
                        ampBits |= amps[i] != 0 ? 16 << i : 0;
                        filterBits |= filters[i] << (6 - 2 * i);
                        antBits |= antennas[i] != 0 ? 128 >> i : 0;
                    }
                    return reply(op, 255, level, slope, ampBits, filterBits, antBits);
                }
                if (a >= channels.size()) {
                    return reply(op, a, 255, 255, 255);
                }
                int[] c = channels.get(a);
                return reply(op, a, c[0], c[1], c[2]);
            case 57: { // DCF_MULTI_CH_GET: the output count of each channel
                byte[] r = reply(op);
                for (int i = 0; i < channels.size(); i++) {
                    r[i + 1] = (byte) channels.get(i)[3];
                }
                return r;
            }
            case 28: // DCF_GET_VERSION
                return reply(op, firmware[0], firmware[1], firmware[2], 26, 12, model[0], model[1], model[2]);
            case 50: // DCF_GET_HW_VER
                return reply(op, 3);
            case 48: // DCF_GET_CUSCODE: model type, customer code
                return reply(op, 8, 1);
            case 36: // DCF_GET_COUNTRY_INFO
                return reply(op, countries.length);
            case 37: { // DCF_SYNC_COUNTRY: three countries from the index
                byte[] r = reply(op, a);
                for (int i = 0; i < 3 && a + i < countries.length; i++) {
                    System.arraycopy(countries[a + i].getBytes(StandardCharsets.US_ASCII), 0, r, 2 + 3 * i, 3);
                }
                return r;
            }
            case 38: // DCF_SYNC_COUNTRY_END
            case 35: // DCF_SYNC_TABLE_END
                return reply(op, 0);
            case 33: // DCF_GET_TABLE_INFO: entry count and the selected country
                return name(op, names.size(), countries[country]);
            case 34: { // DCF_SYNC_TABLE: name, frequency in kHz, band
                if (a >= names.size()) {
                    return reply(op, 255);
                }
                String entry = names.get(a);
                int frequency = entry.startsWith("F") ? 87500 + 4000 * a : 474000 + 8000 * (a - 4);
                byte[] r = name(op, a, entry);
                r[5] = (byte) (frequency >> 16);
                r[6] = (byte) (frequency >> 8);
                r[7] = (byte) frequency;
                r[8] = (byte) (int) bands.get(a);
                return r;
            }
            case 29: // DCF_SET_COUNTRY
                if (a >= countries.length) {
                    return reply(op, 1);
                }
                country = a;
                return reply(op, 0);
            case 18: // DCF_GET_CH_POWER of the channel at the index
                return reply(op, a < channels.size() ? signal(channels.get(a)[0]) : 255);
            case 16: // DCF_SET_CH_POWER_LEVEL
                level = a;
                return reply(op, 0);
            case 17: // DCF_SET_SLOPE
                slope = a;
                return reply(op, 0);
            case 19: // DCF_SET_AMP: 4 is the master amplifier
                if (a > 4) {
                    return reply(op, 1);
                }
                if (a == 4) {
                    masterAmp = u(p[2]);
                } else {
                    amps[a] = u(p[2]);
                }
                return reply(op, 0);
            case 30: // DCF_SET_ANTPOWER
                if (a > 3) {
                    return reply(op, 1);
                }
                antennas[a] = u(p[2]);
                return reply(op, 0);
            case 60: // DCF_AUTO_SCAN_LIMIT: start, port (4: all), filter, end; or with only a
                     // port: DCF_GET_ANT_POWER_SETTING, that port's antenna power
                if (u(p[2]) == 0 && u(p[3]) == 0 && u(p[4]) == 0) {
                    return a > 3 ? reply(op, 1) : reply(op, antennas[a]);
                }
            case 65: // DCF_AUTO_SCAN_LIMIT_DCF3
                boolean valid = a <= u(p[4]) && u(p[4]) < names.size() && u(p[2]) <= 4;
                scanPolls = valid ? 2 : -1;
                return reply(op, valid ? 0 : 1);
            case 59: // DCF_GET_SCAN_STATUS: 1 while scanning, 0 when done; silent with no scan
                if (scanPolls < 0) {
                    return null;
                }
                return reply(op, scanPolls-- > 0 ? 1 : 0);
            case 45: // DCF_DEVICE_REBOOT
                reboots++;
                return reply(op, 0);
            case 53: // DCF_SET_DEFAULT_SETTING
                defaultSetting = p.clone();
                return reply(op, 0);
            case 61: // input threshold set, or 0xFF: polarization query
                if (a == 255) {
                    return reply(op, polarization);
                }
                threshold = a;
                return reply(op, 0);
            case 62: // polarization set, or 0xFF: threshold query
                if (a == 255) {
                    return reply(op, threshold);
                }
                polarization = a;
                return reply(op, 0);
            case 63: // monitor flag or satellite gain
            case 66: // monitor flag (DCF3)
                monitor = a;
                return reply(op, 0);
            case 64:
            case 67:
                return reply(op, monitor);
            case 24: { // DCF_SWU_INIT: version, length, customer code, model, flag, crc
                swuLength = u(p[4]) << 16 | u(p[5]) << 8 | u(p[6]);
                swuSeq = 0;
                swuReceived = 0;
                return reply(op, u(p[7]) != 1 ? 1 : 0, swuLength == 0 ? 1 : 0, 0);
            }
            case 25: // DCF_SWU_TRANSMIT: sequence, 64, 60 data bytes, crc
                if (a != (swuSeq & 0xFF)) {
                    return reply(op, 3);
                }
                if (crc8(p, 3, 60) != u(p[63])) {
                    return reply(op, 1);
                }
                swuSeq++;
                swuReceived += 60;
                return reply(op, 0, swuSeq);
            case 26: // DCF_SWU_END
                updates++;
                return reply(op, swuReceived >= swuLength ? 0 : 1);
            default:
                return null;
        }
    }

    /** CRC-8, polynomial x^8 + x^2 + x + 1, initial value 0. */
    static int crc8(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= u(data[i]);
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? (crc << 1 ^ 0x07) & 0xFF : crc << 1 & 0xFF;
            }
        }
        return crc;
    }
}
