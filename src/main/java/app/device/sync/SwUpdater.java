/*
 * Installs a software image or frequency table on the device, taken either from a fixed file in
 * the public Downloads directory or from a byte array, as 64-byte transmit packets on an
 * AsyncTask. startFileUpdate or startDataUpdate clears finished and runs SwUpdateTask, which sends
 * an init command built by initFromFile or initFromData, streams 60 payload bytes per packet while
 * retrying or aborting by the reply's flags, and then sends an end command. The version text,
 * version code and sent byte count are static fields shared by readVersion, both init methods and
 * the task's progress messages. Callers wait for completion through waitUntilFinished.
 */
package app.device.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.project.franklin.dcf_new_generation.DcfApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import app.channel.ui.UiCommand;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;
import app.util.ThreadUtil;

public class SwUpdater {
    private final String tag = "UpdateSWEvent";
    private final boolean enabled = true;

    /**
     * Static, so the value last set by readVersion or either init method is seen by every
     * instance; the file-mode progress text appends it.
     */
    private static String version;
    /**
     * 24-bit value from the file header, or the data length in data mode; used as the progress
     * total in file mode.
     */
    private static int versionCode;
    private int progressType;
    private final int typeCreate = 0;
    private final int typeRefresh = 1;
    private final int typeEnd = 2;

    /**
     * Payload bytes accepted so far; static, and reset to 0 at the start of each transfer.
     */
    private static int sentBytes;
    private boolean finished;
    private SwUpdateTask task;
    /**
     * Set by the task from its first argument and used for string resources on both the background
     * and UI threads.
     */
    Context context;

    private TransmissionHub dcf;

    private void showDialog(String title, String contents, int type, int delayedMs) {
        Bundle b = new Bundle();
        b.putString("content", contents);
        b.putString("title", title);
        b.putInt("type", type); //1:error, 0: normal
        dcf.postToPrimary(UiCommand.UiCommandType.UI_CREATE_NOTIFICATION_DIALOG.ordinal(), b, 0, 0, delayedMs);
    }

