/*
 * Builds the byte packets sent to a device and checks the device's replies. Each builder returns a
 * new array whose byte 0 is an opcode, and most arguments follow as their low 8 bits. Some packets
 * are padded to a fixed length with 0 or 0xFF filler bytes, and a few pack wider values big-endian
 * across several bytes. checkResponse takes a command as a Command ordinal plus a reply buffer,
 * and compares the reply's lead byte, and often its status byte, with what that command expects.
 * No state is shared except the public commandNames array, so the methods can be called in any
 * order.
 */
package app.device.sync;

import android.util.Log;

import java.util.Arrays;

public class DeviceProtocol {
    /**
     * Used only by the Log.d call in the DCF_GET_CH_POWER branch of checkResponse.
     */
    private static final String TAG = "DeviceProtocol";
    /**
     * checkResponse compares its int argument with these ordinals, so callers passing raw ints
     * depend on this order. In every checkResponse branch the expected lead byte equals the
     * ordinal plus 15: DCF_SET_IO_FREQ (0) expects 15 and DCF_GET_SCAN_STATUS (44) expects 59.
     * Reordering changes every ordinal and puts commandNames out of step, so new constants belong
     * at the end.
     */
    public static enum Command {
        DCF_SET_IO_FREQ,
        DCF_SET_CH_POWER_LEVEL,
        DCF_SET_SLOPE,
        DCF_GET_CH_POWER,
        DCF_SET_AMP,
        DCF_RESET,
        DCF_UNTUNE,
        DCF_SAVE,
        DCF_SYNC_DEVICE,
        DCF_SWU_INIT,
        DCF_SWU_TRANSMIT,
        DCF_SWU_END,
        DCF_CHECK_CONNECT,
        DCF_GET_VERSION,
        DCF_SET_COUNTRY,
        DCF_SET_ANTPOWER,
        DCF_SET_PASSWORD,
        DCF_SET_BTSTATUS,
        DCF_GET_TABLE_INFO,
        DCF_SYNC_TABLE,
        DCF_SYNC_TABLE_END,
        DCF_GET_COUNTRY_INFO,
        DCF_SYNC_COUNTRY,
        DCF_SYNC_COUNTRY_END,
        DCF_SPECTRUM_SCAN_SET,
        DCF_SPECTRUM_SCAN_START_GET,
        DCF_SPECTRUM_SCAN_TRANSMIT,
        DCF_SPECTRUM_SCAN_END,
        DCF_SET_LED_TIMEOUT,
        DCF_GET_LED_TIMEOUT,
        DCF_DEVICE_REBOOT,
        DCF_SET_MULTILINGO,
        DCF_GET_MULTILINGO,
        DCF_GET_CUSCODE,
        DCF_SET_CUSCODE_MODULENUM,
        DCF_GET_HW_VER,
        DCF_SET_HW_VER,
        DCF_SET_FILTER,
        DCF_SET_DEFAULT_SETTING,
        DCF_GET_LCD_DISPLAY_NAME,
        DCF_GET_FILTER_SETTING,
        DCF_MULTI_CH_ADD,
        DCF_MULTI_CH_GET,
        DCF_AUTO_SCAN,
        DCF_GET_SCAN_STATUS,
        DCF_AUTO_SCAN_LIMIT,
        DCF_SET_INPUT_THRESHOLD,
        DCF_GET_INPUT_THRESHOLD,
        MONITOR_INPUT_CHANNEL_POWER_SET,
        MONITOR_INPUT_CHANNEL_POWER_GET,
        DCF_GET_ANT_POWER_SETTING,
        DCF_GET_SAT_POLARIZATION,
        DCF_SET_SAT_POLARIZATION,
        DCF_SET_SAT_GAIN,
        DCF_GET_SAT_GAIN,
        DCF_AUTO_SCAN_LIMIT_DCF3,
        MONITOR_INPUT_CHANNEL_POWER_SET_DCF3,
        MONITOR_INPUT_CHANNEL_POWER_GET_DCF3,
        DCF_SEND_RAW_DATA

    }

