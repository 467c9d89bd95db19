/*
 * Loads a configuration file chosen by URI on the background thread of an AsyncTask and pushes it
 * to the device. onPreExecute raises inLoadTask. doInBackground calls loadFile, which untunes
 * every current channel and then reads the file three times: once to check the filter record, once
 * to apply the country record through syncCountry and syncTable, and once to rebuild the registry
 * before syncAllConfig sends it all back. Each device reply lands in the app component's shared
 * buffer, and the apply and sync methods read that buffer right after the matching command, so the
 * order of calls matters. onPostExecute then clears inLoadTask and reports loadSucceeded to the
 * callback.
 */
package app.config;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import app.device.sync.DeviceCommand;
import app.device.sync.DeviceProtocol;
import app.channel.ChannelRange;
import app.channel.ui.UiCommand;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;
import app.util.ThreadUtil;

import com.project.franklin.dcf_new_generation.DcfApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Task for loading configuration files
 */
public class LoadConfigTask extends AsyncTask<Uri, Void, Void> {

    /**
     * Used by loadFile for the content resolver and for every dialog string, so it must be set
     * before the task executes.
     */
    private Context context;
    /**
     * True from onPreExecute until handlePostExecute; handleCancelled leaves it unchanged.
     */
    private boolean inLoadTask = false;
    /**
     * Set to true only at the very end of a fully successful loadFile; every early return leaves
     * it false, so handlePostExecute reports failure.
     */
    private boolean loadSucceeded = false;
    /**
     * Receives onSuccess("false") or onFailure("Error") from handlePostExecute on the UI thread.
     */
    private ResultCallback callback;

    public LoadConfigTask(Context context, ResultCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Send the loaded configuration to the DCF device
     */
    public int syncAllConfig(Context context, Bundle data){

        // Every value comes from the registry that loadFile has just rebuilt; context is only
        // forwarded to applyFirmwareVersion. Each sendCommand returns 0 on success, and the first
        // non-zero code (outside the satellite block) is returned unchanged, so no later setting
        // is sent.
        TransmissionHub component = DcfApplication.getInstance().getAppComponent();
        DeviceCommand dcfCmdDispatcher = new DeviceCommand();
        int ret = 0;

        int i = 0;
        // i is declared outside the loop so the log after it can report how many channel entries
        // were sent. With flag 8 each entry goes as a multi-channel add that also carries its
        // channel count; without it, each goes as a single in/out frequency pair.
        for (i = 0; i < component.getRegistry().getChannelTotal(); i++) {

            if(component.getSessionTracker().hasFlag(8)){
                Bundle parameters = new Bundle();
                parameters.putInt("channel_in", component.getRegistry().getChannelIn(i));
                // The outgoing channel is taken from getChannelStart, which is the value loadFile
                // stored as the output channel of the record.
                parameters.putInt("channel_out", component.getRegistry().getChannelStart(i));
                parameters.putInt("port", component.getRegistry().getChannelPortIndex(i));
                parameters.putInt("index", i);
                parameters.putInt("type", 3);
                parameters.putInt("channel_num", component.getRegistry().getChannelCount(i));

                ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_MULTI_CH_ADD.ordinal(), parameters);

                if (ret != 0) {
                    return ret;
                }

            }else{

                Bundle parameters = new Bundle();
                parameters.putInt("channel_in", component.getRegistry().getChannelIn(i));
                parameters.putInt("channel_out", component.getRegistry().getChannelStart(i));
                parameters.putInt("port", component.getRegistry().getChannelPortIndex(i));
                parameters.putInt("index", i);
                parameters.putInt("type", 3);

                ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_IO_FREQ.ordinal(), parameters);

                if (ret != 0) {
                    return ret;
                }
            }
        }

        // The remainder is counted against 32; with 5 channels sent the log reads "Ch used 5,
        // remain Ch 27".
        Log.d("LoadConfigTask", "Ch used " + i + ", remain Ch " + (32-i));

