/*
 * Runs the full synchronization between the app and a connected DCF device. syncDevice sends
 * device commands through DeviceCommand in a fixed order, and after each one a private parser
 * reads the reply bytes from the application component's buffer and stores the decoded values in
 * the registry, the channel table or the session flags. The order is version, countries, region
 * names, channel table, fixed defaults, device-wide state, flag-gated extras, 32 channel slots and
 * a final version check. Parsers return small integer codes, and codes 2, 3 and 5 each select an
 * error message at the end. On success the UI is closed and refreshed; on failure the data is
 * either kept or reset before an error dialog is posted.
 */
package app.device.sync;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.project.franklin.dcf_new_generation.DcfApplication;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import app.channel.ChannelRange;
import app.channel.ChannelSettings;
import app.channel.ui.UiCommand;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;

/**
 * Holds no fields; every method fetches the application component afresh, so all state lives in
 * that component.
 */
public class SyncDeviceEvent {

    /**
     * Stores reply byte 1 as the antenna setting of the given port, right after
     * DCF_GET_ANT_POWER_SETTING for that port; it always returns 0, so it never ends the port loop
     * by itself.
     */
    private int applyChannelValue(int port) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        byte[] dataBuffer = appComponent.getBuffer().getData();
        appComponent.getRegistry().setPortAntenna(port, dataBuffer[1]);
        return 0;
    }

    /**
     * Reads model type and custom code from reply bytes 1 and 2 as unsigned values (0xFF becomes
     * 255, not -1). Returns 5 when the protocol object rejects the pair, else 0; it reads whatever
     * DCF_GET_CUSCODE has just left in the buffer.
     */
    private int checkDeviceCode() {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        byte[] dataBuffer = appComponent.getBuffer().getData();

        Integer modelType = dataBuffer[1] & 0xff;
        Integer customCode = dataBuffer[2] & 0xff;
        if (!appComponent.getMcuProtocol().isCompatible(modelType, customCode)) {
            return 5;
        }
        return 0;
    }

    /**
     * Parses the version reply: bytes 1–3 and 6–8 form two dotted version strings, and bytes 4 and
     * 5 a year and month. A queryStatus result of 1 returns 3 before any flag or label is stored;
     * otherwise flags and labels are written and two more commands follow.
     */
    private int syncFirmwareInfo(Context context) {
        DeviceCommand device = new DeviceCommand();
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        byte[] dataBuffer = appComponent.getBuffer().getData();

        StringBuilder firmwareVersion = new StringBuilder();
        StringBuilder modelVersion = new StringBuilder();

        Integer year = dataBuffer[4] & 0xff;
        Integer month = dataBuffer[5] & 0xff;

        // Bytes are appended signed, so a part of 200 prints as -56. The year and month above are
        // unsigned.
        firmwareVersion.append(dataBuffer[1]).append('.').append(dataBuffer[2]).append('.').append(dataBuffer[3]);
        modelVersion.append(dataBuffer[6]).append('.').append(dataBuffer[7]).append('.').append(dataBuffer[8]);

        // A result of 2 or 3 only selects a table kind; it is not an error and is not returned.
        int result = appComponent.getMcuProtocol().queryStatus(dataBuffer[1], dataBuffer[2], dataBuffer[3], dataBuffer[6], dataBuffer[7], dataBuffer[8]);
        if (result == 1) {
            return 3;
        }
        if (result == 3) {
            appComponent.getSessionTracker().addFlag(8);
        }
        if (result == 2) {
            appComponent.getSessionTracker().addFlag(4);
        }
        // featureFlags is keyed on the first byte of the second version, so the optional steps in
        // syncDevice depend on that byte.
        appComponent.getSessionTracker().addFlag(appComponent.getMcuProtocol().featureFlags(dataBuffer[6]));

        appComponent.getRegistry()
                .setLabels(year.toString(), month.toString(), firmwareVersion.toString(), modelVersion.toString());

        // The | operator evaluates both operands left to right without short-circuiting, so the
        // hardware-version command is always sent before syncInputSource reads its reply. Codes
        // are merged bitwise, e.g. 0 | 5 gives 5.
        result = device.sendCommand(DeviceProtocol.Command.DCF_GET_HW_VER.ordinal(), null) | syncInputSource();
        // Same ordering: the custom-code command runs before checkDeviceCode reads its reply, and
        // all three codes are OR-ed into one.
        return device.sendCommand(DeviceProtocol.Command.DCF_GET_CUSCODE.ordinal(), null) | result | checkDeviceCode();
    }

    private int syncInputSource() {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        byte[] dataBuffer = appComponent.getBuffer().getData();

        // Byte 1 is read unsigned and stored as the second label whether or not it is supported;
        // only the return code reflects support.
        Integer value = dataBuffer[1] & 0xff;
        boolean supported = appComponent.getMcuProtocol().isSupported(value);
        appComponent.getRegistry().setLabelTwo(value.toString());
        return supported ? 0 : 5;
    }

    private int syncMultiChannel() {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        byte[] dataBuffer = appComponent.getBuffer().getData();

        // The whole reply array is handed over, and the registry picks the bytes it uses.
        appComponent.getRegistry().updateMultiChannels(dataBuffer);
        return 0;
    }

    private int syncPolarization() {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        byte[] dataBuffer = appComponent.getBuffer().getData();

        byte polarization = dataBuffer[1];
        // Byte 1 is signed, so a raw 0xFF reads as -1 and lands in this branch. Values 0 to 5 pass
        // unchanged, and anything else becomes 5.
        if (polarization < 0 || polarization > 5) {
            Log.d("SyncDeviceEvent", "P> parsePolarization(DCF_GET_SATIN_STATUS) = " + polarization);
            Log.d("SyncDeviceEvent", "P> !! Incorrect Polarization, fix to 5");
            polarization = (byte) 5;
        }

        appComponent.getRegistry().setSatPolarization(polarization);
        return 0;
    }

    private int syncSatGain() {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        byte[] dataBuffer = appComponent.getBuffer().getData();

        // The device reports an offset from 45; the result is clamped to 25..45
        int rawGain = dataBuffer[1] & 0xff;
        int min = 45;
        // Example: raw 10 gives 45 - 10 = 35, stored as is; raw 30 gives 15, raised to 25. Because
        // the raw byte is read unsigned it is never negative, so the difference never exceeds 45.
        int gain = min - rawGain;
        if (gain < 25) {
            gain = 25;
        } else if (gain > 45) {
            gain = min;
        }
        min = gain;
        appComponent.getRegistry().setSatGain(min);
        return 0;
    }

    /**
     * Parses one DCF_SYNC_DEVICE reply for a channel slot: byte 1 echoes the slot, bytes 2 and 3
     * are raw start and end values converted through the channel table, and byte 4 is passed on as
     * the channel byte. A mismatched echo, or 0xFF (read as -1) in either range byte, returns 1;
     * in syncDevice this ends the 32-slot loop without failing the sync.
     */
    private int syncChannel(int index) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        byte[] dataBuffer = appComponent.getBuffer().getData();

        byte receivedIndex = dataBuffer[1];
        if (receivedIndex != index) {
            Log.e("SyncDeviceEvent", "parseSyncCh RET_FAILED, index= " + receivedIndex + ", arg1= " + index);
            return 1;
        }

        byte startByte = dataBuffer[2];
        byte endByte = dataBuffer[3];
        byte channelByte = dataBuffer[4];
        if ((startByte == -1) || (endByte == -1)) {
            Log.e("SyncDeviceEvent", "parseSyncCh RET_FAILED");
            return 1;
        }

        ChannelRange channelQueue = appComponent.getChannelTable();
        // Conversion uses the channel table that syncTableInfo filled earlier in syncDevice.
        appComponent.getRegistry().addChannel(channelByte, channelQueue.toChannelValue(startByte), channelQueue.toChannelValue(endByte));
        return 0;
    }

    private void syncMonitorState() {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        byte[] dataBuffer = appComponent.getBuffer().getData();

        int availableLevel;
        // Any nonzero byte 1 counts as level 1; only 0 gives 0.
        if (dataBuffer[1] != 0) {
            availableLevel = 1;
        } else {
            availableLevel = 0;
        }
        appComponent.getRegistry().setMonitor(availableLevel);
    }

    private void syncPasswordLock(Context context) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        byte[] dataBuffer = appComponent.getBuffer().getData();
        // Only a reply whose byte 1 is 0xFF is decoded; any other value leaves the registry
        // untouched. Bytes 2 and 3 go to setPowerLevelAndSlope unchanged.
        if (dataBuffer[1] == (byte) 0xff) {
            byte b1 = dataBuffer[2];
            byte b2 = dataBuffer[3];
            Log.d("SyncDeviceEvent", "passwordLock: " + (dataBuffer[4] & 0x4));

            appComponent.getRegistry().setPowerLevelAndSlope(b1, b2);
            // Byte 4: one flag per port in the high nibble, port 3 first
            for (int i = 0; i < 4; i++) {
                // Example: byte 4 = 0x98 (1001 1000) turns the amp on for ports 3 and 0 and off
                // for ports 2 and 1, and its bit 3 turns the master amp on below.
                if ((((dataBuffer[4] & (128 >> i))) != 0)) {
                    appComponent.getRegistry().setPortAmp(3 - i, 1);
                } else {
                    appComponent.getRegistry().setPortAmp(3 - i, 0);
                }
            }

            if ((dataBuffer[4] & 0x8) != 0) {
                appComponent.getRegistry().setMasterAmp(1);
            } else {
                appComponent.getRegistry().setMasterAmp(0);
            }

            // Byte 5: two bits per port, port 0 in the highest bits
            for (int i = 0; i < 4; i++) {
                // Example: byte 5 = 0x1B (00 01 10 11) gives modes 0, 1, 2 and 3 for ports 0 to 3.
                // The byte is sign-extended before the shift, but the mask with 3 keeps only the
                // two wanted bits, so 0xC0 still yields 3 for port 0.
                int mode = ((dataBuffer[5]) >> (6 - 2 * i)) & 0x3;
                appComponent.getRegistry().setPortFilter(i, mode);
            }

            // Byte 6 uses the opposite order from byte 4: bit 7 belongs to port 0 and bit 4 to
            // port 3.
            for (int i = 0; i < 4; i++) {
                if (((dataBuffer[6] & (128 >> i))) != 0) {
                    appComponent.getRegistry().setPortAntenna(i, 1);
                } else {
                    appComponent.getRegistry().setPortAntenna(i, 0);
                }
            }
        }
    }

    private void syncThreshold() {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        byte[] dataBuffer = appComponent.getBuffer().getData();

        // Kept as a signed byte, so raw values above 0x7F reach the registry as negative numbers.
        byte threshold = dataBuffer[1];
        appComponent.getRegistry().setThreshold(threshold);
    }

    /**
     * Writes fixed names into country slots 0 and 1. syncDevice calls this after syncCountries, so
     * these names replace the codes the device sent for those two slots.
     */
    private int syncRegionTable() {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        appComponent.getChannelTable().setCountry("EUR", 0);
        appComponent.getChannelTable().setCountry("BRA", 1);
        return 0;
    }

    private int initDeviceSettings(Context context, Object arg0) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        // Applies fixed filter values after the tables are synced; the context and object
        // arguments are not read.
        appComponent.getRegistry().setFilters(1, 0, 1, 1, 255);
        return 0;
    }

    /**
     * Fetches the device's country list. Byte 1 of the first reply is the count, and a count over
     * 30 returns 2. One empty placeholder per country is added first, and setCountry then fills
     * them by index.
     */
    private int syncCountries(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        DeviceCommand device = new DeviceCommand();
        int limit = 30;

        int result = device.sendCommand(DeviceProtocol.Command.DCF_GET_COUNTRY_INFO.ordinal(), obj);
        if (result != 0) {
            return result;
        }

        // The array reference is fetched once and read again after every command below, so the
        // loop depends on each reply landing in this same array.
        byte[] dataBuffer = appComponent.getBuffer().getData();
        int count = dataBuffer[1] & 0xff;
        if (count > limit) {
            return 2;
        }

        for (int i = 0; i < count; i++) {
            appComponent.getChannelTable().addCountry("");
        }

        int index = 0;
        int retryCount = 0;
        // Example with count 7: requests go to indexes 0, 3 and 6. The reply for 6 fills only slot
        // 6, because slot 7 is not below the count.
        while (index < count) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            result = device.sendCommand(DeviceProtocol.Command.DCF_SYNC_COUNTRY.ordinal(), bundle);
            if (result != 0) {
                return result;
            }

            int receivedIndex = dataBuffer[1] & 0xff;
            if (receivedIndex == index) {
                // Each reply carries up to three 3-byte country codes
                byte[] code = new byte[3];
                String name = "";
                for (int slot = 0; slot < 3; slot++) {
                    int countryIndex = receivedIndex + slot;
                    if (countryIndex >= count) {
                        break;
                    }
                    for (int i = 0; i < 3; i++) {
                        code[i] = dataBuffer[i + 2 + slot * 3];
                    }
                    try {
                        name = new String(code, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    appComponent.getChannelTable().setCountry(name, countryIndex);
                }
                index += 3;
                continue;
            }

            // On a mismatched echo the index does not advance, so the same index is requested
            // again. retryCount is never reset, so ten mismatches spread across the whole loop
            // return 2.
            Log.e("SyncDeviceEvent", "DCF_EVENT_SYNC_COUNTRY:ERROR:index " + index + ", but " + receivedIndex);
            if (++retryCount >= 10) {
                return 2;
            }
        }

        // The status of the end command becomes the method's result.
        return device.sendCommand(DeviceProtocol.Command.DCF_SYNC_COUNTRY_END.ordinal(), obj);
    }

    /**
     * Fetches the channel table. The first reply gives the entry count in byte 1 (over 75 returns
     * 2) and a country code in bytes 2–4. Each DCF_SYNC_TABLE reply then carries one entry.
     */
    private int syncTableInfo(Context context, Object arg1) {
        Log.e("SyncDeviceEvent", "SyncDeviceEvent > updateTable ");

        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        DeviceCommand device = new DeviceCommand();
        byte[] dataBuffer = appComponent.getBuffer().getData();

        int limit = 75;
        int retryCount = 0;
        int result = device.sendCommand(DeviceProtocol.Command.DCF_GET_TABLE_INFO.ordinal(), null);

        if (result != 0) {
            return result;
        }

        int tableIndex = dataBuffer[1];
        result = tableIndex & 255;
        if (result > limit) {
            return 2;
        }

        byte[] countryCode = new byte[3];

        for (tableIndex = 0; tableIndex < 3; ++tableIndex) {
            countryCode[tableIndex] = dataBuffer[tableIndex + 2];
        }

        String name = new String(countryCode, StandardCharsets.UTF_8);
        Log.i("SyncDeviceEvent", "country_name = " + name);

        ChannelRange channelQueue = appComponent.getChannelTable();
        // One placeholder per entry is created before the loop, and setTableEntry then fills each
        // one by its received index.
        for (tableIndex = 0; tableIndex < result; ++tableIndex) {
            channelQueue.addTableEntry(0, 0, "");
        }

        tableIndex = 0;
        while (tableIndex < result) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", tableIndex);
            int syncResult = device.sendCommand(DeviceProtocol.Command.DCF_SYNC_TABLE.ordinal(), bundle);
            if (syncResult != 0) {
                return syncResult;
            }

            int receivedIndex = dataBuffer[1] & 255;
            // A mismatch requests the same index again. As in syncCountries, the retry count is
            // shared across the whole loop.
            if (receivedIndex != tableIndex) {
                Log.e("SyncDeviceEvent", "DCF_EVENT_SYNC_TABLE:ERROR:index " + tableIndex + ", but " + receivedIndex);
                retryCount += 1;
                if (retryCount < 10) {
                    continue;
                }

                return 2;
            }

            byte[] entryCode = new byte[3];
            System.arraycopy(dataBuffer, 2, entryCode, 0, 3);
            String countryName = new String(entryCode, StandardCharsets.UTF_8);
            // Bytes 5 to 7 form a big-endian 24-bit value: 0x01 0x86 0xA0 gives 65536 + 34304 +
            // 160 = 100000. Byte 8 is taken on its own as an unsigned value.
            int lowFreq = ((dataBuffer[5] & 255) << 16) + ((dataBuffer[6] & 255) << 8) + (dataBuffer[7] & 255);
            int highFreq = dataBuffer[8] & 255;

            channelQueue.setTableEntry(receivedIndex, highFreq, countryName, receivedIndex, lowFreq);
            ++tableIndex;
        }

        // Runs once every entry is set and before the end command is sent.
        channelQueue.updateTable();

        result = device.sendCommand(DeviceProtocol.Command.DCF_SYNC_TABLE_END.ordinal(), arg1);
        if (result != 0) {
            return result;
        }

        String[] countries = channelQueue.getCountryNames();
        // Looks up the country code from the first reply among the known names. Each match calls
        // setRegion, so with duplicate names the last match wins, and with no match setRegion is
        // not called.
        for (tableIndex = 0; tableIndex < countries.length; ++tableIndex) {
            if (countries[tableIndex].equals(name)) {
                Log.i("SyncDeviceEvent", "[country_name, index] = [" + name + "," + tableIndex + "]");
                channelQueue = appComponent.getChannelTable();
                ChannelRange.setRegion(tableIndex);
            }
        }

        return result;
    }

    /**
     * Entry point. Each stage runs only if the one before returned 0; otherwise control falls
     * through to the result handling at the end with that code.
     */
    public void syncDevice(Context context, Object arg1) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        DeviceCommand device = new DeviceCommand();

        appComponent.postToPrimary(UiCommand.UiCommandType.UI_CREATE_PROGRESS_VER.ordinal(), null, 0, 0, 0);

        // The registry, country list and table are emptied before the first command, and every
        // stage below refills them from the replies.
        appComponent.getRegistry().reset();

        ChannelRange channelQueue = appComponent.getChannelTable();
        channelQueue.clearCountries();
        channelQueue = appComponent.getChannelTable();
        channelQueue.clearTable();
        channelQueue = appComponent.getChannelTable();
        channelQueue.updateTable();

        int result = device.sendCommand(DeviceProtocol.Command.DCF_GET_VERSION.ordinal(), arg1);

        if (result == 0) {
            // Its return code is not kept here. This call stores the labels and the session flags
            // that gate the optional steps below, and the version is parsed again near the end.
            syncFirmwareInfo(context);
            result = syncCountries(context, arg1);

            if (result == 0) {
                syncRegionTable();
                result = syncTableInfo(context, arg1);

                if (result == 0) {
                    initDeviceSettings(context, arg1);
                    appComponent.getRegistry();
                    ChannelSettings.initSlots();

                    Bundle bundle = new Bundle();
                    bundle.putInt("index", 255);
                    // The first DCF_SYNC_DEVICE request uses index 255, and its reply is parsed by
                    // syncPasswordLock; the per-slot requests later use 0 to 31.
                    result = device.sendCommand(DeviceProtocol.Command.DCF_SYNC_DEVICE.ordinal(), bundle);

                    // Any break out of this labelled block keeps the failing command's nonzero
                    // code in result for the handling below.
                    deviceSync:
                    if (result == 0) {
                        syncPasswordLock(context);

                        // The bits tested here are ones syncFirmwareInfo adds to the session
                        // tracker: the featureFlags value, plus 4 or 8 from queryStatus.
                        if (appComponent.getSessionTracker().hasFlag(512)) {
                            Log.d("SyncDeviceEvent", "P> do Command for Threshold, Monitor");
                            result = device.sendCommand(DeviceProtocol.Command.DCF_GET_INPUT_THRESHOLD.ordinal(), null);
                            if (result != 0) break deviceSync;

                            syncThreshold();

                            result = device.sendCommand(DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_GET.ordinal(), null);
                            if (result != 0) break deviceSync;

                            syncMonitorState();
                        }

                        if (appComponent.getSessionTracker().hasFlag(8192)) {
                            Log.d("SyncDeviceEvent", "P> do Command for AUTO_DISABLE(monitor)");
                            result = device.sendCommand(DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_GET.ordinal(), null);
                            if (result != 0) break deviceSync;

                            syncMonitorState();
                        }

                        if (appComponent.getSessionTracker().hasFlag(32768)) {
                            Log.d("SyncDeviceEvent", "P> do Command for FUNC_AUTO_DISABLE_DCF3(monitor)");
                            result = device.sendCommand(DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_GET_DCF3.ordinal(), null);
                            if (result != 0) break deviceSync;

                            syncMonitorState();
                        }

                        // A failure in this port loop, as in the slot loop below, only stops the
                        // loop; it does not change result.
                        if (appComponent.getSessionTracker().hasFlag(64)) {
                            for (int i = 0; i < 4; i++) {
                                bundle = new Bundle();
                                bundle.putInt("port", i);
                                if (device.sendCommand(DeviceProtocol.Command.DCF_GET_ANT_POWER_SETTING.ordinal(), bundle) != 0
                                        || applyChannelValue(i) != 0) {
                                    break;
                                }
                            }
                        }

                        // bundle is the one created last: the index-255 bundle, or the final port
                        // bundle when flag 64 was set. putInt overwrites its index key on each
                        // pass.
                        for (int i = 0; i < 32; i++) {
                            bundle.putInt("index", i);
                            Log.d("SyncDeviceEvent", "DCF_SYNC_DEVICE i = " + i);
                            if (device.sendCommand(DeviceProtocol.Command.DCF_SYNC_DEVICE.ordinal(), bundle) != 0
                                    || syncChannel(i) != 0) {
                                break;
                            }
                        }

                        if (appComponent.getSessionTracker().hasFlag(8)) {
                            result = device.sendCommand(DeviceProtocol.Command.DCF_MULTI_CH_GET.ordinal(), arg1);
                            if (result != 0) break deviceSync;

                            syncMultiChannel();
                        }

                        if (appComponent.getSessionTracker().hasFlag(128)) {
                            result = device.sendCommand(DeviceProtocol.Command.DCF_GET_SAT_POLARIZATION.ordinal(), arg1);
                            if (result != 0) break deviceSync;

                            syncPolarization();

                            result = device.sendCommand(DeviceProtocol.Command.DCF_GET_SAT_GAIN.ordinal(), arg1);
                            if (result != 0) break deviceSync;

                            syncSatGain();
                        }

                        // This closing version parse sets result, so an incompatible or
                        // unsupported firmware fails the whole sync here.
                        result = device.sendCommand(DeviceProtocol.Command.DCF_GET_VERSION.ordinal(), arg1);
                        if (result == 0) {
                            result = syncFirmwareInfo(context);
                        }
                    }
                }
            }
        }

        // Code 1 is treated as success alongside 0. A merged code from the OR in syncFirmwareInfo,
        // such as 3 | 5 = 7, takes the failure path but matches none of the message cases, so the
        // dialog gets only its type.
        if (result == 0 || result == 1) {
            appComponent.postToPrimary(UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(), null, 0, 0, 2000);
            appComponent.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_ALL.ordinal(), null, 0, 0, 1000);
            appComponent.getEventTracker().addFlag(131072);
        } else {
            // With flag 16384 the synced data is kept and the version is read again. That parse
            // overwrites result, so the message below reflects it, and a 0 there leaves the dialog
            // with no content.
            if (appComponent.getSessionTracker().hasFlag(16384)) {
                device.sendCommand(DeviceProtocol.Command.DCF_GET_VERSION.ordinal(), arg1);
                result = syncFirmwareInfo(context);
                appComponent.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_ALL.ordinal(), null, 0, 0, 1000);
            } else {
                // Without that flag the partial data is dropped and the channel table goes back to
                // its defaults.
                appComponent.getRegistry().reset();

                channelQueue = appComponent.getChannelTable();
                channelQueue.restoreDefaults();

                appComponent.getRegistry();
                ChannelSettings.initSlots();
            }

            Bundle bundle = new Bundle();
            if (result == 2) {
                bundle.putString("content", context.getResources().getString(StringIds.syncFailedMessage));
                bundle.putString("title", context.getResources().getString(StringIds.errorTitle));
            } else if (result == 3) {
                bundle.putString("content", context.getResources().getString(StringIds.incompatibleVersionMessage));
                bundle.putString("title", context.getResources().getString(StringIds.errorTitle));
            } else if (result == 5) {
                bundle.putString("content", context.getResources().getString(StringIds.unsupportedDeviceMessage));
                bundle.putString("title", context.getResources().getString(StringIds.errorTitle));
            }

            bundle.putInt("type", 1);
            appComponent.postToPrimary(UiCommand.UiCommandType.UI_CREATE_NOTIFICATION_DIALOG.ordinal(), bundle, 0, 0, 2000);
        }
    }
}