    /**
     * Holds the Command names in enum order, so commandNames[c.ordinal()] equals c.name() for each
     * of the 59 constants. A constant added to Command needs its name added at the same position
     * here. The array is public, static and not final, so any code can change its entries.
     */
    public static String[] commandNames = {
        "DCF_SET_IO_FREQ",
        "DCF_SET_CH_POWER_LEVEL",
        "DCF_SET_SLOPE",
        "DCF_GET_CH_POWER",
        "DCF_SET_AMP",
        "DCF_RESET",
        "DCF_UNTUNE",
        "DCF_SAVE",
        "DCF_SYNC_DEVICE",
        "DCF_SWU_INIT",
        "DCF_SWU_TRANSMIT",
        "DCF_SWU_END",
        "DCF_CHECK_CONNECT",
        "DCF_GET_VERSION",
        "DCF_SET_COUNTRY",
        "DCF_SET_ANTPOWER",
        "DCF_SET_PASSWORD",
        "DCF_SET_BTSTATUS",
        "DCF_GET_TABLE_INFO",
        "DCF_SYNC_TABLE",
        "DCF_SYNC_TABLE_END",
        "DCF_GET_COUNTRY_INFO",
        "DCF_SYNC_COUNTRY",
        "DCF_SYNC_COUNTRY_END",
        "DCF_SPECTRUM_SCAN_SET",
        "DCF_SPECTRUM_SCAN_START_GET",
        "DCF_SPECTRUM_SCAN_TRANSMIT",
        "DCF_SPECTRUM_SCAN_END",
        "DCF_SET_LED_TIMEOUT",
        "DCF_GET_LED_TIMEOUT",
        "DCF_DEVICE_REBOOT",
        "DCF_SET_MULTILINGO",
        "DCF_GET_MULTILINGO",
        "DCF_GET_CUSCODE",
        "DCF_SET_CUSCODE_MODULENUM",
        "DCF_GET_HW_VER",
        "DCF_SET_HW_VER",
        "DCF_SET_FILTER",
        "DCF_SET_DEFAULT_SETTING",
        "DCF_GET_LCD_DISPLAY_NAME",
        "DCF_GET_FILTER_SETTING",
        "DCF_MULTI_CH_ADD",
        "DCF_MULTI_CH_GET",
        "DCF_AUTO_SCAN",
        "DCF_GET_SCAN_STATUS",
        "DCF_AUTO_SCAN_LIMIT",
        "DCF_SET_INPUT_THRESHOLD",
        "DCF_GET_INPUT_THRESHOLD",
        "MONITOR_INPUT_CHANNEL_POWER_SET",
        "MONITOR_INPUT_CHANNEL_POWER_GET",
        "DCF_GET_ANT_POWER_SETTING",
        "DCF_GET_SAT_POLARIZATION",
        "DCF_SET_SAT_POLARIZATION",
        "DCF_SET_SAT_GAIN",
        "DCF_GET_SAT_GAIN",
        "DCF_AUTO_SCAN_LIMIT_DCF3",
        "MONITOR_INPUT_CHANNEL_POWER_SET_DCF3",
        "MONITOR_INPUT_CHANNEL_POWER_GET_DCF3",
        "DCF_SEND_RAW_DATA"
    };

    /**
     * Opcode 26, the lead byte checkResponse expects back for DCF_SWU_END, followed by a single 0
     * byte.
     */
    byte[] swuEndPacket() {
        return new byte[]{26,0};
    }

    /**
     * Builds 11 bytes: opcode 24, then the ten arguments in order, each cut to its low 8 bits, so
     * v0 = 300 is sent as 300 & 0xFF = 44. The DCF_SWU_INIT check needs the reply's first four
     * bytes to be 24, 0, 0, 0.
     */
    byte[] swuInitPacket(int v0, int v1, int v2, int v3, int v4, int v5, int v6, int v7, int v8, int v9) {
        return new byte[]{24, (byte)(v0 & 0xFF), (byte)(v1 & 0xFF), (byte)(v2 & 0xFF), (byte)(v3 & 0xFF), (byte)(v4 & 0xFF), (byte)(v5 & 0xFF), (byte)(v6 & 0xFF), (byte)(v7 & 0xFF), (byte)(v8 & 0xFF), (byte)(v9 & 0xFF)};
    }

