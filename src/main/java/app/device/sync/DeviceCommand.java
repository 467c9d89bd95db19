/*
 * Turns numeric command ids (ordinals of DeviceProtocol.Command) plus a Bundle of parameters into
 * device packets, sends them over the USB HID bridge and waits for a checked reply, and wraps that
 * exchange in higher-level operations. The operations send a command, then record the new value in
 * the app component's registry and post UI messages such as progress, refresh, re-init or
 * notification dialogs. buildCommand fills the buffer obtained from the app component. sendCommand
 * writes that buffer, then polls readData into the app component's buffer until checkResponse
 * accepts the reply or the per-command timeout passes. Callers such as the auto-scan loops read
 * the reply bytes from that buffer right after sendCommand returns 0. Several operations block the
 * calling thread, either with fixed 1000 ms or 6000 ms pauses or by waiting for an updater to
 * finish.
 */
package app.device.sync;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.project.franklin.dcf_new_generation.DcfApplication;
import com.project.franklin.dcf_new_generation.Transmission.UsbHidBridge;

import app.channel.ChannelRange;
import app.channel.ui.UiCommand;
import app.config.McuUpdater;
import app.config.SoftwareUpdater;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;
import app.pool.Buffer;
import app.util.CommandWaiter;
import app.util.ThreadUtil;

