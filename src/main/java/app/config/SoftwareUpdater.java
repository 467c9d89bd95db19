/*
 * Performs a software update read from a content Uri on a background AsyncTask. initUpdate reads a
 * header, checks the declared data length against the file size and sends the init command with
 * the header fields. The task then reopens the stream and sends the data as 60-byte packets built
 * in the TransmissionHub buffer, retrying or aborting by the device reply, and closes with the end
 * command. Progress and result dialogs are posted to the primary UI through TransmissionHub.
 * Callers call start and then waitUntilDone, which polls the done flag that each return path of
 * the task sets true.
 */
package app.config;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.project.franklin.dcf_new_generation.DcfApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import app.channel.ui.UiCommand;
import app.device.sync.DeviceCommand;
import app.device.sync.DeviceProtocol;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;
import app.util.ThreadUtil;

public class SoftwareUpdater {
    /**
     * Static, so shared by all instances; initUpdate sets it and the progress label reads it.
     */
    private static String swVersion = null;
    private static int swLength = 0;
    /**
     * Running total of data bytes acknowledged, reset at each transfer and posted as the progress
     * bar value.
     */
    private static int bytesSent = 0;
    private TransmissionHub service;
    private final String tag = "UpdateSWEventXI";
    private final boolean enabled = true;
    private final int stateIdle = 0;
    private final int stateBusy = 1;
    private final int stateFailed = 2;

    /**
     * Read and written only inside synchronized(this) blocks, because the task thread writes it
     * while another thread polls it.
     */
    private boolean done;
    private UpdateTask task;

    /**
     * Posting dialogs and progress, the shared command buffer, the checksum and the event tracker
     * all go through this one TransmissionHub.
     */
    public SoftwareUpdater() {
        service = DcfApplication.getInstance().getAppComponent();
    }

    /*
     * Show Dialog
     */
    private void showDialog(String title, String content, int type, int timeout) {
        Bundle bundle = new Bundle();

        bundle.putString("content", content);
        bundle.putString("title", title);
        bundle.putInt("type", type);
        // The timeout is passed as the last argument; type 0 is used for notices and type 1 for
        // errors.
        service.postToPrimary(UiCommand.UiCommandType.UI_CREATE_NOTIFICATION_DIALOG.ordinal(), bundle, 0, 0, timeout);
    }

    /*
     * Is the update done with the previous command yet?
     */
    boolean isDone() {
        synchronized (this) {
            return (done);
        }
    }

    /**
     * Set by the task before initUpdate runs; initUpdate and the progress handler read this field
     * rather than their own context.
     */
    Context context;