    /**
     * Three bytes: opcode 19, the channel's low byte, and 1 or 0 for the flag. checkResponse
     * accepts any DCF_SET_AMP reply status except 1.
     */
    byte[] setAmpPacket(int channelNumber, boolean enable) {
        byte[] packet = new byte[3];
        packet[0] = 19;
        packet[1] = (byte) (channelNumber & 0xFF);
        if (enable) {
            packet[2] = 1;
        } else {
            packet[2] = 0;
        }
        return packet;
    }

    /**
     * Opcode 30 with the channel and the power level as one byte each, so channelNumber 258 wraps
     * to 2.
     */
    byte[] setAntPowerPacket(int channelNumber, int powerLevel) {
        return new byte[]{30, (byte)(channelNumber & 0xFF), (byte)(powerLevel & 0xFF)};
    }

    byte[] setChPowerLevelPacket(int powerLevel) {
        return new byte[]{16, (byte)(powerLevel & 0xFF)};
    }

    byte[] setCountryPacket(int countryCode) {
        return new byte[]{29, (byte)(countryCode & 0xFF)};
    }

    byte[] setCuscodeModuleNumPacket(int channelNumber, int moduleNumber) {
        return new byte[]{49, (byte)(channelNumber & 0xFF), (byte)(moduleNumber & 0xFF)};
    }

    /**
     * Copies settingValues over a zeroed 52-byte packet, then forces byte 0 to opcode 53, so the
     * caller's first value is always overwritten. Bytes past settingValues.length stay 0.
     * settingValues must be non-null and at most 52 long, or arraycopy throws.
     */
    byte[] setDefaultSettingPacket(byte[] settingValues) {
        byte[] packet = new byte[52];
        System.arraycopy(settingValues, 0, packet, 0, settingValues.length);
        packet[0] = 53;
        return packet;
    }

    byte[] setHwVerPacket(int hardwareVersion) {
        return new byte[]{51, (byte)(hardwareVersion & 0xFF)};
    }

    /**
     * Opcode 61 also leads clearInputThresholdPacket and setInputThresholdValuePacket. The three
     * packets differ only in length and in what follows the opcode.
     */
    byte[] setInputThresholdPacket(int thresholdValue) {
        return new byte[]{61, (byte)(thresholdValue & 0xFF)};
    }

    byte[] setMultilingoPacket(int languageCode) {
        return new byte[]{46, (byte)(languageCode & 0xFF)};
    }

    /**
     * Shares opcode 63 with monitorChannelPowerSetFlagPacket. Both are two bytes, so channelNumber
     * 1 here and enable = true there give identical packets.
     */
    byte[] monitorChannelPowerSetPacket(int channelNumber) {
        return new byte[]{63, (byte)(channelNumber & 0xFF)};
    }

    byte[] getInputThresholdPacket(int channelNumber) {
        return new byte[]{62, (byte)(channelNumber & 0xFF)};
    }

    byte[] setSlopePacket(int slopeValue) {
        return new byte[]{17, (byte)(slopeValue & 0xFF)};
    }

    /**
     * isFilter is an int, so any value is sent as its low byte rather than being reduced to 0 or
     * 1.
     */
    byte[] setFilterPacket(int channelNumber, int isFilter) {
        return new byte[]{52, (byte)(channelNumber & 0xFF), (byte)(isFilter & 0xFF)};
    }

    /**
     * Ten bytes: opcode 39, the start and end frequencies as 24-bit big-endian values, the step as
     * 16-bit big-endian, and rbw as one byte. Each mask-and-shift keeps one byte, so
     * startFrequency 0x0A1B2C gives 0x0A, 0x1B, 0x2C. Bits above bit 23 (bit 15 for the step) are
     * dropped.
     */
    byte[] spectrumScanSetPacket(int startFrequency, int endFreq, int stepSize, int rbw) {
        return new byte[]{39, (byte) ((startFrequency & 0xFF0000) >> 16), (byte) ((startFrequency & 0xFF00) >> 8), (byte) (startFrequency & 0xFF), (byte) ((endFreq & 0xFF0000) >> 16), (byte) ((endFreq & 0xFF00) >> 8), (byte) (endFreq & 0xFF), (byte) ((stepSize & 0xFF00) >> 8), (byte) (stepSize & 0xFF), (byte) (rbw & 0xFF)};
    }