public class DeviceCommand {
    /**
     * Timer for one sendCommand exchange: DCF_SWU_TRANSMIT gets 10000 ms and every other command
     * gets 5000 ms, both measured from getStartTime(), which sendCommand resets right after a
     * successful write. The check uses <=, so for an ordinary command a read failure at 5000 ms
     * after start still retries, while one at 5001 ms reports a timeout.
     */
    private class CommandTimeout extends CommandWaiter {
        public boolean isTimedOut(int i) {
            long limit = 10000;
            if (i != DeviceProtocol.Command.DCF_SWU_TRANSMIT.ordinal()) {
                limit = 5000;
            }
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - getStartTime() <= limit) {
                return false;
            }
            Log.e("DeviceCommand", "command_ctrl time out ");
            return true;
        }
    }

    /**
     * Names for higher-level operations. These are separate from the DeviceProtocol.Command
     * ordinals that buildCommand and sendCommand take as their int id.
     */
    public enum CommandType {
        CMD_SYNC_DEVICE,
        CMD_REBOOT_DEVICE,
        CMD_MCU_UPDATE,
        CMD_SW_UPDATE,
        CMD_FREQ_TABLE_UPDATE,
        CMD_RM_CH_SETTING,
        CMD_TOGGLE_AMPLIFIER,
        CMD_TOGGLE_ANT,
        CMD_SET_SLOPE_LEVEL,
        CMD_RESTORE_TO_FACTORY,
        CMD_LOAD_CONFIGURATION,
        CMD_SAVE_CONFIGURATION,
        CMD_SELECT_COUNTRY,
        CMD_CH_UNTUNE,
        CMD_AUTO_SCAN,
        CMD_UPDATE_FACTORY_SETTING,
        CMD_SELECT_POLARIZATION,
        CMD_SELECT_SAT_GAIN,
        CMD_AUTO_SCAN_LIMIT,
        CMD_SET_INPUT_THRESHOLD,
        CMD_GET_INPUT_THRESHOLD,
        CMD_MONITOR_INPUT_CHANNEL_POWER_SET,
        CMD_MONITOR_INPUT_CHANNEL_POWER_GET,
        CMD_MCU_UPDATE_XI,
        CMD_SW_UPDATE_XI,
        CMD_MONITOR_INPUT_CHANNEL_POWER_SET_DCF3,
        CMD_MONITOR_INPUT_CHANNEL_POWER_GET_DCF3,
        CMD_AUTO_SCAN_LIMIT_DCF3
    }

    /**
     * Looks up the display name by ordinal for the sendCommand log line. An id outside the
     * commandNames array throws ArrayIndexOutOfBoundsException before anything is written.
     */
    String getCommandName(int i) {
        return DeviceProtocol.commandNames[i];
    }

    /**
     * Maps a command ordinal to its packet through a chain of ordinal comparisons. Each matching
     * branch asks DeviceProtocol for the bytes, stores them in the buffer taken from the app
     * component and returns that buffer. An id that matches no branch returns null, which
     * sendCommand passes straight to writeData.
     */
    public Buffer buildCommand(int i, Object obj) {
        // obj must be a Bundle or null; anything else throws ClassCastException here. A null obj
        // only works for ids whose branch reads no bundle key, such as DCF_RESET or
        // DCF_GET_VERSION. Any other id dereferences the null and throws.
        Bundle bundle = (Bundle) obj;
        DeviceProtocol deviceProtocol = new DeviceProtocol();
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        Buffer buffer = appComponent.getBuffer();
        if (i == DeviceProtocol.Command.DCF_SET_IO_FREQ.ordinal()) {
            int channelIn = bundle.getInt("channel_in");
            int channelOut = bundle.getInt("channel_out");
            int port = bundle.getInt("port");
            int index = bundle.getInt("index");
            int type = bundle.getInt("type");
            // The filter byte is not supplied by the caller. The registry derives it from the
            // input channel, port and type. DCF_MULTI_CH_ADD derives it the same way.
            int rangeId = appComponent.getRegistry().computePortFilter(channelIn, port, type);
            Log.d("DeviceCommand", "[l_ch_in,l_ch_out,l_port,l_index,filter] = [" + channelIn + ", " + channelOut + ", " + port + ", " + index + ", " + rangeId + "]");
            Log.d("DeviceCommand", "P> ch_in=" + channelIn + ",ch_out=" + channelOut + ",port=" + port + ",index=" + index + ",rangeId=" + rangeId);
            // The packet takes the index first, ahead of the order in which the keys were read:
            // index, in, out, port, filter.
            buffer.setData(deviceProtocol.setIoFreqPacket(index, channelIn, channelOut, port, rangeId));
            return buffer;
        } else if (i == DeviceProtocol.Command.DCF_SET_CH_POWER_LEVEL.ordinal()) {
            // setChannelPowerLevel only reaches this branch with values from 89 to 109. A direct
            // sendCommand call passes the slider value on unchecked.
            int progress = bundle.getInt("sk_progress");
            Log.d("DeviceCommand", "DCF_SET_CH_POWER_LEVEL , progress=" + progress);
            buffer.setData(deviceProtocol.setChPowerLevelPacket(progress));
            return buffer;
        } else if (i == DeviceProtocol.Command.DCF_SET_SLOPE.ordinal()) {
            buffer.setData(deviceProtocol.setSlopePacket(bundle.getInt("sk_progress")));
            return buffer;
        } else if (i == DeviceProtocol.Command.DCF_GET_CH_POWER.ordinal()) {
            buffer.setData(deviceProtocol.getChPowerPacket(bundle.getInt("index")));
            return buffer;
        } else if (i == DeviceProtocol.Command.DCF_SET_AMP.ordinal()) {
            buffer.setData(deviceProtocol.setAmpPacket(bundle.getInt("sw_select"), bundle.getBoolean("sw_toggle")));
            return buffer;
        } else if (i == DeviceProtocol.Command.DCF_RESET.ordinal()) {
            buffer.setData(deviceProtocol.buildPacket20());
            return buffer;
        } else if (i == DeviceProtocol.Command.DCF_UNTUNE.ordinal()) {
            buffer.setData(deviceProtocol.untunePacket(bundle.getInt("index")));
            return buffer;
        } else if (i == DeviceProtocol.Command.DCF_SAVE.ordinal()) {
            buffer.setData(deviceProtocol.buildPacket22());
            return buffer;
        } else if (i == DeviceProtocol.Command.DCF_SYNC_DEVICE.ordinal()) {
            buffer.setData(deviceProtocol.syncDevicePacket(bundle.getInt("index")));
            return buffer;
        } else if (i == DeviceProtocol.Command.DCF_SWU_INIT.ordinal()) {
            // Ten ints are passed in this fixed order. Any key absent from the bundle reads as 0,
            // the Bundle.getInt default, so a partly filled bundle still builds a packet.
            buffer.setData(deviceProtocol.swuInitPacket(bundle.getInt("sw_major"), bundle.getInt("sw_minor"), bundle.getInt("sw_minor2"), bundle.getInt("sw_dataLen1"), bundle.getInt("sw_dataLen2"), bundle.getInt("sw_dataLen3"), bundle.getInt("custCode"), bundle.getInt("model_num"), bundle.getInt("update_flag"), bundle.getInt("crc8")));
            return buffer;
        } else if (i == DeviceProtocol.Command.DCF_SWU_TRANSMIT.ordinal()) {
            // This id sets no data here and returns the buffer as it stands. sendCommand still
            // gives it the longer 10000 ms timeout.
            return buffer;
        } else {
            if (i == DeviceProtocol.Command.DCF_SWU_END.ordinal()) {
                buffer.setData(deviceProtocol.swuEndPacket());
                return buffer;
            } else if (i == DeviceProtocol.Command.DCF_CHECK_CONNECT.ordinal()) {
                buffer.setData(deviceProtocol.checkConnectPacket());
                return buffer;
            } else if (i == DeviceProtocol.Command.DCF_GET_VERSION.ordinal()) {
                buffer.setData(deviceProtocol.getVersionPacket());
                return buffer;
            } else if (i == DeviceProtocol.Command.DCF_SET_COUNTRY.ordinal()) {
                int selection = bundle.getInt("sp_select");
                // The region is read from the same sp_select key as selection. The only values
                // that change are 0 and 1; every other selection passes through unchanged.
                int region = bundle.getInt("sp_select");
                // Region ids 0 and 1 are swapped for the device
                if (region == 1) {
                    region = 0;
                } else if (region == 0) {
                    region = 1;
                } else {
                    region = selection;
                }
                buffer.setData(deviceProtocol.setCountryPacket(region));
                return buffer;
            } else if (i == DeviceProtocol.Command.DCF_SET_ANTPOWER.ordinal()) {
                // sw_toggle is read as an int for antenna power, whereas DCF_SET_AMP reads the
                // same key as a boolean. A bundle built for one of them will not carry the right
                // type for the other.
                buffer.setData(deviceProtocol.setAntPowerPacket(bundle.getInt("sw_select"), bundle.getInt("sw_toggle")));
                return buffer;
            } else if (i == DeviceProtocol.Command.DCF_SET_PASSWORD.ordinal()) {
                return buffer;
            } else {
                if (i == DeviceProtocol.Command.DCF_SET_BTSTATUS.ordinal()) {
                    return buffer;
                }
                if (i == DeviceProtocol.Command.DCF_GET_TABLE_INFO.ordinal()) {
                    buffer.setData(deviceProtocol.getTableInfoPacket());
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_SYNC_TABLE.ordinal()) {
                    buffer.setData(deviceProtocol.syncTablePacket(bundle.getInt("index")));
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_SYNC_TABLE_END.ordinal()) {
                    buffer.setData(deviceProtocol.syncTableEndPacket());
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_GET_COUNTRY_INFO.ordinal()) {
                    buffer.setData(deviceProtocol.getCountryInfoPacket());
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_SYNC_COUNTRY.ordinal()) {
                    buffer.setData(deviceProtocol.syncCountryPacket(bundle.getInt("index")));
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_SYNC_COUNTRY_END.ordinal()) {
                    buffer.setData(deviceProtocol.syncCountryEndPacket());
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_SET_FILTER.ordinal()) {
                    int filter = bundle.getInt("filter");
                    // The argument order is port then filter, the reverse of the order in which
                    // the keys were read.
                    buffer.setData(deviceProtocol.setFilterPacket(bundle.getInt("port"), filter));
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_SET_DEFAULT_SETTING.ordinal()) {
                    // The byte array is handed over as stored. A missing DefaultSetting key yields
                    // null from getByteArray.
                    buffer.setData(deviceProtocol.setDefaultSettingPacket(bundle.getByteArray("DefaultSetting")));
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_GET_FILTER_SETTING.ordinal()) {
                    buffer.setData(deviceProtocol.getFilterSettingPacket());
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_MULTI_CH_ADD.ordinal()) {
                    TransmissionHub hub = DcfApplication.getInstance().getAppComponent();
                    int channelIn = bundle.getInt("channel_in");
                    int channelOut = bundle.getInt("channel_out");
                    int port = bundle.getInt("port");
                    int index = bundle.getInt("index");
                    int type = bundle.getInt("type");
                    int channelNum = bundle.getInt("channel_num");
                    // The filter is derived exactly as for DCF_SET_IO_FREQ. channel_num is the
                    // extra field that tells the packet how many channels the add covers.
                    int rangeId = hub.getRegistry().computePortFilter(channelIn, port, type);
                    Log.d("DeviceCommand", "[l_ch_in,l_ch_out,l_port,l_index,filter,num] = [" + channelIn + ", " + channelOut + ", " + port + ", " + index + ", " + rangeId + ", " + channelNum + "]");
                    buffer.setData(deviceProtocol.multiChAddPacket(index, channelNum, channelIn, channelOut, port, rangeId));
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_MULTI_CH_GET.ordinal()) {
                    buffer.setData(deviceProtocol.multiChGetPacket());
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_AUTO_SCAN.ordinal()) {
                    buffer.setData(deviceProtocol.autoScanPacket(bundle.getInt("channel_in"), bundle.getInt("port"), bundle.getInt("filter")));
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_AUTO_SCAN_LIMIT.ordinal()) {
                    // A limited scan runs from channel_in up to channel_scan_end on the given port
                    // and filter. runAutoScan starts a scan through this id.
                    int start = bundle.getInt("channel_in");
                    int port = bundle.getInt("port");
                    int filter = bundle.getInt("filter");
                    int end = bundle.getInt("channel_scan_end");
                    Log.d("DeviceCommand", "DCF_AUTO_SCAN_LIMIT > start:" + start + ", port:" + port + ", filter:" + filter + ", end:" + end + "  AutoScan");
                    buffer.setData(deviceProtocol.setTableEntryPacket(start, port, filter, end));
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_AUTO_SCAN_LIMIT_DCF3.ordinal()) {
                    int start = bundle.getInt("channel_in");
                    int port = bundle.getInt("port");
                    int filter = bundle.getInt("filter");
                    int end = bundle.getInt("channel_scan_end");
                    Log.d("DeviceCommand", "DCF_AUTO_SCAN_LIMIT_DCF3 > start:" + start + ", port:" + port + ", filter:" + filter + ", end:" + end + "  AutoScan");
                    // This reads the same four keys as DCF_AUTO_SCAN_LIMIT but builds the packet
                    // through buildPacket65. runAutoScanDcf3 starts a scan through this id.
                    buffer.setData(deviceProtocol.buildPacket65(start, port, filter, end));
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_GET_SCAN_STATUS.ordinal()) {
                    buffer.setData(deviceProtocol.getScanStatusPacket());
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_GET_ANT_POWER_SETTING.ordinal()) {
                    // The port is the only parameter.
                    buffer.setData(deviceProtocol.getChannelTablePacket(bundle.getInt("port")));
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_SPECTRUM_SCAN_SET.ordinal()) {
                    // Start channel, end channel, sample count and port, in that order.
                    buffer.setData(deviceProtocol.spectrumScanSetPacket(bundle.getInt("channel_start"), bundle.getInt("channel_end"), bundle.getInt("channel_sample_num"), bundle.getInt("port")));
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_SPECTRUM_SCAN_START_GET.ordinal()) {
                    buffer.setData(deviceProtocol.spectrumScanStartGetPacket(bundle.getInt("port")));
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_SPECTRUM_SCAN_TRANSMIT.ordinal()) {
                    buffer.setData(deviceProtocol.spectrumScanTransmitPacket(bundle.getInt("index")));
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_SPECTRUM_SCAN_END.ordinal()) {
                    buffer.setData(deviceProtocol.spectrumScanEndPacket());
                    return buffer;
                } else if (i == DeviceProtocol.Command.DCF_SET_LED_TIMEOUT.ordinal()) {
                    return buffer;
                } else {
                    if (i == DeviceProtocol.Command.DCF_GET_LED_TIMEOUT.ordinal()) {
                        return buffer;
                    }
                    if (i == DeviceProtocol.Command.DCF_DEVICE_REBOOT.ordinal()) {
                        // type selects the kind of reboot. runAutoScan and runAutoScanDcf3 send
                        // this id with type 1 when the scan status reads 2.
                        buffer.setData(deviceProtocol.deviceRebootPacket(bundle.getInt("type")));
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_SET_MULTILINGO.ordinal()) {
                        buffer.setData(deviceProtocol.setMultilingoPacket(bundle.getInt("index")));
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_GET_MULTILINGO.ordinal()) {
                        buffer.setData(deviceProtocol.getMultilingoPacket());
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_GET_CUSCODE.ordinal()) {
                        buffer.setData(deviceProtocol.getCuscodePacket());
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_SET_CUSCODE_MODULENUM.ordinal()) {
                        buffer.setData(deviceProtocol.setCuscodeModuleNumPacket(bundle.getInt("custCode"), bundle.getInt("model_num")));
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_GET_HW_VER.ordinal()) {
                        buffer.setData(deviceProtocol.getHwVerPacket());
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_SET_HW_VER.ordinal()) {
                        buffer.setData(deviceProtocol.setHwVerPacket(bundle.getInt("model_num")));
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_SET_SAT_POLARIZATION.ordinal()) {
                        // The packet carries the sp_select value unchanged.
                        buffer.setData(deviceProtocol.getInputThresholdPacket(bundle.getInt("sp_select")));
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_GET_SAT_POLARIZATION.ordinal()) {
                        buffer.setData(deviceProtocol.clearInputThresholdPacket());
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_SET_SAT_GAIN.ordinal()) {
                        // The slider value is inverted before sending. setSatGain only allows 25
                        // to 45, so the device receives 0 to 20. For example, a slider value of 30
                        // is sent as 45 - 30 = 15, and 45 is sent as 0.
                        buffer.setData(deviceProtocol.monitorChannelPowerSetPacket(45 - bundle.getInt("sk_progress")));
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_GET_SAT_GAIN.ordinal()) {
                        buffer.setData(deviceProtocol.monitorChannelPowerQueryPacket());
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_SEND_RAW_DATA.ordinal()) {
                        // The caller's bytes become the buffer data as they are, with no
                        // DeviceProtocol framing added.
                        buffer.setData(bundle.getByteArray("rawData"));
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_SET_INPUT_THRESHOLD.ordinal()) {
                        buffer.setData(deviceProtocol.setInputThresholdPacket(bundle.getInt("sk_progress")));
                        return buffer;
                    } else if (i == DeviceProtocol.Command.DCF_GET_INPUT_THRESHOLD.ordinal()) {
                        buffer.setData(deviceProtocol.queryInputThresholdPacket());
                        return buffer;
                    } else if (i == DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_SET.ordinal()) {
                        buffer.setData(deviceProtocol.monitorChannelPowerSetFlagPacket(bundle.getBoolean("sw_toggle")));
                        return buffer;
                    } else if (i == DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_GET.ordinal()) {
                        buffer.setData(deviceProtocol.monitorChannelPowerGetPacket());
                        return buffer;
                    } else if (i == DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_SET_DCF3.ordinal()) {
                        buffer.setData(deviceProtocol.setBooleanFlagPacket(bundle.getBoolean("sw_toggle")));
                        return buffer;
                    } else if (i != DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_GET_DCF3.ordinal()) {
                        return null;
                    } else {
                        buffer.setData(deviceProtocol.buildStatusRequest());
                        return buffer;
                    }
                }
            }
        }
    }

    // Returns 0 on success and 2 when writing, reading or the response check fails
    public int sendCommand(int i, Object obj) {
        // Sends one command and blocks until a reply passes checkResponse, the link state drops,
        // or the timeout passes. Every path returns either 0 or 2. The result is only meaningful
        // after the reply has been read into the app component's buffer.
        UsbHidBridge usbHidBridge;
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        DeviceProtocol deviceProtocol = new DeviceProtocol();
        if (appComponent.getStateHolder().hasFlag(1)) {
            usbHidBridge = appComponent.getTransmission().getHidManager();
        } else {
            usbHidBridge = appComponent.getTransmission().getHidManager();
        }
        // A new timer is created on each call, so no timing carries over between commands.
        CommandTimeout commandTimeout = new CommandTimeout();
        Log.d("DeviceCommand", "doCmdProcess :" + getCommandName(i));
        // The command is only written while state flag 1 is set. When the flag is clear, the loop
        // below returns 2 on its first pass if the timer is active.
        if (appComponent.getStateHolder().hasFlag(1)) {
            // A null buffer from buildCommand, for an unmatched id, reaches writeData here. Any
            // non-zero write result ends the call with 2 before the timer starts.
            if (usbHidBridge.writeData(buildCommand(i, obj)) != 0) {
                Log.e("DeviceCommand", "doCmdProcess Error 1");
                return 2;
            }
            // The timer is started only after the write succeeds, so the 5000 ms or 10000 ms
            // window counts from transmission.
            commandTimeout.setActive(true);
            commandTimeout.resetStartTime();
        } else {
            Log.e("DeviceCommand", "doCmdProcess unexpected flow");
        }
        // Each pass first re-checks flag 1 and then tries a read. A non-zero read means nothing
        // usable yet, and the loop repeats with no pause until isTimedOut fires. A successful read
        // goes to checkResponse: a non-zero result returns 2, while zero breaks out of the loop
        // and returns 0.
        while (commandTimeout.isActive()) {
            if (!appComponent.getStateHolder().hasFlag(1)) {
                Log.e("DeviceCommand", "doCmdProcess unexpected flow");
                return 2;
            } else if (usbHidBridge.readData(appComponent.getBuffer()) != 0) {
                if (commandTimeout.isTimedOut(i)) {
                    Log.e("DeviceCommand", " read timeout failed");
                    return 2;
                }
            } else if (deviceProtocol.checkResponse(i, appComponent.getBuffer().getData()) != 0) {
                Log.e("DeviceCommand", "doCmdProcess Error 2");
                return 2;
            } else {
                break;
            }
        }
        // On success the reply bytes remain in the app component's buffer for the caller to
        // inspect. runAutoScan reads byte 1 from it.
        return 0;
    }

    /**
     * Hands the crc8 value and the rawData bytes from the bundle to a new SwUpdater's data update
     * and blocks until it finishes. The type value is read but not used further.
     */
    public void startSwUpdate(Context context, Object obj) {
        Bundle bundle = (Bundle) obj;
        bundle.getInt("type");
        Integer i = bundle.getInt("crc8");
        byte[] rawData = bundle.getByteArray("rawData");
        SwUpdater swUpdater = new SwUpdater();
        swUpdater.startDataUpdate(context, i, rawData);
        swUpdater.waitUntilFinished();
    }

    /**
     * Uses the fully qualified app.device.sync.McuUpdater because the single-type import of
     * app.config.McuUpdater shadows the same-package class. It runs that updater without
     * parameters and blocks until it finishes.
     */
    public void startAutoCommand(Context context, Object obj) {
        DcfApplication.getInstance().getAppComponent();
        app.device.sync.McuUpdater mcuUpdater = new app.device.sync.McuUpdater();
        mcuUpdater.startUpdate(context);
        mcuUpdater.waitUntilFinished();
    }

    /**
     * Runs the imported app.config.McuUpdater with the caller's obj and blocks until it finishes.
     */
    public void showDialog(Context context, Object obj) {
        McuUpdater mcuUpdater = new McuUpdater();
        mcuUpdater.startUpdate(context, obj);
        mcuUpdater.waitUntilFinished();
    }

    /**
     * Shows a progress dialog, sends DCF_RESET without checking the result, pauses 6000 ms, then
     * posts UI_CMD_SYS_INIT. The UI re-initialises even if the reset was not acknowledged. obj may
     * be null, because the DCF_RESET branch reads no bundle keys.
     */
    public void resetDevice(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        appComponent.postToPrimary(UiCommand.UiCommandType.UI_CREATE_PROGRESS_VER.ordinal(), null, 0, 0, 0);
        sendCommand(DeviceProtocol.Command.DCF_RESET.ordinal(), obj);
        ThreadUtil.sleep(6000L);
        appComponent.postToPrimary(UiCommand.UiCommandType.UI_CMD_SYS_INIT.ordinal(), null, 0, 0, 0);
    }

    /**
     * Removes the channel at index from the registry before the device is told. Both branches of
     * the session check make the same call. The registry change and the UI refresh happen whatever
     * sendCommand returns.
     */
    public void untuneChannel(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        int i = ((Bundle) obj).getInt("index");
        if (appComponent.getSessionTracker().hasFlag(8)) {
            appComponent.getRegistry().removeChannel(i);
        } else {
            appComponent.getRegistry().removeChannel(i);
        }
        sendCommand(DeviceProtocol.Command.DCF_UNTUNE.ordinal(), obj);
        appComponent.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_ALL.ordinal(), null, 0, 0, 0);
    }

    /**
     * Does nothing when the selection equals ChannelRange's current region. Otherwise it stores
     * the new region first, then shows progress, sends DCF_SET_COUNTRY, pauses 6000 ms and
     * re-initialises the UI. For example, switching from region 0 to 1 stores 1, while
     * buildCommand puts 0 in the packet.
     */
    public void setCountry(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        Bundle bundle = (Bundle) obj;
        int i = bundle.getInt("sp_select");
        appComponent.getChannelTable();
        int oriRegion = ChannelRange.getRegion();
        Log.d("DeviceCommand", "[Country] newRegion : " + i + ",oriRegion : " + oriRegion);
        if (oriRegion != i) {
            appComponent.getChannelTable();
            ChannelRange.setRegion(i);
            appComponent.postToPrimary(UiCommand.UiCommandType.UI_CREATE_PROGRESS_VER.ordinal(), null, 0, 0, 0);
            sendCommand(DeviceProtocol.Command.DCF_SET_COUNTRY.ordinal(), bundle);
            ThreadUtil.sleep(6000L);
            appComponent.postToPrimary(UiCommand.UiCommandType.UI_CMD_SYS_INIT.ordinal(), null, 0, 0, 0);
        }
    }

    /**
     * Accepts power levels from 89 to 109 inclusive. A value outside that range returns with no
     * command, no registry change and no refresh. Within range, the registry is updated and a
     * refresh posted after the send, whether or not it succeeded.
     */
    public void setChannelPowerLevel(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        int i = ((Bundle) obj).getInt("sk_progress");
        if (i > 109) {
            return;
        }
        if (i < 89) {
            return;
        }
        sendCommand(DeviceProtocol.Command.DCF_SET_CH_POWER_LEVEL.ordinal(), obj);
        appComponent.getRegistry().setPowerLevel(i);
        appComponent.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_ALL.ordinal(), null, 0, 0, 0);
    }

    /**
     * The bundle's type key is passed through to the DCF_DEVICE_REBOOT packet.
     */
    public void reboot(Context context, Object obj) {
        Log.d("DeviceCommand", "setReboot");
        sendCommand(DeviceProtocol.Command.DCF_DEVICE_REBOOT.ordinal(), obj);
    }

    /**
     * Accepts gains from 25 to 45 inclusive. The registry stores the slider value, while the
     * device receives 45 minus it: storing 40 sends 5.
     */
    public void setSatGain(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        Bundle bundle = (Bundle) obj;
        int i = bundle.getInt("sk_progress");
        if (i > 45) {
            return;
        }
        if (i < 25) {
            return;
        }
        sendCommand(DeviceProtocol.Command.DCF_SET_SAT_GAIN.ordinal(), bundle);
        appComponent.getRegistry().setSatGain(i);
        appComponent.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_ALL.ordinal(), null, 0, 0, 0);
    }

    /**
     * Applies no range check and posts no UI refresh, unlike the other setters. The registry
     * records the selection after the send, whatever its result.
     */
    public void setSatPolarization(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        Bundle bundle = (Bundle) obj;
        int i = bundle.getInt("sp_select");
        sendCommand(DeviceProtocol.Command.DCF_SET_SAT_POLARIZATION.ordinal(), bundle);
        appComponent.getRegistry().setSatPolarization(i);
    }

    /**
     * Accepts slope levels from 0 to 9 inclusive. A value of 10 or -1 returns without sending.
     */
    public void setSlope(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        int i = ((Bundle) obj).getInt("sk_progress");
        if (i > 9) {
            return;
        }
        if (i < 0) {
            return;
        }
        sendCommand(DeviceProtocol.Command.DCF_SET_SLOPE.ordinal(), obj);
        appComponent.getRegistry().setSlope(i);
        appComponent.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_ALL.ordinal(), null, 0, 0, 0);
    }

    /**
     * Accepts thresholds from 50 to 60 inclusive, then sends, stores and refreshes in that order.
     */
    public void setInputThreshold(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        Bundle bundle = (Bundle) obj;
        int i = bundle.getInt("sk_progress");
        if (i > 60) {
            return;
        }
        if (i < 50) {
            return;
        }
        sendCommand(DeviceProtocol.Command.DCF_SET_INPUT_THRESHOLD.ordinal(), bundle);
        appComponent.getRegistry().setThreshold(i);
        appComponent.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_ALL.ordinal(), null, 0, 0, 0);
    }

    /**
     * Starts a file-based SwUpdater update for the bundle's type and blocks until it finishes.
     */
    public void applyUpdate(Context context, Object obj) {
        Integer i = ((Bundle) obj).getInt("type");
        SwUpdater swUpdater = new SwUpdater();
        swUpdater.startFileUpdate(context, i);
        swUpdater.waitUntilFinished();
    }

    /**
     * Starts a SoftwareUpdater with the caller's obj and a third argument of 0, then blocks until
     * it is done.
     */
    public void showProgress(Context context, Object obj) {
        SoftwareUpdater softwareUpdater = new SoftwareUpdater();
        softwareUpdater.start(context, obj, 0);
        softwareUpdater.waitUntilDone();
    }

    /**
     * Delegates the whole device sync to a new SyncDeviceEvent with the same context and obj.
     */
    public void runConfigHandler(Context context, Object obj) {
        new SyncDeviceEvent().syncDevice(context, obj);
    }

    /**
     * Starts a limited auto scan and then polls the scan status once per second. Status 0
     * re-initialises the UI and counts as success. Status 2 sends a type-1 reboot and waits a
     * further 6000 ms before polling again. Any other status simply polls again. The loop has no
     * attempt limit; it ends only on status 0 or on a failed send, and every ending except status
     * 0 posts the failure notification.
     */
    public void runAutoScan(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        Bundle bundle = (Bundle) obj;
        appComponent.postToPrimary(UiCommand.UiCommandType.UI_CREATE_PROGRESS_VER.ordinal(), null, 0, 0, 0);
        boolean succeeded = false;
        // A new DeviceCommand behaves like this one, since the class keeps no instance fields.
        if (new DeviceCommand().sendCommand(DeviceProtocol.Command.DCF_AUTO_SCAN_LIMIT.ordinal(), bundle) == 0) {
            while (true) {
                // The DCF_GET_SCAN_STATUS branch of buildCommand reads no bundle keys. Replacing
                // bundle with the reboot bundle below therefore does not change later status
                // requests.
                if (sendCommand(DeviceProtocol.Command.DCF_GET_SCAN_STATUS.ordinal(), bundle) != 0) {
                    Log.e("DeviceCommand", "ERROR : DCF_GET_SCAN_STATUS");
                    break;
                }
                // Byte 1 of the reply that sendCommand left in the app component's buffer holds
                // the scan status.
                byte status = appComponent.getBuffer().getData()[1];
                if (status == 0) {
                    Log.d("DeviceCommand", "TRACE : getScanStatus ret==0");
                    appComponent.postToPrimary(UiCommand.UiCommandType.UI_CMD_SYS_INIT.ordinal(), null, 0, 0, 0);
                    succeeded = true;
                    break;
                }
                if (status == 2) {
                    Log.d("DeviceCommand", "TRACE : getScanStatus ret==2");
                    bundle = new Bundle();
                    bundle.putInt("type", 1);
                    if (sendCommand(DeviceProtocol.Command.DCF_DEVICE_REBOOT.ordinal(), bundle) != 0) {
                        Log.e("DeviceCommand", "ERROR : DCF_DEVICE_REBOOT");
                        break;
                    }
                    ThreadUtil.sleep(6000L);
                }
                ThreadUtil.sleep(1000L);
            }
        } else {
            Log.e("DeviceCommand", "ERROR : CTRL_AUTO_SCAN");
        }
        if (!succeeded) {
            // Reached when the scan could not be started, a status or reboot command failed, or
            // the loop broke before seeing status 0.
            Bundle bundle2 = new Bundle();
            bundle2.putString("content", "Auto Scan Failed.");
            bundle2.putString("title", context.getResources().getString(StringIds.notificationTitle));
            bundle2.putInt("type", 1);
            appComponent.postToPrimary(UiCommand.UiCommandType.UI_CREATE_NOTIFICATION_DIALOG.ordinal(), bundle2, 0, 0, 100);
        }
    }

    /**
     * Follows the same status loop and failure handling as runAutoScan. The only difference is
     * that the scan is started with DCF_AUTO_SCAN_LIMIT_DCF3, whose packet comes from
     * buildPacket65.
     */
    public void runAutoScanDcf3(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        Bundle bundle = (Bundle) obj;
        appComponent.postToPrimary(UiCommand.UiCommandType.UI_CREATE_PROGRESS_VER.ordinal(), null, 0, 0, 0);
        boolean succeeded = false;
        if (new DeviceCommand().sendCommand(DeviceProtocol.Command.DCF_AUTO_SCAN_LIMIT_DCF3.ordinal(), bundle) == 0) {
            while (true) {
                if (sendCommand(DeviceProtocol.Command.DCF_GET_SCAN_STATUS.ordinal(), bundle) != 0) {
                    Log.e("DeviceCommand", "ERROR : DCF_GET_SCAN_STATUS");
                    break;
                }
                // As in runAutoScan, the status is byte 1 of the reply left in the app component's
                // buffer by the status request.
                byte status = appComponent.getBuffer().getData()[1];
                if (status == 0) {
                    Log.d("DeviceCommand", "TRACE : getScanStatus ret==0");
                    appComponent.postToPrimary(UiCommand.UiCommandType.UI_CMD_SYS_INIT.ordinal(), null, 0, 0, 0);
                    succeeded = true;
                    break;
                }
                if (status == 2) {
                    Log.d("DeviceCommand", "TRACE : getScanStatus ret==2");
                    bundle = new Bundle();
                    bundle.putInt("type", 1);
                    if (sendCommand(DeviceProtocol.Command.DCF_DEVICE_REBOOT.ordinal(), bundle) != 0) {
                        Log.e("DeviceCommand", "ERROR : DCF_DEVICE_REBOOT");
                        break;
                    }
                    ThreadUtil.sleep(6000L);
                }
                ThreadUtil.sleep(1000L);
            }
        } else {
            Log.e("DeviceCommand", "ERROR : CTRL_AUTO_SCAN");
        }
        if (!succeeded) {
            // Reached on any exit from the loop other than status 0, or when the scan start
            // failed.
            Bundle bundle2 = new Bundle();
            bundle2.putString("content", "Auto Scan Failed.");
            bundle2.putString("title", context.getResources().getString(StringIds.notificationTitle));
            bundle2.putInt("type", 1);
            appComponent.postToPrimary(UiCommand.UiCommandType.UI_CREATE_NOTIFICATION_DIALOG.ordinal(), bundle2, 0, 0, 100);
        }
    }

    /**
     * Sends DCF_SET_AMP, then records the state in the registry. sw_select 4 means the master
     * amplifier and any other value is a port number; the boolean toggle becomes 1 or 0. For
     * example, select 2 with toggle true calls setPortAmp(2, 1). No UI refresh is posted here.
     */
    public void setAmplifier(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        Bundle bundle = (Bundle) obj;
        sendCommand(DeviceProtocol.Command.DCF_SET_AMP.ordinal(), obj);
        int i = bundle.getInt("sw_select");
        boolean toggle = bundle.getBoolean("sw_toggle");
        if (toggle) {
            if (i == 4) {
                appComponent.getRegistry().setMasterAmp(1);
            } else {
                appComponent.getRegistry().setPortAmp(i, 1);
            }
        } else if (i == 4) {
            appComponent.getRegistry().setMasterAmp(0);
        } else {
            appComponent.getRegistry().setPortAmp(i, 0);
        }
    }

    /**
     * The int sw_toggle is stored in the registry as it came from the bundle, after the send and
     * whatever its result. A refresh is posted afterwards.
     */
    public void setAntPower(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        Bundle bundle = (Bundle) obj;
        sendCommand(DeviceProtocol.Command.DCF_SET_ANTPOWER.ordinal(), obj);
        int i = bundle.getInt("sw_select");
        int toggle = bundle.getInt("sw_toggle");
        appComponent.getRegistry().setPortAntenna(i, toggle);
        appComponent.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_ALL.ordinal(), null, 0, 0, 0);
    }

    /**
     * Sends MONITOR_INPUT_CHANNEL_POWER_SET and stores the boolean as 1 or 0 in the registry's
     * monitor flag.
     */
    public void setMonitorChannelPower(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        Bundle bundle = (Bundle) obj;
        sendCommand(DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_SET.ordinal(), obj);
        if (bundle.getBoolean("sw_toggle")) {
            appComponent.getRegistry().setMonitor(1);
        } else {
            appComponent.getRegistry().setMonitor(0);
        }
    }

    /**
     * Same registry update as setMonitorChannelPower, but the device gets the DCF3 packet built by
     * setBooleanFlagPacket.
     */
    public void setMonitorChannelPowerDcf3(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        Bundle bundle = (Bundle) obj;
        sendCommand(DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_SET_DCF3.ordinal(), obj);
        if (bundle.getBoolean("sw_toggle")) {
            appComponent.getRegistry().setMonitor(1);
        } else {
            appComponent.getRegistry().setMonitor(0);
        }
    }

    /**
     * Only sends DCF_UNTUNE for the bundle's index. Unlike untuneChannel, it leaves the registry
     * and the UI untouched.
     */
    public void untuneRequest(Context context, Object obj) {
        DcfApplication.getInstance().getAppComponent();
        Bundle bundle = (Bundle) obj;
        sendCommand(DeviceProtocol.Command.DCF_UNTUNE.ordinal(), bundle);
    }

    /**
     * Shows a progress dialog and sends the DefaultSetting bytes. On failure it posts a
     * notification built from the defaultSettingFailed string and returns, and the close-dialog
     * post is never made. On success it posts UI_CLOSE_DIALOG with a last argument of 1000.
     */
    public void setDefaultSetting(Context context, Object obj) {
        TransmissionHub appComponent = DcfApplication.getInstance().getAppComponent();
        Bundle bundle = (Bundle) obj;
        appComponent.postToPrimary(UiCommand.UiCommandType.UI_CREATE_PROGRESS_VER.ordinal(), null, 0, 0, 0);
        if (sendCommand(DeviceProtocol.Command.DCF_SET_DEFAULT_SETTING.ordinal(), bundle) != 0) {
            Log.e("DeviceCommand", "ERROR : DCF_SET_DEFAULT_SETTING");
            Log.e("DeviceCommand", "ERROR : DCF_SET_DEFAULT_SETTING");
            Bundle bundle2 = new Bundle();
            bundle2.putString("content", context.getResources().getString(StringIds.defaultSettingFailed));
            bundle2.putString("title", context.getResources().getString(StringIds.notificationTitle));
            bundle2.putInt("type", 1);
            appComponent.postToPrimary(UiCommand.UiCommandType.UI_CREATE_NOTIFICATION_DIALOG.ordinal(), bundle2, 0, 0, 100);
            return;
        }
        appComponent.postToPrimary(UiCommand.UiCommandType.UI_CLOSE_DIALOG.ordinal(), null, 0, 0, 1000);
    }
}