        Bundle parameters2 = new Bundle();
        // Slope and power level both travel under the key sk_progress, as separate commands.
        parameters2.putInt("sk_progress", component.getRegistry().getSlope());
        ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_SLOPE.ordinal(), parameters2);

        if (ret != 0) {
            return ret;
        }

        parameters2 = new Bundle();
        parameters2.putInt("sk_progress", component.getRegistry().getPowerLevel());

        ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_CH_POWER_LEVEL.ordinal(), parameters2);

        if (ret != 0) {
            return ret;
        }

        // Amp selector 4 is switched on here before the per-port settings when the master amp is
        // 1, and it is set again after the port loop.
        if (component.getRegistry().getMasterAmp() == 1) {
            parameters2 = new Bundle();
            parameters2.putBoolean("sw_toggle", true);
            parameters2.putInt("sw_select", 4);

            ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_AMP.ordinal(), parameters2);

            if (ret != 0) {
                return ret;
            }
        }

        // Ports 0 to 3 each get an explicit amp command, on when the registry value is 1 and off
        // for any other value, so a port never keeps a device-side state the file did not set.
        for (i = 0; i < 4; i++) {
            if(component.getRegistry().getPortAmp(i) == 1){

                parameters2 = new Bundle();
                parameters2.putBoolean("sw_toggle", true);
                parameters2.putInt("sw_select", i);

                ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_AMP.ordinal(), parameters2);

                if (ret != 0) {
                    return ret;
                }
            }else{

                parameters2 = new Bundle();
                parameters2.putBoolean("sw_toggle", false);
                parameters2.putInt("sw_select", i);

                ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_AMP.ordinal(), parameters2);

                if (ret != 0) {
                    return ret;
                }
            }

            // The antenna value is sent as an int under the same sw_toggle key that the amp
            // commands fill with a boolean.
            int ant_power = component.getRegistry().getPortAntenna(i);

            if(ant_power != 0 || ant_power == 0){
                parameters2 = new Bundle();
                parameters2.putInt("sw_toggle", ant_power);
                parameters2.putInt("sw_select", i);

                ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_ANTPOWER.ordinal(), parameters2);

                if (ret != 0) {
                    return ret;
                }
            }

        }

        // Selector 4 gets its final state here: on for a master amp of 1, off for any other value.
        // With a master amp of 1 the on command is therefore sent twice.
        if (component.getRegistry().getMasterAmp() == 1) {
            parameters2 = new Bundle();
            parameters2.putBoolean("sw_toggle", true);
            parameters2.putInt("sw_select", 4);

            ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_AMP.ordinal(), parameters2);

            if (ret != 0) {
                return ret;
            }
        } else {
            parameters2 = new Bundle();
            parameters2.putBoolean("sw_toggle", false);
            parameters2.putInt("sw_select", 4);

            ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_AMP.ordinal(), parameters2);

            if (ret != 0) {
                return ret;
            }
        }

        // The gain and polarization sends in this block do not feed ret, so a non-zero reply from
        // them does not stop the sequence.
        if (component.getSessionTracker().hasFlag(128)) {
            int sat_value = component.getRegistry().getSatGain();
            // A gain outside 25..45 is not sent; the polarization, monitor and version steps
            // still run.
            if (sat_value >= 25 && sat_value <= 45) {
                parameters2 = new Bundle();
                parameters2.putInt("sk_progress", sat_value);
                Log.d("LoadConfigTask", "HidB: Gain="+sat_value);
                dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_SAT_GAIN.ordinal(), parameters2);
                // Writes back the value that was just read, so the registry holds exactly the gain
                // that was sent.
                component.getRegistry().setSatGain(sat_value);
            }

            // The index is sent without a range check here; loadFile has already clamped it to
            // 0..5 when it parsed record 64.
            int sat_polarization_idx = component.getRegistry().getSatPolarization();
            parameters2 = new Bundle();
            parameters2.putInt("sp_select", sat_polarization_idx);

            dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_SAT_POLARIZATION.ordinal(), parameters2);
            component.getRegistry().setSatPolarization(sat_polarization_idx);
        }

        // Flags 512 and 8192 both send the same monitor command, so with both set it goes out
        // twice; flag 32768 uses a separate variant of the command.
        if (component.getSessionTracker().hasFlag(512)) {

            parameters2 = new Bundle();
            parameters2.putInt("sk_progress", component.getRegistry().getThreshold());

            ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_INPUT_THRESHOLD.ordinal(), parameters2);

            if (ret != 0) {
                return ret;
            }

            parameters2 = new Bundle();
            // A monitor value of 0 means off, and any other value means on; the blocks below
            // follow the same rule.
            if (component.getRegistry().getMonitor() == 0)
            {
                parameters2.putBoolean("sw_toggle", false);
            }
            else
            {
                parameters2.putBoolean("sw_toggle", true);
            }
            ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_SET.ordinal(), parameters2);
            if (ret != 0) {
                return ret;
            }
        }


        if (component.getSessionTracker().hasFlag(8192)) {

            parameters2 = new Bundle();
            if (component.getRegistry().getMonitor() == 0)
            {
                parameters2.putBoolean("sw_toggle", false);
            }
            else
            {
                parameters2.putBoolean("sw_toggle", true);
            }
            ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_SET.ordinal(), parameters2);
            if (ret != 0) {
                return ret;
            }
        }

        //for DCF 3
        if (component.getSessionTracker().hasFlag(32768)) {
            parameters2 = new Bundle();
            if (component.getRegistry().getMonitor() == 0) {
                parameters2.putBoolean("sw_toggle", false);
            } else {
                parameters2.putBoolean("sw_toggle", true);
            }
            ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.MONITOR_INPUT_CHANNEL_POWER_SET_DCF3.ordinal(), parameters2);
            if (ret != 0) {
                return ret;
            }
        }

        Log.d("LoadConfigTask", "P> DCF_GET_VERSION from configurationInitSyncAll");
        // The version request reuses whichever bundle parameters2 holds at this point. Its reply
        // must sit in the shared buffer when applyFirmwareVersion runs next.
        ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_GET_VERSION.ordinal(), parameters2);
        if(ret != 0)
        {
            Log.e("LoadConfigTask", "DCF_GET_VERSION Error!! in configurationInitSyncAll");
            return ret;
        }

        // The firmware check's result becomes this method's result, so a version reported as
        // unusable shows up here as code 3.
        return applyFirmwareVersion(context);
    }


    /**
     * Create a dialog to show information to users
     */
    public void showDialog(String title, String message, int type, int thread) {
        // All callers in this file pass type 1 and 500 as the thread argument. The request is
        // posted through postToPrimary, so the dialog is built wherever the primary handler runs,
        // not on the calling background thread.
        TransmissionHub component = DcfApplication.getInstance().getAppComponent();

        Bundle extra = new Bundle();
        extra.putString("content", message);
        extra.putString("title", title);
        extra.putInt("type", type);

        component.postToPrimary(UiCommand.UiCommandType.UI_CREATE_NOTIFICATION_DIALOG.ordinal(), extra, 0, 0, thread);
    }


    /**
     * Select the given country on the DCF device and sync its table
     */
    public int syncCountry(Context context, Bundle data){
        // data must hold country_name: if it is missing, the equals call below throws a
        // NullPointerException. loadFile always supplies it.
        TransmissionHub component = DcfApplication.getInstance().getAppComponent();

        int ret;

        String country_name = data.getString("country_name");
        Log.d("LoadConfigTask", "P> country_name ="+country_name);

        boolean country_changed = false;
        // The current country is looked up by the index stored in ChannelRange, so it compares
        // against what the table last recorded as the active region.
        int country_idx = ChannelRange.getRegion();
        String current_country_name = component.getChannelTable().getCountryName(country_idx);
        Log.d("LoadConfigTask", "P> Current Country ="+current_country_name);


        // An unchanged country skips only the set-country command. The wait, the table clear and
        // the table re-read still run.
        if(country_name.equals(current_country_name)){
            Log.d("LoadConfigTask", "P> Country do not be changed. Skip set country.");
        }else{
            country_changed = true;
        }

        DeviceCommand dcfCmdDispatcher = new DeviceCommand();
        // The first exact match wins; the loop body ends in a return, so any later duplicate name
        // is never reached.
        String[] array = component.getChannelTable().getCountryNames();
        for (int i = 0; i < array.length; i++){

            if (!array[i].equals(country_name)) {
               continue;
            }

            //found country
            Log.d("LoadConfigTask", "P> configInitSyncTable [country_name, index] = [" + country_name + "," + i + "]");
            ChannelRange.setRegion(i);
            // sp_select is added to the caller's own bundle, which then goes to the set-country
            // command along with country_name.
            data.putInt("sp_select", i);

            if(country_changed == true){
                Log.d("LoadConfigTask", "P> configInitSyncTable.....1");
                ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SET_COUNTRY.ordinal(), data);
                if(ret != 0)
                {
                    return ret;
                }
            }

            Log.d("LoadConfigTask", "P> configInitSyncTable.....2");
            // This ThreadUtil.sleep(6000L) call sits between the country command and the table
            // read, and it runs even when no country command was sent.
            ThreadUtil.sleep(6000L);
            Log.d("LoadConfigTask", "P> configInitSyncTable.....3");
            // The table is cleared so that syncTable's placeholder entries start from an empty
            // list rather than being appended to the old ones.
            component.getChannelTable().clearTable();
            ret = syncTable(context, null);
            return ret;

        }

        // country not in the table
        return 4;
    }
    /**
     * Called only from doInBackground, so it runs off the UI thread, and it reads only uris[0]. It
     * returns null on every path: the outcome is carried by loadSucceeded and by the dialogs it
     * posts. Each of the three passes reopens the file from the start.
     */
    protected Void loadFile(Uri... uris) {

        TransmissionHub component = DcfApplication.getInstance().getAppComponent();

        // The progress UI is requested before any device work, and it stays requested through
        // every exit path below.
        component.postToPrimary(UiCommand.UiCommandType.UI_CREATE_PROGRESS_VER.ordinal(), null, 0, 0, 0);

        Uri uri = uris[0];
        Log.d("P> Tag doInBackground", String.valueOf(Thread.currentThread().getId()));

        int ret = 0;
        DeviceCommand dcfCmdDispatcher = new DeviceCommand();

        int channelSize = component.getRegistry().getChannelTotal();
        Log.d("LoadConfigTask", "Current Ch size =" + channelSize);


        // Untuning runs from the highest index down to 0. Any failure returns before the file is
        // opened, without a dialog, and loadSucceeded stays false.
        for(int i=channelSize-1; i>=0; i--)
        {
            Bundle parameters = new Bundle();
            parameters.putInt("index", i);

            Log.d("LoadConfigTask", "UNTUNE ["+i+"]");
            ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_UNTUNE.ordinal(), parameters);
            if (ret != 0) {
                Log.e("LoadConfigTask", "!! UNTUNE ["+i+"] return FAIL !!");
                return null;
            }
        }

        ContentResolver cr = context.getContentResolver();
        InputStream inputStream = null;

        try {
            // The file is one header byte followed by 9-byte records. read(buffRecord) may return
            // fewer than 9 bytes, and the bytes it did not fill keep their values from the
            // previous record.
            byte[] buff = new byte[1];
            byte[] buffRecord = new byte[9];
            int len = 0;
            boolean bDetectFilter = false;
            inputStream = cr.openInputStream(uri);
            // The first byte must equal 86. If it does not, every pass skips parsing; the first
            // pass then finds no filter record and reports a filter error.
            int code = 86;

            // Check filter
            len = inputStream.read(buff);
            Log.e("LoadConfigTask", "buffType[0] = " + buff[0] + ", len = " + len);

            Log.e("LoadConfigTask", "FILE_CONFIGURATION_MANAGER = " + code);
            // For an empty file read returns -1 and buff[0] stays 0, so the header comparison
            // already fails.
            if ((buff[0] == (byte)(code)) && len > 0) {
                do {
                    len = inputStream.read(buffRecord);
                    for (int i = 0; i < len; i++) {
                    }
                    if (buffRecord[0] == 55) {
                        Log.e("LoadConfigTask", "load configuration : set filter");
                        bDetectFilter = true;
                        // Bytes 2 to 6 hold five filter settings, masked to 0..255 before
                        // checkFilters compares them.
                        int fmFilter = (buffRecord[2] & 0xff);
                        int input1Filter = (buffRecord[3] & 0xff);
                        int input2Filter = (buffRecord[4] & 0xff);
                        int input3Filter = (buffRecord[5] & 0xff);
                        int input4Filter = (buffRecord[6] & 0xff);

                        // A non-zero result shows the filter error dialog and ends the load before
                        // any country or channel change is made.
                        ret = component.getRegistry().checkFilters(fmFilter, input1Filter, input2Filter, input3Filter, input4Filter);
                        if (ret != 0) {

                            Log.e("LoadConfigTask", "ERROR configurationInitSyncTable checkFilterSetting1");
                            String title = this.context.getResources().getString(StringIds.errorTitle);
                            String message = this.context.getResources().getString(StringIds.filterErrorMessage);
                            showDialog(title,message,1, 500);
                            inputStream.close();

                            return null;
                        }
                        // Only the first filter record is checked.
                        break;
                    }

                } while (len > 0);
            }
            inputStream.close();

            // Reaching here without a filter record means the header did not match or no record 55
            // was found. Both cases get the same filter error.
            if(!bDetectFilter)
            {
                Log.e("LoadConfigTask", "ERROR configurationInitSyncTable checkFilterSetting2");
                String title = this.context.getResources().getString(StringIds.errorTitle);
                String message = this.context.getResources().getString(StringIds.filterErrorMessage);
                showDialog(title,message,1, 500);
                loadSucceeded = false;
                return null;
            }




            // Set by either later pass once the header matches. Otherwise a file-error dialog
            // follows.
            boolean bIsFileSync = false;

            inputStream = cr.openInputStream(uri);
            // Check country
            len = inputStream.read(buff);
            if ((buff[0] == (byte)(code)) && len > 0) {
                do {
                    len = inputStream.read(buffRecord);
                    // At the end of the file the buffer still holds the last record.
                    if (len <= 0) {
                        break;
                    }
                    // In a record 33, bytes 2 to 4 are the three-character country name, decoded
                    // as UTF-8. Every such record is synced in turn, and the first failure stops
                    // the scan.
                    if(buffRecord[0] == 33)
                    {
                        byte[] country_name = new byte[3];
                        System.arraycopy(buffRecord, 2, country_name, 0, 3);
                        String str = new String(country_name, StandardCharsets.UTF_8);

                        Log.d("LoadConfigTask", "country_name = " + str);

                        Log.d("LoadConfigTask", "P> load Country 0x21 [str] = "+str);

                        Bundle data = new Bundle();
                        data.putString("country_name", str);
                        ret = syncCountry(context,data);

                        if(ret != 0) {
                            Log.e("LoadConfigTask", "ERROR configurationInitSyncTable");
                            String title = this.context.getResources().getString(StringIds.errorTitle);
                            String message = this.context.getResources().getString(StringIds.syncErrorMessage);
                            // 4 is syncCountry's code for a name missing from the device table, so
                            // it gets the more specific message.
                            if(ret == 4){
                                message = this.context.getResources().getString(StringIds.countryUnsupportedMessage);
                            }
                            showDialog(title,message,1, 500);
                            break;
                        }
                    }

                } while (len > 0);
                bIsFileSync = true;
            }

            inputStream.close();

            // ret is still 0 from the untune and filter steps unless a country sync failed, and
            // that failure already showed its dialog.
            if(ret != 0)
            {
                return null;
            }

            inputStream = cr.openInputStream(uri);
            // Decode packets
            len = inputStream.read(buff);
            if (buff[0] == (byte)(code) && len > 0) {

                //clear channel before add channel
                component.getRegistry().clearChannels();

                DeviceCommand versionDispatcher = new DeviceCommand();
                Bundle parameters = new Bundle();
                // The version query and applyFirmwareVersion run before any record is parsed. That
                // way session flags such as 8, 128 and 512 reflect the device when the cases below
                // test them. Their return codes are ignored here; syncAllConfig repeats the check.
                versionDispatcher.sendCommand(DeviceProtocol.Command.DCF_GET_VERSION.ordinal(), parameters);

                applyFirmwareVersion(context);

                do
                {

                    len = inputStream.read(buffRecord);
                    // At the end of the file the buffer still holds the last record.
                    if (len <= 0) {
                        break;
                    }

                    switch(buffRecord[0])
                    {
                        case 23:
                            // index 0xFF carries the port, slope and level settings
                            if(buffRecord[1]==-1)
                            {
                                for(int ant=0; ant < 4; ant++)
                                {
                                    // Antenna bit 0x80 >> ant sets port ant. Amp bits map in
                                    // reverse: with byte 4 = 0x88, bit 0x80 turns on port 3's amp
                                    // and bit 0x08 (0x80 >> 4) turns on the master amp. Clear bits
                                    // leave the registry value untouched.
                                    if( (buffRecord[6] & (0x80 >> ant)) != 0)
                                    {
                                        Log.d("LoadConfigTask", "setPort_ant("+ant+")");
                                        component.getRegistry().setPortAntenna(ant, 1);
                                    }

                                    if( (buffRecord[4] & (0x80 >> ant)) != 0)
                                    {
                                        int id = 3 - ant;
                                        Log.d("LoadConfigTask", "setPort_amp("+id+")");
                                        component.getRegistry().setPortAmp(id, 1);
                                    }
                                }

                                if( (buffRecord[4] & (0x80 >> 4)) != 0)
                                {
                                    component.getRegistry().setMasterAmp(1);
                                }

                                Log.d("LoadConfigTask", "P> load Other 0x17 0xFF [level,slope,Port_amp,Port_ant] = ["+buffRecord[2]+","+
                                        buffRecord[3]+","+buffRecord[4]+","+buffRecord[6]+"]");

                                component.getRegistry().setSlope(buffRecord[3] & 0xFF);
                                component.getRegistry().setPowerLevel(buffRecord[2] & 0xFF);

                            }
                            else if(buffRecord[2]!=-1)
                            {
                                if (component.getSessionTracker().hasFlag(8)) {


                                    component.getRegistry().addChannels( (buffRecord[4] & 0xFF), (buffRecord[2] & 0xFF), (buffRecord[3] & 0xFF), (buffRecord[5] & 0xFF) );

                                }else{

                                    Log.d("LoadConfigTask", "P> load Channel 0x17 [i,ch_in,ch_out,l_port] = ["+buffRecord[1]+","+buffRecord[2]+","+
                                            buffRecord[3]+","+buffRecord[4]+"]");

                                    component.getRegistry().addChannel( (buffRecord[4] & 0xFF), (buffRecord[2] & 0xFF), (buffRecord[3] & 0xFF) );

                                }
                            }

                            break;

                        // Filters were validated in the first pass, so here the record is only
                        // logged.
                        case 55:
                            Log.e("LoadConfigTask", "load configuration : set filter");
                            break;

                        case 64:
                            Log.e("LoadConfigTask", "load configuration : sat settings");

                            if (component.getSessionTracker().hasFlag(128)) {
                                // The gain is stored unchecked; syncAllConfig later sends it only
                                // if it lies in 25..45.
                                int gain = buffRecord[1] & 0xFF;
                                component.getRegistry().setSatGain(gain);
                                int polarizationIdx = buffRecord[2] & 0xff;
                                Log.d("LoadConfigTask", "P> 0x40, polarizationIdx :"+polarizationIdx);
                                // After masking the index cannot be negative, so only values above
                                // 5 change: 9 becomes 5.
                                if(polarizationIdx<0 || polarizationIdx>5){
                                    Log.d("LoadConfigTask", "P> load config 0x40 polarization = "+polarizationIdx);
                                    Log.d("LoadConfigTask", "P> !! Incorrect polarizationIdx, fix to 5");
                                    polarizationIdx=5;
                                }
                                component.getRegistry().setSatPolarization( polarizationIdx );
                            }
                            break;

                        case 60:

                            if (component.getSessionTracker().hasFlag(64)) {
                                Log.e("LoadConfigTask", "Antenna setting");

                                // Bytes 1 to 4 set the antenna power of ports 0 to 3. This
                                // overwrites what record 23's bits set, so the later record in the
                                // file decides.
                                for(int i=1; i<=4; i++) {
                                    int ant_power = buffRecord[i] & 0xFF;
                                    component.getRegistry().setPortAntenna(i-1, ant_power);
                                }
                            }
                            break;


                        case 61:
                            // Flags 512 and 8192 store the same two fields, byte 1 as threshold
                            // and byte 2 as monitor. Any tag with no case is skipped.
                            if (component.getSessionTracker().hasFlag(512)) {

                                Log.d("LoadConfigTask", "P> load threshold 0x3D [threshold, monitor] = ["+buffRecord[1]+","+buffRecord[2]+"]");

                                int inputthreshold = buffRecord[1] & 0xFF;
                                int monitor = buffRecord[2] & 0xFF;
                                component.getRegistry().setThreshold(inputthreshold);
                                component.getRegistry().setMonitor(monitor);

                            }
                            if (component.getSessionTracker().hasFlag(8192)) {

                                Log.d("LoadConfigTask", "P> load Setting 0x3D [threshold, monitor] = ["+buffRecord[1]+","+buffRecord[2]+"]");


                                int inputthreshold = buffRecord[1] & 0xFF;
                                int monitor = buffRecord[2] & 0xFF;
                                component.getRegistry().setThreshold(inputthreshold);
                                component.getRegistry().setMonitor(monitor);

                            }


                            break;
                        // 0x43 carries only the monitor flag
                        case 67:
                            if (component.getSessionTracker().hasFlag(32768)) {
                                int monitor = buffRecord[1] & 0xFF;
                                component.getRegistry().setMonitor(monitor);
                            }
                            break;
                    }
                }while(len>0);



                inputStream.close();
                // The stream is closed before the long device sync. A failure here shows the sync
                // error dialog and leads to the return just below.
                ret = syncAllConfig(context,null);
                if(ret != 0)
                {
                    Log.e("LoadConfigTask", "ERROR configurationInitSyncAll");
                    String title = this.context.getResources().getString(StringIds.errorTitle);
                    String message = this.context.getResources().getString(StringIds.syncErrorMessage);
                    showDialog(title,message,1, 500);
                }

                bIsFileSync = true;
            }

            if(ret != 0) {
                return null;
            }

            if(!bIsFileSync)
            {
                Log.e("LoadConfigTask", "ERROR configSettingVerification");
                String title = this.context.getResources().getString(StringIds.errorTitle);
                String message = this.context.getResources().getString(StringIds.fileErrorMessage);
                showDialog(title,message,1, 500);

                return null;
            }

        } catch (FileNotFoundException e) {
            // openInputStream in any of the three passes can throw this, so the load can stop
            // after the country has already been changed.
            e.printStackTrace();

            String title = this.context.getResources().getString(StringIds.errorTitle);
            String message = this.context.getResources().getString(StringIds.fileNotFoundMessage);
            showDialog(title,message,1, 500);

            return null;
        } catch (IOException e) {
            e.printStackTrace();

            String title = this.context.getResources().getString(StringIds.errorTitle);
            String message = this.context.getResources().getString(StringIds.fileErrorMessage);
            showDialog(title,message,1, 500);

            return null;
        }
        finally {
            // This closes whichever stream was opened last if an exception or early return skipped
            // its explicit close.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.d("LoadConfigTask", "P> Create notify for load file successfully.");

        String title = this.context.getResources().getString(StringIds.loadSuccessTitle);
        String message = this.context.getResources().getString(StringIds.loadSuccessMessage);
        // Event flag 131072 is added only on full success, just before loadSucceeded is set.
        component.getEventTracker().addFlag(131072);
        loadSucceeded = true;

        return null;
    }
    /**
     * Lets callers tell whether a load is running between onPreExecute and onPostExecute.
     */
    public boolean isInLoadTask(){
        return this.inLoadTask;
    }

    /**
     * AsyncTask runs this on the UI thread before doInBackground, so inLoadTask is already true
     * when the background work starts.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d("P> Tag onPreExecute", String.valueOf(Thread.currentThread().getId()));
        inLoadTask = true;
        Log.d("LoadConfigTask", "P> Task Pre isInLoadTask="+inLoadTask);
    }

    /**
     * Called from onCancelled(Void). It leaves inLoadTask and the callback untouched.
     */
    protected void handleCancelled(Void aVoid) {
        super.onCancelled();
        Log.d("P> Tag onCancelled", String.valueOf(Thread.currentThread().getId()));
    }

    /**
     * Runs on the UI thread after doInBackground returns. This is the only place the callback is
     * invoked.
     */
    protected void handlePostExecute(Void o) {
        super.onPostExecute(o);
        Log.d("P> Tag onPostExecute", String.valueOf(Thread.currentThread().getId()));
        inLoadTask = false;
        Log.d("LoadConfigTask", "P> Task Post isInLoadTask="+inLoadTask);
        Log.d("LoadConfigTask", "P> Task Post isLoadFileSuccess="+loadSucceeded);
        if(loadSucceeded){
            callback.onSuccess("false");
        }else{
            callback.onFailure("Error");
        }

    }

    @Override
    protected Void doInBackground(Uri... uris) {
        return loadFile(uris);
    }

    /**
     * Update and verify model information
     */
    public int applyModelCode(){

        // Reads the reply now in the shared buffer; in applyFirmwareVersion that is the reply to
        // the customer-code command. Bytes 1 and 2 are masked to 0..255. The labels are stored
        // even when isCompatible rejects the pair and 5 is returned.
        TransmissionHub component = DcfApplication.getInstance().getAppComponent();

        byte[] buff = component.getBuffer().getBytes();
        Integer code = buff[1] & (0xFF);
        Integer supported = buff[2] & (0xFF);

        int ret = 0;
        if(!component.getMcuProtocol().isCompatible(code, supported)){
            ret = 5;
        }

        component.getRegistry().setLabelOne(code.toString());
        component.getRegistry().setLabelThree(supported.toString());

        return ret;
    }

    /**
     * Update and verify firmware information
     */
    public int applyFirmwareVersion(Context context){

        // Expects the version reply in the shared buffer. Bytes 4 and 5 become the year and month
        // labels as unsigned values. Bytes 1 to 3 and 6 to 8 are joined as signed bytes, so 1, 4,
        // 10 gives "1.4.10" and a byte of 0xFF shows as -1.
        DeviceCommand dcfCmdDispatcher = new DeviceCommand();

        TransmissionHub component = DcfApplication.getInstance().getAppComponent();



        byte[] buff = component.getBuffer().getBytes();
        StringBuilder sb = new StringBuilder();
        StringBuilder sbmodel = new StringBuilder();

        Integer year = buff[4] & (0xFF);
        Integer month = buff[5] & (0xFF);

        int ret_max = component.getMcuProtocol().queryStatus(buff[1], buff[2], buff[3], buff[6], buff[7], buff[8]);

        // A result of 1 returns 3 before anything is stored. A result of 3 sets flag 8 and a
        // result of 2 sets flag 4; the model's feature flags are set beside them.
        if(ret_max==1)
        {
            return 3;
        }
        if(ret_max==3)
        {
            component.getSessionTracker().addFlag(8);
        }
        if(ret_max==2)
        {
            component.getSessionTracker().addFlag(4);
        }
        // The feature flags derived from buff[6] are added whatever queryStatus returned, except
        // when the early return above applies.
        component.getSessionTracker().addFlag(component.getMcuProtocol().featureFlags(buff[6]));

        // The labels are stored from the buffer before the commands below can overwrite it with
        // their own replies.
        component.getRegistry().setLabels(year.toString(), month.toString(), sb.append(buff[1]).append('.').append(buff[2]).append('.').append(buff[3]).toString(), sbmodel.append(buff[6]).append('.').append(buff[7]).append('.').append(buff[8]).toString());

        // The operands of | are evaluated left to right and none are skipped, so each command's
        // reply is in the shared buffer before the apply method after it reads that buffer; keep
        // this order. Codes are merged bitwise, so the result only tells zero from non-zero. A
        // ret_max of 2 or 3 only selects a table kind and is not merged in.
        int ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_GET_HW_VER.ordinal(), null) | applyCustomerCode();

        return dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_GET_CUSCODE.ordinal(), null) | ret | applyModelCode();
    }

    /**
     * Update and verify customer code information
     */
    public int applyCustomerCode(){

        // Reads the reply now in the shared buffer; in applyFirmwareVersion that is the reply to
        // the hardware-version command. Byte 1 is masked to 0..255 and stored as a label even when
        // isSupported rejects it and 5 is returned.
        TransmissionHub component = DcfApplication.getInstance().getAppComponent();

        byte[] buff = component.getBuffer().getBytes();
        Integer debug = buff[1] & (0xFF);

        int ret = 0;
        if(!component.getMcuProtocol().isSupported(debug)){
            ret = 5;
        }

        component.getRegistry().setLabelTwo(debug.toString());

        return ret;
    }

    /**
     * Read the country table from the DCF device
     */
    public int syncTable(Context context, Object data){

        // buff is fetched once, before any command, and then read after each command. The info
        // reply gives the entry count in byte 1 and the current country name in bytes 2 to 4.
        TransmissionHub component = DcfApplication.getInstance().getAppComponent();
        DeviceCommand dcfCmdDispatcher = new DeviceCommand();

        int ret = 0;
        int cnt = 0;
        byte[] buff = component.getBuffer().getBytes();

        ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_GET_TABLE_INFO.ordinal(), null);
        if(ret != 0)
            return ret;

        cnt = buff[1] & (0xFF);
        // Counts above 75 return 2 before the table is touched. A count of 0 adds no entries and
        // goes straight to the end command.
        if(cnt > 75)
        {
            return 2;
        }

        byte[] country_name_b = new byte[3];
        for(int m = 0; m < 3; m++){
            country_name_b[m] = buff[m+2];
        }
        String str = new String(country_name_b, StandardCharsets.UTF_8);
        Log.i("LoadConfigTask", "country_name = " + str);
        String country_pn = str;

        // cnt empty placeholder entries are added first, so setTableEntry can fill them by index
        // as the replies arrive.
        for(int num=0;num<cnt;num++) {
            component.getChannelTable().addTableEntry(0, 0, "");
        }

        int errcnt = 0;
        int num = 0;
        // a mismatching reply retries the same index
        while(num<cnt)
        {
            Bundle parameters = new Bundle();
            parameters.putInt("index", num);
            ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SYNC_TABLE.ordinal(), parameters);
            if(ret != 0)
            {
                return ret;
            }

            int index = (int)buff[1] & 0xFF;
            if(index != num)
            {
                Log.e("LoadConfigTask", "DCF_EVENT_SYNC_TABLE:ERROR:index "+num+", but " + index);
                errcnt++;
                if(errcnt >= 10)
                {
                    return 2;
                }
            }
            else{


                byte[] countryNameByte = new byte[3];
                System.arraycopy(buff, 2, countryNameByte, 0, 3);
                String Str = new String(countryNameByte, StandardCharsets.UTF_8);
                // Bytes 5 to 7 form a big-endian 24-bit code: 0x01, 0x02, 0x03 gives 65536 + 512 +
                // 3 = 66051. Byte 8 is the info index.
                int country_code = ((buff[5] & 0xFF)<<16) + ((buff[6] & 0xFF)<<8) + (buff[7] & 0xFF);
                int infoIndex = (buff[8] & 0xFF);

                component.getChannelTable().setTableEntry(index, infoIndex, Str, index, country_code);
                num++;
            }
        }

        component.getChannelTable().updateTable();
        // data is forwarded as given; syncCountry passes null.
        ret = dcfCmdDispatcher.sendCommand(DeviceProtocol.Command.DCF_SYNC_TABLE_END.ordinal(), data);
        if(ret != 0)
        {
            return ret;
        }


        String[] array = component.getChannelTable().getCountryNames();
        // The region is set to the table index of the country named in the info reply. The loop
        // does not break, so with duplicate names the last match wins.
        for (int i = 0; i < array.length; i++){

            if (array[i].equals(country_pn)) {


                Log.i("LoadConfigTask", "P> updateTable [country_name, index] = [" + country_pn + "," + i + "]");
                ChannelRange.setRegion(i);
            }
        }

        return ret;
    }


    /**
     * Forwards to handleCancelled.
     */
    @Override
    protected void onCancelled(Void aVoid) {
        handleCancelled(aVoid);
    }

    /**
     * Forwards to handlePostExecute.
     */
    @Override
    protected void onPostExecute(Void o) {
        handlePostExecute(o);
    }

}