    /**
     * Unlike the spectrum scan packet, every field here, frequencies included, is a single low
     * byte, so a startFrequency of 1000 goes out as 1000 & 0xFF = 232.
     */
    byte[] setIoFreqPacket(int ioNumber, int startFrequency, int endFrequency, int frequencyStep, int channelType) {
        return new byte[]{15, (byte)(ioNumber & 0xFF), (byte)(startFrequency & 0xFF), (byte)(endFrequency & 0xFF), (byte)(frequencyStep & 0xFF), (byte)(channelType & 0xFF)};
    }

    /**
     * The two trailing 0xFF bytes are fixed filler; only scanType varies.
     */
    byte[] spectrumScanStartGetPacket(int scanType) {
        return new byte[]{40, (byte)(scanType & 0xFF), (byte) 0xFF, (byte) 0xFF};
    }

    /**
     * Nine bytes: opcode 23, the tracking type, then seven zeros. The DCF_SYNC_DEVICE check
     * accepts any reply whose first byte is 23, whatever follows it.
     */
    byte[] syncDevicePacket(int trackingIoType) {
        return new byte[]{23, (byte)(trackingIoType & 0xFF), 0, 0, 0, 0,0,0,0};
    }

    /**
     * Starts from 64 bytes of 0xFF (the -1 fill), sets opcode 41, then writes dataLength
     * big-endian into bytes 1 and 2, so 300 becomes 0x01, 0x2C. Bytes 3 to 63 keep the 0xFF
     * filler, and lengths above 65535 lose their high bits.
     */
    byte[] spectrumScanTransmitPacket(int dataLength) {
        byte[] packet = new byte[64];
        Arrays.fill(packet, (byte) -1);
        packet[0] = 41;
        packet[1] = (byte) ((0xFF00 & dataLength) >> 8);
        packet[2] = (byte) (dataLength & 0xFF);
        return packet;
    }

    /**
     * The DCF_UNTUNE check requires the reply to be exactly 21 followed by status 0.
     */
    byte[] untunePacket(int trackingIoType) {
        return new byte[]{21, (byte)(trackingIoType & 0xFF)};
    }

    /**
     * Opcode 45, the device index and a fixed 0xFF filler byte. The DCF_DEVICE_REBOOT check looks
     * only at the reply's first byte.
     */
    byte[] deviceRebootPacket(int deviceIndex) {
        return new byte[]{45, (byte)(deviceIndex & 0xFF), (byte) 0xFF};
    }

    /**
     * Returns the same two bytes as monitorChannelPowerQueryPacket.
     */
    byte[] monitorChannelPowerGetPacket() {
        return new byte[]{64, (byte) 0xFF};
    }

    /**
     * Opcode 67 has no branch in checkResponse. setStatusFlagPacket sends the same opcode in a
     * nine-byte form.
     */
    byte[] buildStatusRequest() {
        return new byte[]{67, (byte) 0xFF};
    }

    /**
     * Same layout as setBooleanFlagPacket, except that the opcode is 63 instead of 66.
     */
    byte[] monitorChannelPowerSetFlagPacket(boolean enable) {
        byte[] packet = new byte[2];
        packet[0] = 63;
        if (enable) {
            packet[1] = 1;
        } else {
            packet[1] = 0;
        }
        return packet;
    }

    /**
     * Opcode 66 is not an expected lead byte in any checkResponse branch.
     */
    byte[] setBooleanFlagPacket(boolean enable) {
        byte[] packet = new byte[2];
        packet[0] = 66;
        if (enable) {
            packet[1] = 1;
        } else {
            packet[1] = 0;
        }
        return packet;
    }

    /**
     * Each of the three arguments is sent as one byte, so a symRate above 255 wraps: 6900 & 0xFF =
     * 244.
     */
    byte[] autoScanPacket(int chType, int modulationType, int symRate) {
        return new byte[]{58, (byte)(chType & 0xFF), (byte)(modulationType & 0xFF), (byte)(symRate & 0xFF)};
    }