    /**
     * Reads the chosen file's header: byte 0 is major, the next two minor and minor2, and file
     * bytes 3 to 5 form a big-endian 24-bit versionCode. Starting bytes 1, 2, 3 give 1.2.3, and
     * 0x01, 0x02, 0x03 at offsets 3 to 5 give 0x010203, which is 66051. Returns null for a swType
     * other than 0 or 1 or for a missing or empty file, leaving versionCode unchanged then.
     */
    public static String readVersion(int swType) { // 0: sw upgrade file, 1: frequency table file
        File file = null;
        File paths = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (swType == 0) {
            file = new File(paths, "POLAR_sw_upgrade.bin"); // open file
        } else if (swType == 1) {
            file = new File(paths, "POLAR_frequencyTable_upgrade.bin"); // open file
        }
        StringBuilder result = new StringBuilder("");
        if (file == null) {
            return null;
        }

        // A missing file gives null, not the version of the file read before.
        version = null;
        try (FileInputStream is = new FileInputStream(file)) {
            int total_bytes = 0;
            byte[] readBytes = new byte[1];
            total_bytes = is.read(readBytes);
            if (total_bytes > 0) {
                // Version
                int major = readBytes[0] & 0xff;

                byte[] readBytes2 = new byte[10];
                total_bytes = is.read(readBytes2);

                // Version
                int minor = readBytes2[0] & 0xff;
                int minor2 = readBytes2[1] & 0xff;

                // data length
                int soft_version = 0 | ((readBytes2[2] << 16) & 0x00FFFFFF)
                        | ((readBytes2[3] << 8) & 0x0000FFFF)
                        | ((readBytes2[4]) & 0x000000FF);

                result.append(major);
                result.append(".");
                result.append(minor);
                result.append(".");
                result.append(minor2);
                version = result.toString();
                versionCode = soft_version;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return version;
    }

    boolean isFinished() {
        synchronized (this) {
            return finished;
        }
    }

    /**
     * Parses the 11-byte header of the chosen file into the DCF_SWU_INIT bundle: major, minor,
     * minor2, three length bytes, customer code, model number, update flag and crc8. Sets the
     * shared version and versionCode as readVersion does. Returns 1 for an unknown swType, a
     * missing file, an I/O error or a nonzero init result; an empty file returns 0 without sending
     * anything.
     */
    int initFromFile(Context context, Integer swType) { // 0: sw upgrade file, 1: frequency table file
        File file = null;
        File paths = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        if (swType == 0) {
            file = new File(paths, "POLAR_sw_upgrade.bin"); // open file
        } else if (swType == 1) {
            file = new File(paths, "POLAR_frequencyTable_upgrade.bin"); // open file
        }

        StringBuilder result = new StringBuilder("");
        if (file == null) {
            return 1;
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // A missing file returns here, so the try below is entered only with an open stream that
        // its finally can close.
        if (fileInputStream == null) {
            return 1;
        }

        int total_bytes = 0;
        byte[] readBytes = new byte[1];
        try {
            total_bytes = fileInputStream.read(readBytes);

            // file read ok
            if (total_bytes > 0) {

                int major = readBytes[0] & 0xff;

                byte[] readBytes2 = new byte[10];
                fileInputStream.read(readBytes2);

                int minor = readBytes2[0] & 0xff;
                int minor2 = readBytes2[1] & 0xff;

                int dataLen1 = readBytes2[2] & 0xff;
                int dataLen2 = readBytes2[3] & 0xff;
                int dataLen3 = readBytes2[4] & 0xff;
                int cust_code = readBytes2[5] & 0xff;
                int model_num = readBytes2[6] & 0xff;
                int update_flag = readBytes2[7] & 0xff;
                int crc8 = readBytes2[8] & 0xff;

                Bundle dialog_b = new Bundle();
                dialog_b.putInt("sw_major", major);
                dialog_b.putInt("sw_minor", minor);
                dialog_b.putInt("sw_minor2", minor2);
                dialog_b.putInt("sw_dataLen1", dataLen1);
                dialog_b.putInt("sw_dataLen2", dataLen2);
                dialog_b.putInt("sw_dataLen3", dataLen3);
                dialog_b.putInt("custCode", cust_code);
                dialog_b.putInt("update_flag", update_flag);
                dialog_b.putInt("model_num", model_num);
                dialog_b.putInt("crc8", crc8);

                // The same big-endian 24-bit value readVersion builds; the three bytes are already
                // unsigned here.
                int soft_version = 0 | ((dataLen1 << 16) & 0x00FFFFFF)
                        | ((dataLen2 << 8) & 0x0000FFFF)
                        | ((dataLen3) & 0x000000FF);

                result.append(major);
                result.append(".");
                result.append(minor);
                result.append(".");
                result.append(minor2);
                version = result.toString();
                versionCode = soft_version;

                DeviceCommand deviceCommand = new DeviceCommand();
                int resCode = deviceCommand.sendCommand(DeviceProtocol.Command.DCF_SWU_INIT.ordinal(), dialog_b);

                if (resCode != 0) { // error
                    if (enabled) Log.e(tag, "ERROR : DCF_SWU_INIT");
                    return 1;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        } finally {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Builds the init bundle for an in-memory image: version fields 0, customer code 1, update
     * flag 2 and model number 2, with size split big-endian into three bytes. For size 70000,
     * which is 0x011170, dataLen1 is 0x01, dataLen2 0x11 and dataLen3 0x70; bits above 24 are not
     * sent. version becomes empty and versionCode the size; returns 1 when init fails.
     */
    int initFromData(Context context, Integer size, Integer crc8) {
        int dataLen1;
        int dataLen2;
        int dataLen3;

        dataLen3 = (size & 0x000000ff) >> 0;
        dataLen2 = (size & 0x0000ff00) >> 8;
        dataLen1 = (size & 0x00ff0000) >> 16;

        Bundle dialog_b = new Bundle();
        dialog_b.putInt("sw_major", 0);
        dialog_b.putInt("sw_minor", 0);
        dialog_b.putInt("sw_minor2", 0);
        dialog_b.putInt("sw_dataLen1", dataLen1);
        dialog_b.putInt("sw_dataLen2", dataLen2);
        dialog_b.putInt("sw_dataLen3", dataLen3);
        dialog_b.putInt("custCode", 1);
        dialog_b.putInt("update_flag", 2);
        dialog_b.putInt("model_num", 2);
        // Only the low byte of crc8 is sent.
        dialog_b.putInt("crc8", crc8 & 0xff);
        Log.e(tag, "crc8 = " + Integer.toHexString(crc8));

        version = "";
        versionCode = size;
        DeviceCommand deviceCommand = new DeviceCommand();
        int resCode = deviceCommand.sendCommand(DeviceProtocol.Command.DCF_SWU_INIT.ordinal(), dialog_b);
        if (resCode != 0) { // error
            if (enabled) Log.e(tag, "ERROR : DCF_SWU_INIT");
            return 1;
        }

        return 0;
    }

    /**
     * Two task arguments select file mode with the file named by swType.
     */
    void startFileUpdate(Context context, Integer swType) {
        setFinished(false);
        task = new SwUpdateTask();
        task.execute(context,swType);
    }

    /**
     * Three task arguments select data mode; the task tells the modes apart only by argument
     * count.
     */
    void startDataUpdate(Context context, Integer crc8, byte[] swData) {
        setFinished(false);
        task = new SwUpdateTask();
        task.execute(context,crc8,swData);
    }

    void setFinished(boolean finished) {
        synchronized (this) {this.finished = finished; }
    }

    /**
     * Blocks until the update task has finished, whether it completed or failed.
     */
    void waitUntilFinished() {
        while (!isFinished()) ThreadUtil.sleep(100);
    }

    SwUpdater() {
        dcf = DcfApplication.getInstance().getAppComponent();
    }

    /**
     * Runs init and transfer on the background thread; progressBundle holds the create message's
     * text and total and is filled before the create update is published.
     */
    private class SwUpdateTask extends AsyncTask {
        Bundle progressBundle = null;

        @Override
        protected Object doInBackground(Object[] params) {
            setFinished(false);
            InputStream file_inputStream;
            FileInputStream fileInputStream = null;
            int size= 0;
            byte[] swData = null;
            Integer typeOfSw = 0;

            context = ((Context) params[0]);
            int resultCodeInit = 0;
            // Three arguments mean context, crc8 and image bytes, otherwise context and file type;
            // later steps repeat this length test to pick the stream.
            if (params.length == 3) {
                Integer crc8 = (Integer) params[1];
                swData = (byte[]) params[2];
                // init SWU data
                size = swData.length;
                resultCodeInit = initFromData(context, size, crc8);
            } else {
                typeOfSw = (Integer) params[1];
                resultCodeInit = initFromFile(context, typeOfSw);
            }

            // After a failed init the hub buffer selects the message: when byte 0 is 24, the first
            // nonzero of bytes 1, 2 and 3 picks a specific text, else the generic update error is
            // shown. No transfer follows.
            if (resultCodeInit != 0) {
                byte[] buffer = dcf.getBuffer().getBytes();
                String s = context.getResources().getString(StringIds.swUpdateErrorMessage);
                String contents = s;
                s = context.getResources().getString(StringIds.errorTitle);
                String title = s;
                if (buffer[0] == 24) {
                    if (buffer[1] != 0) {
                        s = context.getResources().getString(StringIds.initErrorFirstFlagMessage);
                        contents = s;
                    } else if (buffer[2] != 0) {
                        s = context.getResources().getString(StringIds.initErrorSecondFlagMessage);
                        contents = s;
                    } else if (buffer[3] != 0) {
                        s = context.getResources().getString(StringIds.initErrorThirdFlagMessage);
                        contents = s;
                    }
                }
                showDialog(title, contents, 1, 500);
            } else {

                // Each packet carries up to 60 payload bytes, which fill bytes 3 to 62 of the
                // 64-byte packet.
                byte[] tx_packet = new byte[60];
                int len = 0;

                long start = System.currentTimeMillis();
                long time;

                // The packet is built in place in the array obtained from the hub's buffer; the
                // transmit command takes no bundle of its own.
                byte[] b_packet = dcf.getBuffer().getBytes();
                sentBytes = 0;

                byte[] b;
                if (params.length == 3) {
                    progressBundle = new Bundle();
                    //init
                    String s = context.getResources().getString(StringIds.dataUpdateMessage);
                    progressBundle.putString("content", s);
                    //size info
                    progressBundle.putInt("digital", size);
                    progressType = typeCreate;
                    publishProgress(new Bundle[0]);
                    time = System.currentTimeMillis();
                    sentBytes = 0;
                    file_inputStream = new ByteArrayInputStream(swData);
                } else {
                    file_inputStream = null;

                    File file = null;
                    File paths = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    // typeOfSw is 0 or 1 here, since initFromFile returns 1 for any other value
                    // and a failed init skips this branch.
                    if (typeOfSw == 0) {
                        file = new File(paths, "POLAR_sw_upgrade.bin"); // open file
                    } else if (typeOfSw == 1) {
                        file = new File(paths, "POLAR_frequencyTable_upgrade.bin"); // open file
                    }

                    progressBundle = new Bundle();

                    String s;
                    String contents;
                    if (typeOfSw == 0) {
                        s = context.getResources().getString(StringIds.swUpdateMessage);
                        // Software updates append the version read during init to the message;
                        // frequency tables show the data message alone.
                        contents = s + version;
                    } else {
                        s = context.getResources().getString(StringIds.dataUpdateMessage);
                        contents = s;
                    }
                    progressBundle.putString("content", contents);
                    progressBundle.putInt("digital", versionCode);

                    //init
                    progressType = typeCreate;
                    publishProgress(new Bundle[0]);
                    time = System.currentTimeMillis();

                    // If the file is gone after init, a normal dialog reports it and the task ends
                    // without sending the end command.
                    try {
                        fileInputStream = new FileInputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        s = context.getResources().getString(StringIds.fileMissingMessage);
                        contents = s;
                        s = context.getResources().getString(StringIds.errorTitle);
                        String title = s;
                        showDialog(title, contents, 0, 1000);
                        setFinished(true); // finish
                        return null;
                    }
                }

                boolean catchException = false;
                int packetID = 0;
                try {
                    // counts busy replies over the whole transfer
                    int m_count = 0;
                    DeviceCommand deviceCommand = new DeviceCommand();
                    int resCode = 0;
                    // In file mode the first 10 file bytes are skipped, so streaming starts after
                    // them.
                    if (params.length != 3) {
                        byte[] head = new byte[10];
                        fileInputStream.read(head);
                    }
                    while (true) {
                        if (params.length == 3) {
                            len = file_inputStream.read(tx_packet);
                        } else {
                            len = fileInputStream.read(tx_packet);
                        }

                        // A read of 0 or less ends the transfer; an image whose length is an exact
                        // multiple of 60 ends here, after its last full packet.
                        if (len <= 0) {
                            break;
                        }

                        if ((System.currentTimeMillis() - time) > 1000) { // refresh
                            progressType = typeRefresh;
                            publishProgress(new Bundle[0]);
                            time = System.currentTimeMillis();
                        }

                        String s;
                        String contents;
                        // Each attempt rebuilds the packet from tx_packet: byte 0 is 25, byte 1
                        // the low byte of packetID, byte 2 is 64, then the payload, any unused
                        // bytes left at 0xff, and byte 63 from the protocol's crc16. A busy reply
                        // repeats the attempt with the same packetID.
                        do {
                            Arrays.fill(b_packet, (byte) 0xff);
                            b_packet[0] = 25;
                            b_packet[1] = (byte) packetID;
                            b_packet[2] = 64;
                            System.arraycopy(tx_packet, 0, b_packet, 3, len);
                            b_packet[63] = dcf.getMcuProtocol().crc16(b_packet, 60, 3);

                            // send packet
                            resCode = deviceCommand.sendCommand(DeviceProtocol.Command.DCF_SWU_TRANSMIT.ordinal(), null);
                            // On failure the reply is classified: byte 0 other than 25, or byte 1
                            // other than 1 or 2, aborts; 1 counts as busy and retries, aborting at
                            // the fifth busy reply of the transfer; 2 is accepted only when byte 2
                            // holds the next sequence number, and then advances packetID like a
                            // success.
                            if (resCode == 0) {
                                packetID++;
                                break;
                            } else {
                                b = dcf.getBuffer().getBytes();
                                s = context.getResources().getString(StringIds.swUpdateErrorMessage);
                                contents = s;
                                s = context.getResources().getString(StringIds.errorTitle);
                                String title = s;
                                if (b[0] != 25) {
                                    Log.e(tag, "ERROR RET_FAILED2");
                                    showDialog(title, contents, 1, 500);
                                    catchException = true;
                                    break;
                                } else if (b[1] == 1) {
                                    m_count++;
                                    if (m_count == 5) {
                                        s = context.getResources().getString(StringIds.flashBusyMessage);
                                        contents = s;
                                        showDialog(title, contents, 1, 500);
                                        catchException = true;
                                        break;
                                    }
                                } else if (b[1] != 2) {
                                    Log.e(tag, "ERROR RET_FAILED1");
                                    showDialog(title, contents, 1, 500);
                                    catchException = true;
                                    break;
                                } else {
                                    // For packetID 300 the sequence byte is 44, so the reply must
                                    // hold 45.
                                    int seq = packetID & 0x000000ff;
                                    int u_i = b[2] & 0x000000ff;
                                    Log.e(tag, " seq = " + seq + ", reply seq = " + u_i);
                                    // the one-byte reply sequence wraps, so 255 is answered with 0
                                    if (((seq + 1) & 0xff) != u_i) {
                                        s = context.getResources().getString(StringIds.sequenceErrorMessage);
                                        contents = s;
                                        showDialog(title, contents, 1, 500);
                                        catchException = true;
                                        break;
                                    }
                                    packetID++;
                                    break;
                                }
                            }
                        } while(true);
                        if (catchException) {
                            break;
                        }
                        // Only payload of an accepted packet is counted, so sentBytes shows what
                        // the device took.
                        sentBytes += len;

                        // a short packet is the last one
                        if (len != 60) {
                            break;
                        }
                    }
                    // The end command is sent whether the loop ran out of data or aborted on a
                    // reply; an I/O error skips it, and its failure is only logged.
                    resCode = deviceCommand.sendCommand(DeviceProtocol.Command.DCF_SWU_END.ordinal(), null);
                    if (resCode != 0) { // error
                        if (enabled) Log.e(tag, "ERROR doSWUEnd");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    catchException = true;
                } finally {
                    // Closes whichever stream the mode opened; the other stays null.
                    try {
                        (params.length == 3 ? file_inputStream : fileInputStream).close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The end update, which shows the done dialog, is published only when no error was
                // recorded.
                if (!catchException) {
                    progressType = typeEnd;
                    publishProgress(new Bundle[0]);
                }

            }

            // Reached after a failed init and after the transfer; the missing-file path above sets
            // the flag itself.
            setFinished(true);
            return null;
        }

        /**
         * Runs on the UI thread per publishProgress and reads progressType at that moment. Create
         * posts progressBundle; refresh and end post sentBytes as the progress value, and end also
         * shows the done dialog after 2 s and adds flag 131072 to the event tracker.
         */
        protected void handleProgress(Bundle[] b) {

            if (progressType == typeCreate) {
                dcf.postToPrimary(UiCommand.UiCommandType.UI_CREATE_PROGRESS_HOR_UPDATE.ordinal(), progressBundle, 0, 0, 0);
            } else if (progressType == typeRefresh) {
                dcf.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_PROGRESS_HOR_UPDATE.ordinal(), null, sentBytes, 0, 0);
            } else if (progressType == typeEnd) {
                dcf.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_PROGRESS_HOR_UPDATE.ordinal(), null, sentBytes, 0, 0);
                String s = context.getResources().getString(StringIds.updateDoneMessage);
                String contents = s;
                s = context.getResources().getString(StringIds.updateDoneTitle);
                String title = s;
                showDialog(title, contents, 0, 2000);

                dcf.getEventTracker().addFlag(131072);
            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            handleProgress((Bundle[]) values);
        }
    }
}