    /**
     * init update
     */
    int initUpdate(Context context, Uri uri, Integer params) {
        // Returns 0 on success, 1 when the stream cannot be opened or read or the init command
        // fails, and 4 when the data length does not match the file.
        Log.d("UpdateSWEventXI", "init");
        int i = 0;
        int sw_len;
        String version = "";
        InputStream inputStream = null;
        // Uses the field set by doInBackground, so this must not be called before that assignment.
        ContentResolver cr = this.context.getContentResolver();

     /*
      * Read SW header info
      */
        try {
            inputStream = cr.openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
        // Header layout: one byte for the major version, then ten bytes for the minor versions,
        // data length, codes, flag and crc8.
        byte[] buffer = new byte[1];
        byte[] buff = new byte[10];

        try {
            // An empty stream skips every check and the init command, and the method still returns
            // 0.
            if (inputStream.read(buffer) > 0) {
                readFully(inputStream, buff);
                Bundle bundle = new Bundle();

                // Each byte is masked to an unsigned value, so a stored -1 is sent as 255.
                bundle.putInt("sw_major", buffer[0] & 0x000000FF);
                bundle.putInt("sw_minor", buff[0] & 0x000000FF);
                bundle.putInt("sw_minor2", buff[1] & 0x000000FF);
                bundle.putInt("sw_dataLen1", buff[2] & 0x000000FF);
                bundle.putInt("sw_dataLen2", buff[3] & 0x000000FF);
                bundle.putInt("sw_dataLen3", buff[4] & 0x000000FF);
                bundle.putInt("custCode", buff[5] & 0x000000FF);
                bundle.putInt("update_flag", buff[7] & 0x000000FF);
                bundle.putInt("model_num", buff[6] & 0x000000FF);
                bundle.putInt("crc8", buff[8] & 0x000000FF);
                // Example: header bytes 2, 10 and 3 give the version string "2.10.3".
                version = version + (buffer[0] & 0xFF) + "." + (buff[0] & 0xFF) + "."
                        + (buff[1] & 0xFF);
                swVersion = version;
                // Three bytes form a big-endian length; example: 0x01, 0x02 and 0x03 give 65536 +
                // 512 + 3 = 66051, and the masks keep a sign-extended byte from going negative.
                sw_len = i + ((buff[2] << 16) & 0xFFFFFF) + ((buff[3] << 8) & 0xFFFF)
                        + ((buff[4]) & 0xFF);
                swLength = sw_len;
                Log.d("UpdateSWEventXI", "P> sw_len => " + sw_len);
                // Example: a declared length of 66051 passes only if the document is 66061 bytes
                // long.
                long fileLength = (DocumentFile.fromSingleUri(this.context, uri).length()) - 10;
                Log.d("UpdateSWEventXI", "P> fileLength => " + fileLength);
                if (sw_len != fileLength) {
                    Log.e("UpdateSWEventXI", "P> File format is not correct ! ");
                    return 4;
                }

                // The init command is sent only after the length check passes; any nonzero result
                // maps to return code 1.
                if (new DeviceCommand().sendCommand(
                        DeviceProtocol.Command.DCF_SWU_INIT.ordinal(), bundle)
                        != 0) {
                    Log.d("UpdateSWEventXI", "P> ERROR : DCF_SWU_INIT");
                    Log.e("UpdateSWEventXI", "ERROR : DCF_SWU_INIT");
                    return 1;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        } finally {
            try {
                // Runs on every exit after the stream opened, including the early returns of 4 and
                // 1.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Reads until the buffer is full or the stream ends, as a content stream may return less
     * than asked before its end. Returns the count read, 0 at the end.
     */
    static int readFully(InputStream in, byte[] buffer) throws IOException {
        int count = 0;
        // Reads into the buffer from index count onward, so short reads fill it in order; example:
        // reads of 40 then 20 bytes give 60.
        for (int n; count < buffer.length && (n = in.read(buffer, count, buffer.length - count)) > 0; ) {
            count += n;
        }
        return count;
    }

    /*
     * Start the update task in the background.
     */
    public void start(Context context, Object uri, Integer params) {
        // Cleared before the task is queued, so a waitUntilDone call made right after start cannot
        // see a stale true and return early.
        setDone(false);
        task = new UpdateTask();
        // The Uri is cast here, so a caller passing any other object fails before the task runs.
        task.execute(context, (Uri) uri, params);
    }

    /*
     * The update is finished.
     */
    void setDone(boolean done) {
        synchronized (this) {
            this.done = done;
        }
    }

    /*
     * Wait until the updates is finished.
     */
    public void waitUntilDone() {
        // Polls every 100 ms and blocks the calling thread until the task sets done.
        while (isDone() == false) {
            ThreadUtil.sleep(100);
        }
    }

    /*
     * SW update thread.
     */
    private class UpdateTask extends AsyncTask<Object, Bundle, Void> {
        /**
         * 0 creates the progress bar from progressBundle, 1 refreshes it with bytesSent, 2
         * refreshes it and shows the success notice.
         */
        int progressMode; // What to show on the progress bar
        Bundle progressBundle = null; // Bundle for content and total length

        @Override protected Void doInBackground(Object... parameters) {
            setDone(false);
            int result2 = 0;
     /*
      * Initialize the download.
      */
            Context context = (Context) parameters[0];
            // Must precede initUpdate, which reads the content resolver and document length
            // through this field.
            SoftwareUpdater.this.context = context;
            Uri uri = (Uri) parameters[1];
            result2 = initUpdate(context, uri, (Integer) parameters[2]);
            if (result2 != 0) {
                Log.d("UpdateSWEventXI", "P> SWUpdateTask, init fail, SWInit Reply Error");
                byte[] replyData = null;

                // After a failed init the reply is read from the shared hub buffer to pick a more
                // specific message.
                replyData = service.getBuffer().getData();

                String content = context.getResources().getString(StringIds.updateFailedMessage);
                String title = context.getResources().getString(StringIds.errorTitle);

                // With a first reply byte of 24, the first nonzero byte among positions 1 to 3
                // picks the message; otherwise the generic failure text stays.
                if (replyData[0] == 24) {
                    if (replyData[1] != 0) {
                        content = context.getResources().getString(StringIds.initFailedMessage1);
                    } else if (replyData[2] != 0) {
                        content = context.getResources().getString(StringIds.initFailedMessage2);
                    } else if (replyData[3] != 0) {
                        content = context.getResources().getString(StringIds.initFailedMessage3);
                    }
                }
                showDialog(title, content, 1, 500);
            } else {
       /*
        * Send the SWU data stream
        */

                byte seqId = 0;
                boolean abort = false;
                long startTime = System.currentTimeMillis();
                // One packet carries up to 60 data bytes; the last one may be shorter.
                byte[] dataBuffer = new byte[60];
                // Packets are built in place in the array the hub buffer returns, and the transmit
                // command is sent with a null bundle.
                byte[] targetBuf = service.getBuffer().getData();
                // Counts failed replies over the whole transfer and is never reset, so five in
                // total across all packets abort it.
                int failureCount = 0;

        /*
         * Show a dialog
         */
                bytesSent = 0;

                // content (label + sw version) and total length
                progressBundle = new Bundle();
                // The progress label is the label text followed by the version, and "digital"
                // carries the total length as the bar maximum.
                String content_head = context.getResources().getString(StringIds.updateProgressLabel);
                content_head = content_head + swVersion;
                progressBundle.putString("content", content_head);
                progressBundle.putInt("digital", swLength);
                progressMode = 0;
                publishProgress();

                long lastUpdate = System.currentTimeMillis();

        /*
         * Open the SWU stream file
         */
                InputStream inputStream = null;
                ContentResolver cr = context.getContentResolver();

                try {
                    // The stream is opened again, so the header is read a second time before the
                    // data.
                    inputStream = cr.openInputStream(uri);
                } catch (FileNotFoundException e) {
                    abort = true;
                    e.printStackTrace();

                    String content = context.getResources().getString(StringIds.fileOpenFailedMessage);
                    String title = context.getResources().getString(StringIds.errorTitle);
                    showDialog(title, content, 0, 1000);

                    // This path returns before any packet or the end command is sent.
                    setDone(true);
                    return null;
                }
                DeviceCommand deviceCommand = new DeviceCommand();
                byte[] buffer = new byte[10];

                try {
                    // Skips ten header bytes before the data loop starts.
                    readFully(inputStream, buffer);
            /*
             * Iterate through the entire length of the file.
             */
                    for (int bytesRead = readFully(inputStream, dataBuffer); !abort && bytesRead > 0;
                         bytesRead = readFully(inputStream, dataBuffer)) {
                        long now = System.currentTimeMillis();

                        // Progress is published at most about once a second, not per packet.
                        if (now - lastUpdate > 1000){
                            progressMode = 1;
                            publishProgress();
                            lastUpdate = System.currentTimeMillis();
                        }

                /*
                 * Wrap the packet content and send
                 */
                        while (true) {
                            // Fills with -1 first so the unused bytes of a short final packet are
                            // 0xFF padding.
                            Arrays.fill(targetBuf, (byte) -1);
                            targetBuf[0] = 25;
                            targetBuf[1] = seqId;
                            targetBuf[2] = 64;
                            System.arraycopy(dataBuffer, 0, targetBuf,
                                    3, bytesRead);
                            // The last byte takes the value crc16 returns for the packet built so
                            // far.
                            targetBuf[63] = service.getMcuProtocol()
                                    .crc16(targetBuf,
                                            60, 3);

                            // The loop resends the same packet until it is accepted or the
                            // transfer aborts; only an accepted packet advances the sequence and
                            // the byte count.
                            if (deviceCommand.sendCommand(
                                    DeviceProtocol.Command.DCF_SWU_TRANSMIT.ordinal(), null)
                                    == 0) {

                                seqId++;
                                bytesSent += bytesRead;
                                break;
                            } else {
                                Log.d("UpdateSWEventXI",
                                        "P> SWUpdateTask, DCF_SWU_TRANSMIT fail, SWInit Reply Error");
                        /*
                         * Check the nature of the error
                         */
                                byte[] replyData = null;

                                replyData = service.getBuffer().getData();

                                String content = context.getResources()
                                        .getString(StringIds.updateFailedMessage);
                                String title = context.getResources()
                                        .getString(StringIds.errorTitle);
                                // A reply whose first byte is not 25 ends the transfer at once.
                                if (replyData[0] != 25) {
                                    abort = true;
                                    Log.e("UpdateSWEventXI", "ERROR RET_FAILED2");
                                    showDialog(title, content, 1,
                                            500);
                                    break;
                                }
                                int replyCommand = replyData[1];
                                // Reply code 1 leaves abort false, so the while loop rebuilds and
                                // resends the same packet.
                                if (replyCommand == 1) {
                                    failureCount++;
                                    if (failureCount == 5) {
                                        abort = true;
                                        String content2 = context.getResources()
                                                .getString(StringIds.retryLimitMessage);
                                        showDialog(title, content2, 1,
                                                500);
                                        break;
                                    }
                                } else if (replyCommand == 2) {
                                    // seqId is a signed byte, so masking turns -1 into 255 before
                                    // comparing.
                                    int reg1 = seqId & 0x00FF;
                                    int reg2 = replyData[2] & 0x00FF;
                                    Log.e("UpdateSWEventXI", " seq = " + reg1 + ", reply seq = " + reg2);

                                    // The one-byte reply sequence wraps: sent 255, reply 0.
                                    if (((reg1 + 1) & 0xFF) != reg2) {
                                        abort = true;
                                        String title2 = context.getResources()
                                                .getString(StringIds.sequenceErrorMessage);
                                        showDialog(title, title2, 1,
                                                500);
                                        break;
                                    }
                                    // A matching sequence reply is treated as acceptance, the same
                                    // as a zero result.
                                    seqId++;
                                    bytesSent += bytesRead;
                                    break;
                                } else {
                                    // Any other reply code ends the transfer.
                                    abort = true;
                                    Log.e("UpdateSWEventXI", "ERROR RET_FAILED1");
                                    showDialog(title, content, 1,
                                            500);
                                    break;
                                }
                            }
                        }

                        // Each inner break only leaves the while loop, so the abort flag is
                        // checked here to stop reading.
                        if (abort) {
                            break;
                        }
                        // A short read means the stream has ended, which saves one more read that
                        // would return 0.
                        if (bytesRead < dataBuffer.length) {
                            break;
                        }
                    } /* End for (packet content) */
             /*
              * Close out the transmission process
              */
                    result2 = deviceCommand
                            .sendCommand(DeviceProtocol.Command.DCF_SWU_END.ordinal(), null);
                    // The end command is sent after the loop whether or not the transfer aborted,
                    // and its failure is only logged.
                    if (result2 != 0) {
                        Log.e("UpdateSWEventXI", "ERROR doSWUEnd");
                    }

                } catch (IOException e) {
                    abort = true;
                    e.printStackTrace();
                    showDialog(context.getResources().getString(StringIds.errorTitle),
                            context.getResources().getString(StringIds.updateFailedMessage), 1, 500);
                    // A read error still sends the end command so the device leaves update mode;
                    // its result is ignored.
                    deviceCommand.sendCommand(DeviceProtocol.Command.DCF_SWU_END.ordinal(), null);
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The success notice is shown only when no packet step aborted.
                if (abort != true) {
                    progressMode = 2;
                    publishProgress();
                }
            }
            // Reached after both the init failure and the transfer, so waitUntilDone returns in
            // either case.
            setDone(true);
            return (null);
        }

        /**
         * Runs on the UI thread and reads progressMode as it stands then, not as it was when
         * publishProgress was called.
         */
        protected void updateProgress(Bundle... bundle) {
            if (progressMode == 0) {
                // content (label + sw version) and total length
                service.postToPrimary(UiCommand.UiCommandType.UI_CREATE_PROGRESS_HOR_UPDATE.ordinal(), progressBundle, 0, 0, 0);
            }
            else if (progressMode == 1) {
                // bytesSent goes as the first int argument with no bundle.
                service.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_PROGRESS_HOR_UPDATE.ordinal(), null, bytesSent, 0, 0);
            }
            else if(progressMode == 2) {
                // The final refresh shows the full count before the success dialog.
                service.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_PROGRESS_HOR_UPDATE.ordinal(), null, bytesSent, 0, 0);
                String content = context.getResources().getString(StringIds.updateSucceededMessage);
                String title = context.getResources().getString(StringIds.noticeTitle);
                showDialog(title, content, 0, 2000);
                service.getEventTracker().addFlag(131072);
            }
        }
        /**
         * publishProgress is called with no arguments, so the varargs array is empty and the
         * fields carry the state.
         */
        @Override protected void onProgressUpdate(Bundle... progress) {
            updateProgress(progress);
        }
    }
}