    // Returns 0 when the response matches the given command, 1 otherwise.
    int checkResponse(int command, byte[] responseBuffer) {
        // Starts at 0, so any command int with no branch below returns 0 without reading the
        // buffer. This covers DCF_GET_LCD_DISPLAY_NAME, DCF_AUTO_SCAN_LIMIT,
        // DCF_GET_ANT_POWER_SETTING, the satellite polarization and gain commands, the _DCF3
        // commands and any value outside the enum.
        int result = 0;
        // Because && short-circuits, byte 1 is read only after byte 0 matches. A matching reply
        // therefore needs at least two bytes, and four for DCF_SWU_INIT, or indexing throws
        // ArrayIndexOutOfBoundsException.
        if (command == DeviceProtocol.Command.DCF_SET_IO_FREQ.ordinal()) {
            result = responseBuffer[0] == 15 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_CH_POWER_LEVEL.ordinal()) {
            // This and several other set commands test status != 1, so a status of 0, 2 or 0xFF
            // counts as a match, unlike the == 0 tests that accept only 0.
            result = responseBuffer[0] == 16 && responseBuffer[1] != 1 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_SLOPE.ordinal()) {
            result = responseBuffer[0] == 17 && responseBuffer[1] != 1 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_GET_CH_POWER.ordinal()) {
            // Reads bytes 0 and 1 before any check, so this branch needs a two-byte buffer even
            // when the lead byte is wrong.
            Log.d(TAG, "DCF_GET_CH_POWER: buf[0] " + responseBuffer[0] + " ," + "buf[1] " + responseBuffer[1] + " ," + "dataB");
            // The (byte) cast makes 0xFF compare as -1, the value Java reads from that byte, so
            // any second byte except 0xFF matches.
            result = responseBuffer[0] == 18 && responseBuffer[1] != (byte) 0xFF? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_AMP.ordinal()) {
            result = responseBuffer[0] == 19 && responseBuffer[1] != 1 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_RESET.ordinal()) {
            // DCF_RESET, DCF_SAVE and DCF_SEND_RAW_DATA do not read the buffer at all, so they
            // match even an empty or null one.
            result = 0;
        } else if (command == DeviceProtocol.Command.DCF_UNTUNE.ordinal()) {
            result = responseBuffer[0] == 21 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SAVE.ordinal()) {
            result = 0;
        } else if (command == DeviceProtocol.Command.DCF_SYNC_DEVICE.ordinal()) {
            // Only byte 0 is checked, so any status after 23 is accepted; most get-style branches
            // below work the same way.
            result = responseBuffer[0] == 23 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SWU_INIT.ordinal()) {
            // All four bytes must match: 24 followed by three zeros.
            result = responseBuffer[0] == 24 && responseBuffer[1] == 0 && responseBuffer[2] == 0 && responseBuffer[3] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SWU_TRANSMIT.ordinal()) {
            result = responseBuffer[0] == 25 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SWU_END.ordinal()) {
            result = responseBuffer[0] == 26 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_CHECK_CONNECT.ordinal()) {
            // Unlike most checks, this one expects status 0xFF rather than 0.
            result = responseBuffer[0] == 27 && responseBuffer[1] == (byte) 0xFF ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_GET_VERSION.ordinal()) {
            result = responseBuffer[0] == 28 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_COUNTRY.ordinal()) {
            result = responseBuffer[0] == 29 && responseBuffer[1] != 1 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_ANTPOWER.ordinal()) {
            result = responseBuffer[0] == 30 && responseBuffer[1] != 1 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_PASSWORD.ordinal()) {
            result = responseBuffer[0] == 31 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_BTSTATUS.ordinal()) {
            result = responseBuffer[0] == 32 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_GET_TABLE_INFO.ordinal()) {
            result = responseBuffer[0] == 33 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SYNC_TABLE.ordinal()) {
            result = responseBuffer[0] == 34 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SYNC_TABLE_END.ordinal()) {
            result = responseBuffer[0] == 35 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_GET_COUNTRY_INFO.ordinal()) {
            result = responseBuffer[0] == 36 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SYNC_COUNTRY.ordinal()) {
            result = responseBuffer[0] == 37 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SYNC_COUNTRY_END.ordinal()) {
            result = responseBuffer[0] == 38 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SPECTRUM_SCAN_SET.ordinal()) {
            result = responseBuffer[0] == 39 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SPECTRUM_SCAN_START_GET.ordinal()) {
            result = responseBuffer[0] == 40 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SPECTRUM_SCAN_TRANSMIT.ordinal()) {
            result = responseBuffer[0] == 41 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SPECTRUM_SCAN_END.ordinal()) {
            result = responseBuffer[0] == 42 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_LED_TIMEOUT.ordinal()) {
            result = responseBuffer[0] == 43 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_GET_LED_TIMEOUT.ordinal()) {
            result = responseBuffer[0] == 44 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_DEVICE_REBOOT.ordinal()) {
            result = responseBuffer[0] == 45 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_MULTILINGO.ordinal()) {
            result = responseBuffer[0] == 46 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_GET_MULTILINGO.ordinal()) {
            result = responseBuffer[0] == 47 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_GET_CUSCODE.ordinal()) {
            result = responseBuffer[0] == 48 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_CUSCODE_MODULENUM.ordinal()) {
            result = responseBuffer[0] == 49 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_GET_HW_VER.ordinal()) {
            result = responseBuffer[0] == 50 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_HW_VER.ordinal()) {
            result = responseBuffer[0] == 51 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_FILTER.ordinal()) {
            result = responseBuffer[0] == 52 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_DEFAULT_SETTING.ordinal()) {
            result = responseBuffer[0] == 53 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_GET_FILTER_SETTING.ordinal()) {
            result = responseBuffer[0] == 55 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_MULTI_CH_ADD.ordinal()) {
            result = responseBuffer[0] == 56 && responseBuffer[1] == 0 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_MULTI_CH_GET.ordinal()) {
            result = responseBuffer[0] == 57 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_AUTO_SCAN.ordinal()) {
            result = responseBuffer[0] == 58 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_GET_SCAN_STATUS.ordinal()) {
            result = responseBuffer[0] == 59 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SET_INPUT_THRESHOLD.ordinal()) {
            // Only the lead byte is tested for this set command, so any status byte is accepted.
            result = responseBuffer[0] == 61 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_GET_INPUT_THRESHOLD.ordinal()) {
            result = responseBuffer[0] == 62 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_SET.ordinal()) {
            result = responseBuffer[0] == 63 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_GET.ordinal()) {
            result = responseBuffer[0] == 64 ? 0 : 1;
        } else if (command == DeviceProtocol.Command.DCF_SEND_RAW_DATA.ordinal()) {
            result = 0;
        }
        return result;
    }

