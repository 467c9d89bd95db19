/*
 * Saves the current device settings from the app component's registry into a file at a Uri the
 * caller picks, then shows a dialog saying whether the write worked. saveByUri reads each group of
 * settings and has a DeviceProtocol instance turn it into packet bytes. It appends those bytes to
 * one buffer in a fixed order. Bits tested on the session tracker decide which optional groups are
 * included. setContext has to be called first, because opening the stream, loading the resource
 * strings and the error path all use that context.
 */
package app.config;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.channel.ChannelRange;
import app.channel.ui.UiCommand;
import app.device.sync.DeviceProtocol;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;

import com.project.franklin.dcf_new_generation.DcfApplication;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ConfigSaver {

    /**
     * Gives access to the content resolver and resources. It is null until setContext runs; in
     * that case saveByUri throws NullPointerException when it opens the stream.
     */
    private Context context;
    private boolean inProgress = false;


    /**
     * Posts a notification-dialog request to the primary handler, with content, title and type in
     * the bundle and duration as the last argument. saveByUri uses type 0 for success and type 1
     * for failure, both with 500.
     */
    public void showNotificationDialog(String title, String content, int type, int duration) {
        TransmissionHub dcfService = DcfApplication.getInstance().getAppComponent();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("title", title);
        bundle.putInt("type", type);
        dcfService.postToPrimary(
                UiCommand.UiCommandType.UI_CREATE_NOTIFICATION_DIALOG.ordinal(),
                bundle, 0, 0, duration);
    }

    public void setContext(Context context) {
        this.context = context;
    }


    public void saveByUri(Uri saveFileURI) {

        TransmissionHub app = DcfApplication.getInstance().getAppComponent();
        Log.d("ConfigManagerXI", "P> saveByUri.....0");
        int i = 0;
        OutputStream os = null;
        try {

            // Every packet goes into this one buffer, and the whole backing array is written at
            // the end. The file is therefore always 512 bytes, with any unused tail left as zeros.
            // Putting more than 512 bytes makes put throw BufferOverflowException, which passes by
            // the IOException handler.
            ByteBuffer buf = ByteBuffer.allocate(512);
            byte[] sendBuf = null;

            DeviceProtocol proto = new DeviceProtocol();

            /* Other setting 0xFF */
            buf.put((byte) 'V');
            int NI_RX_SPS = app.getRegistry()
                    .getPowerLevel();
            int NI_RX_SLOPE = app.getRegistry().getSlope();
            int PORT_AMP = 0;
            int PORT_ANT = 0;
            int PORTS_FILTER = 0;
            // Packs four ports into bit fields. Amp on port i adds 16<<i (16, 32, 64, 128) and
            // antenna on port i adds 128>>i (128, 64, 32, 16). Filter input i+1 is shifted by
            // 2*(3-i), so input 1 takes the top two bits and input 4 the bottom two. Example: amps
            // on ports 0 and 2 give 80, and filters 1,0,2,3 give 64+0+8+3=75. A filter value above
            // 3 runs into the next field.
            for (i = 0; i < 4; i++) {
                if (app.getRegistry().getPortAmp(i) == 1)
                    PORT_AMP += (16 << i);
                Log.d("ConfigManagerXI", "P> getPort_filter " + i + " : " + app.getRegistry().getFilter(i + 1));
                PORTS_FILTER += (app.getRegistry().getFilter(i + 1)) << 2 * (3 - i);
                if (app.getRegistry().getPortAntenna(i) != 0)
                    PORT_ANT += (128 >> i);
            }
            app.getChannelTable();
            // Adds the region into the low bits of the antenna field. For example, antennas on
            // ports 1 and 3 with region 2 give 64+16+2=82. A region of 16 or more overlaps port
            // 3's bit.
            PORT_ANT += ChannelRange.getRegion();
            // Master amp takes bit 3, just below the per-port amp bits, so the 80 above becomes
            // 88.
            if (app.getRegistry().getMasterAmp() == 1)
                PORT_AMP += 8;
            sendBuf = proto.syncDeviceWithKeyPacket(NI_RX_SPS, NI_RX_SLOPE, PORT_AMP, PORTS_FILTER, PORT_ANT);
            Log.d("ConfigManagerXI", "P> save Other 0x17 0xFF [level,slope,Port_amp,Port_ant] = [" + NI_RX_SPS + "," + NI_RX_SLOPE + "," + PORT_AMP + "," + PORT_ANT + "]");
            buf.put(sendBuf);

            // Session flag 128 decides whether a gain and polarization packet follows the key
            // packet. The hasChipID variable is reused for every flag test after this one.
            boolean hasChipID = app.getSessionTracker().hasFlag(128);
            if (hasChipID) {
                sendBuf = proto.monitorChannelPowerGetValuesPacket(app.getRegistry().getSatGain(), app.getRegistry().getSatPolarization(), 0, 0);
                buf.put(sendBuf);
            }

            // Writes one record per channel. When the loop ends, i equals the channel total, and
            // the padding loop starts from that value.
            for (i = 0; i < app.getRegistry().getChannelTotal(); i++) {


                int l_port = app.getRegistry().getChannelPortIndex(
                        i);
                int l_ch_in = app.getRegistry()
                        .getChannelIn(i);
                int l_ch_out = app.getRegistry().getChannelStart(
                        i);

                // Flag 8 is read again for each channel. When set it picks the extended packet,
                // which also carries the channel count.
                hasChipID = app.getSessionTracker().hasFlag(8);
                if (hasChipID) {
                    int l_num = app.getRegistry().getChannelCount(i);
                    Log.e("ConfigManagerXI", "save file: " + "l_port=" + l_port +
                            ", l_ch_in=" + l_ch_in + ", l_ch_out=" + l_ch_out + ", l_num=" + l_num);
                    sendBuf = proto.syncDeviceExtendedPacket(i, l_ch_in, l_ch_out, l_port, l_num);
                    buf.put(sendBuf);
                } else {
                    Log.e("ConfigManagerXI", "save file: " + "l_port=" + l_port +
                            ", l_ch_in=" + l_ch_in + ", l_ch_out=" + l_ch_out);
                    sendBuf = proto.syncDeviceSettingsPacket(i, l_ch_in, l_ch_out, l_port);
                    buf.put(sendBuf);
                }


            }

            // pad the remaining channel slots up to 32
            int k;
            // Placeholders always use the basic packet, even if flag 8 picked extended packets
            // above. With 5 channels this adds 27 records numbered 5 to 31; a total of 32 or more
            // adds none.
            for (k = i; k < 32; k++) {
                sendBuf = proto.syncDeviceSettingsPacket(k, 0xff, 0xff, 0x00);
                buf.put(sendBuf);
            }

            String[] c_name_array = app.getChannelTable()
                    .getCountryNames();
            app.getChannelTable();
            // The region is used as an index into the country name array. An out-of-range region
            // throws ArrayIndexOutOfBoundsException, which saveByUri does not catch.
            String c_name = c_name_array[ChannelRange.getRegion()];
            sendBuf = proto.setBluetoothNamePacket(c_name);
            Log.d("ConfigManagerXI", "P> save Country 0x21 [str] = " + c_name);
            buf.put(sendBuf);


            hasChipID = app.getSessionTracker().hasFlag(64);

            if (hasChipID) {
                sendBuf = proto.setTableEntryPaddedPacket(
                        app.getRegistry().getPortAntenna(0),
                        app.getRegistry().getPortAntenna(1),
                        app.getRegistry().getPortAntenna(2),
                        app.getRegistry().getPortAntenna(3));
                buf.put(sendBuf);

            }
            Log.e("ConfigManagerXI", "save configuration : set filter");
            // Filter 0 is the main filter; 1 to 4 are the same inputs packed above, written here
            // again as separate values.
            int filter_main = app.getRegistry().getFilter(0);
            int filter_input1 = app.getRegistry().getFilter(1);
            int filter_input2 = app.getRegistry().getFilter(2);
            int filter_input3 = app.getRegistry().getFilter(3);
            int filter_input4 = app.getRegistry().getFilter(4);
            sendBuf = proto.setFilterSettingPacket(filter_main, filter_input1, filter_input2, filter_input3, filter_input4);
            Log.d("ConfigManagerXI", "P> save PortFilter 0x37 [fm,input1,input2,input3,input4] = [" + filter_main + "," + filter_input1 + "," + filter_input2 + "," + filter_input3 + "," + filter_input4 + "]");
            buf.put(sendBuf);


            hasChipID = app.getSessionTracker().hasFlag(512);

            if (hasChipID) {
                int lv = app.getRegistry().getThreshold();
                int s_rate = app.getRegistry().getMonitor();
                sendBuf = proto.setInputThresholdValuePacket(lv, s_rate);
                Log.d("ConfigManagerXI", "P> save threshold 0x3D [threshold, monitor] = [" + lv + "," + s_rate + "]");
                buf.put(sendBuf);
            }


            // Both flag 512 and flag 8192 write the identical threshold packet, so a session with
            // both set writes it twice.
            hasChipID = app.getSessionTracker().hasFlag(8192);

            if (hasChipID) {
                int lv = app.getRegistry().getThreshold();
                int s_rate = app.getRegistry().getMonitor();
                sendBuf = proto.setInputThresholdValuePacket(lv, s_rate);
                Log.d("ConfigManagerXI", "P> save threshold 0x3D [threshold, monitor] = [" + lv + "," + s_rate + "]");
                buf.put(sendBuf);
            }
            hasChipID = app.getSessionTracker().hasFlag(32768);
            if (hasChipID) {
                int auto_disable = app.getRegistry()
                        .getMonitor();
                boolean status = false;
                // Any non-zero monitor value counts as status true.
                if (auto_disable != 0)
                    status = true;
                sendBuf = proto.setStatusFlagPacket(status);
                Log.d("ConfigManagerXI", "P> save threshold 0x43 [auto_disable] = [" + auto_disable + "]");
                buf.put(sendBuf);
            }
            // The stream is opened only after the whole buffer is built, so a failure while
            // collecting settings leaves the target file untouched.
            os = context.getContentResolver().openOutputStream(saveFileURI);
            Log.d("ConfigManagerXI", "P> saveByUri, os=" + os);
            os.write(buf.array());
            os.flush();
            String NOT_CHANNEL = context.getResources().getString(StringIds.stringIdSaveDone) + context.getResources().getString(StringIds.stringIdInfoTitle);
            showNotificationDialog(context.getResources().getString(StringIds.stringIdInfoTitle), NOT_CHANNEL, 0, 500);
        } catch (IOException e) {
            // Handles only failures to open, write or flush the stream; other exception types
            // propagate.
            Log.d("ConfigManagerXI", "P> saveByUri.....IOException");
            e.printStackTrace();
            String error = "Write " + "FileName" + " failed.";
            Log.d("ConfigManagerXI", "Error = " + error);
            showNotificationDialog(context.getResources().getString(StringIds.stringIdErrorTitle), error, 1, 500);
        } finally {
            // Closes the stream whenever it was opened, whatever the outcome; a failure to close
            // is only printed.
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }



}