    /**
     * Nine bytes: opcode 55, a fixed 0xFF, the five limits as single bytes, then two zero pads.
     * getFilterSettingPacket builds a six-byte packet with the same opcode.
     */
    public byte[] setFilterSettingPacket(int bandMax, int bandMin, int freqMax, int freqMin, int freqDelta) {
        return new byte[]{55, (byte) 0xFF, (byte)(bandMax & 0xFF), (byte)(bandMin & 0xFF), (byte)(freqMax & 0xFF), (byte)(freqMin & 0xFF), (byte)(freqDelta & 0xFF), 0, 0};
    }

    /**
     * Opcode 60 also leads getChannelTablePacket and setTableEntryPaddedPacket, which is this same
     * five-byte layout plus four zero bytes.
     */
    byte[] setTableEntryPacket(int magic, int channelNumber, int frequency, int symRate) {
        return new byte[]{60, (byte)(magic & 0xFF), (byte)(channelNumber & 0xFF), (byte)(frequency & 0xFF), (byte)(symRate & 0xFF)};
    }

    public byte[] setTableEntryPaddedPacket(int magic, int channelNumber, int frequency, int symRate) {
        return new byte[]{60, (byte)(magic & 0xFF), (byte)(channelNumber & 0xFF), (byte)(frequency & 0xFF), (byte)(symRate & 0xFF), 0, 0, 0, 0};
    }

    /**
     * Opcode 65 has no branch in checkResponse; the four arguments follow as one byte each.
     */
    byte[] buildPacket65(int v0, int v1, int v2, int v3) {
        return new byte[]{65, (byte)(v0 & 0xFF), (byte)(v1 & 0xFF), (byte)(v2 & 0xFF), (byte)(v3 & 0xFF)};
    }

    /**
     * Shares opcode 23 and the nine-byte length with syncDevicePacket, but the fields sit at
     * different offsets. This packet starts its arguments at byte 1, syncDeviceExtendedPacket adds
     * a leading field at byte 1, and syncDeviceWithKeyPacket puts a fixed 0xFF at byte 1.
     */
    public byte[] syncDeviceSettingsPacket(int channelNumber, int frequency, int symRate, int lnbType) {
        return new byte[]{23, (byte)(channelNumber & 0xFF), (byte)(frequency & 0xFF), (byte)(symRate & 0xFF), (byte)(lnbType & 0xFF), 0, 0, 0, 0};
    }

    /**
     * The DCF_CHECK_CONNECT reply check expects 27 followed by 0xFF, not the 0 sent here.
     */
    byte[] checkConnectPacket() {
        return new byte[]{27, 0};
    }

    public byte[] syncDeviceExtendedPacket(int magic, int channelNumber, int frequency, int symRate, int lnbType) {
        return new byte[]{23, (byte)(magic & 0xFF), (byte)(channelNumber & 0xFF), (byte)(frequency & 0xFF), (byte)(symRate & 0xFF), (byte)(lnbType & 0xFF), 0, 0, 0};
    }

    /**
     * Single-byte packets with no arguments; neither 20 nor 22 is an expected lead byte in
     * checkResponse.
     */
    byte[] buildPacket20() {
        return new byte[]{20};
    }

    byte[] buildPacket22() {
        return new byte[]{22};
    }

    /**
     * Eleven bytes: opcode 37 and the country number, then nine 0xFF filler bytes that the loop
     * writes at indexes 2 to 10.
     */
    byte[] syncCountryPacket(int countryNumber) {
        byte[] packet = new byte[11];
        packet[0] = 37;
        packet[1] = (byte)(countryNumber & 0xFF);
        for (int i = 2; i < 11; i++) {
            packet[i] = (byte) 0xFF;
        }
        return packet;
    }

    /**
     * Nine bytes: opcode 33, a fixed 0xFF, the name's first three bytes, then four zeros; the rest
     * of the name is dropped. getBytes uses the platform default charset, so one non-ASCII
     * character may fill several of those bytes. A name shorter than three bytes throws
     * ArrayIndexOutOfBoundsException, and null throws NullPointerException.
     */
    public byte[] setBluetoothNamePacket(String name) {
        byte[] packet = new byte[9];
        byte[] nameBytes = name.getBytes();
        packet[0] = 33;
        packet[1] = (byte) 0xFF;
        packet[2] = nameBytes[0];
        packet[3] = nameBytes[1];
        packet[4] = nameBytes[2];
        packet[5] = 0;
        packet[6] = 0;
        packet[7] = 0;
        packet[8] = 0;
        return packet;
    }

    /**
     * Three bytes: opcode 38 and two 0xFF fillers. The DCF_SYNC_COUNTRY_END check requires the
     * reply to be 38 followed by 0.
     */
    byte[] syncCountryEndPacket() {
        return new byte[]{38, (byte) 0xFF, (byte) 0xFF};
    }

    public byte[] syncDeviceWithKeyPacket(int key, int magic, int channelNumber, int frequency, int symRate) {
        return new byte[]{23, (byte) 0xFF, (byte)(key & 0xFF), (byte)(magic & 0xFF), (byte)(channelNumber & 0xFF), (byte)(frequency & 0xFF), (byte)(symRate & 0xFF), 0, 0};
    }

    /**
     * Ten bytes: opcode 34, the table number's low byte, then eight 0xFF fillers. The
     * DCF_SYNC_TABLE check reads only the reply's first byte.
     */
    byte[] syncTablePacket(int tableNumber) {
        return new byte[]{34, (byte)(tableNumber & 0xFF), (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    }

    byte[] syncTableEndPacket() {
        return new byte[]{35, (byte) 0xFF, (byte) 0xFF};
    }

    /**
     * Opcode 64 with four one-byte arguments and four zero pads. The two-byte
     * monitorChannelPowerGetPacket and monitorChannelPowerQueryPacket use the same opcode.
     */
    public byte[] monitorChannelPowerGetValuesPacket(int channelMask, int channelNumber, int frequency, int powerStatus) {
        return new byte[]{64, (byte)(channelMask & 0xFF), (byte)(channelNumber & 0xFF), (byte)(frequency & 0xFF), (byte)(powerStatus & 0xFF), 0, 0, 0, 0};
    }

    byte[] spectrumScanEndPacket() {
        return new byte[]{42, (byte) 0xFF};
    }

    byte[] getScanStatusPacket() {
        return new byte[]{59, (byte) 0xFF};
    }

    /**
     * Gives the same bytes as setInputThresholdPacket(0xFF), or setInputThresholdPacket(-1), since
     * -1 & 0xFF is 255.
     */
    byte[] clearInputThresholdPacket() {
        return new byte[]{61, (byte) 0xFF};
    }

    /**
     * Nine bytes: opcode 61, the mask and the maximum as one byte each, then six zero pads.
     */
    public byte[] setInputThresholdValuePacket(int channelMask, int powerLimitMax) {
        return new byte[]{61, (byte)(channelMask & 0xFF), (byte)(powerLimitMax & 0xFF), 0, 0, 0, 0, 0, 0};
    }

    /**
     * Opcode 28 followed by eight zeros. The DCF_GET_VERSION check looks only at the reply's first
     * byte.
     */
    byte[] getVersionPacket() {
        return new byte[]{28, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    byte[] queryInputThresholdPacket() {
        return new byte[]{62, (byte) 0xFF};
    }

    byte[] getMultilingoPacket() {
        return new byte[]{47, (byte) 0xFF};
    }

    byte[] monitorChannelPowerQueryPacket() {
        return new byte[]{64, (byte) 0xFF};
    }

    /**
     * Nine-byte form of opcode 67, which buildStatusRequest sends as two bytes. Byte 1 carries the
     * flag as 1 or 0, and bytes 2 to 8 are 0.
     */
    public byte[] setStatusFlagPacket(boolean enable) {
        byte[] packet = new byte[9];
        packet[0] = 67;
        if (enable) {
            packet[1] = 1;
        } else {
            packet[1] = 0;
        }
        packet[2] = 0;
        packet[3] = 0;
        packet[4] = 0;
        packet[5] = 0;
        packet[6] = 0;
        packet[7] = 0;
        packet[8] = 0;
        return packet;
    }

    /**
     * 33 bytes of 0xFF filler with only opcode 57 set. The DCF_MULTI_CH_GET check reads byte 0 of
     * the reply only.
     */
    byte[] multiChGetPacket() {
        byte[] packet = new byte[33];
        Arrays.fill(packet, (byte) -1);
        packet[0] = 57;
        return packet;
    }

    byte[] getCuscodePacket() {
        return new byte[]{48, (byte) 0xFF, (byte) 0xFF};
    }

    byte[] getHwVerPacket() {
        return new byte[]{50, (byte) 0xFF};
    }

    /**
     * Shares opcode 60 with the table-entry packets but carries only the index, as one byte.
     */
    byte[] getChannelTablePacket(int tableIndex) {
        return new byte[]{60, (byte)(tableIndex & 0xFF)};
    }

    /**
     * Opcode 18 and the channel's low byte. The reply counts as a match unless its status byte is
     * 0xFF.
     */
    byte[] getChPowerPacket(int channel) {
        return new byte[]{18, (byte)(channel & 0xFF)};
    }

    byte[] getCountryInfoPacket() {
        return new byte[]{36, (byte) 0xFF, (byte) 0xFF};
    }

    byte[] getTableInfoPacket() {
        return new byte[]{33, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    }

    /**
     * Seven bytes: opcode 56, then the six arguments in order as one byte each. The
     * DCF_MULTI_CH_ADD check wants the reply to be 56 followed by 0.
     */
    byte[] multiChAddPacket(int magic, int channelNumber, int frequency, int symRate, int polarization, int bandWidth) {
        byte[] packet = new byte[7];
        Arrays.fill(packet, (byte) -1);
        packet[0] = 56;
        packet[1] = (byte)(magic & 0xFF);
        packet[2] = (byte)(channelNumber & 0xFF);
        packet[3] = (byte)(frequency & 0xFF);
        packet[4] = (byte)(symRate & 0xFF);
        packet[5] = (byte)(polarization & 0xFF);
        packet[6] = (byte)(bandWidth & 0xFF);
        return packet;
    }

    /**
     * Six bytes: opcode 55 and five 0xFF fillers. setFilterSettingPacket uses the same opcode in a
     * nine-byte layout.
     */
    byte[] getFilterSettingPacket() {
        byte[] packet = new byte[6];
        Arrays.fill(packet, (byte) -1);
        packet[0] = 55;
        return packet;
    }
}
