/*
 * Sends a firmware file chosen by Uri to the device in 64-byte packets on an AsyncTask, showing
 * progress and result dialogs. The task reads the file once to count and sum its bytes. It then
 * sends a start packet, a header packet holding the size and the first 48 file bytes, and then
 * data packets of up to 56 bytes each. Every packet goes through sendPacket, which records the
 * packet's byte sum and checks that the device's reply echoes that sum and the expected packet
 * number. The first failed packet stops the transfer. In every case the task waits two seconds and
 * then sets the synchronized finished flag.
 */
package app.config;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import app.channel.ui.UiCommand;
import app.device.sync.DeviceCommand;
import app.device.sync.DeviceProtocol;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;
import app.util.ThreadUtil;

import com.project.franklin.dcf_new_generation.DcfApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class McuUpdater {

    /**
     * Picks the branch onProgressUpdate takes. It is set on the task thread just before each
     * publishProgress call.
     */
    private int updateType;
    /**
     * Read and written only through the synchronized accessors, because the task thread writes it
     * while another thread polls it.
     */
    private boolean finished;

    private final String tag = "UpdateMCUEventXI";
    private final boolean loggable = true;
    /**
     * Progress steps: create the progress dialog, refresh it with the byte count, or end it with
     * the done notice.
     */
    private final int typeCreateMenu = 0;
    private final int typeRefreshMenu = 1;
    private final int typeEndMenu = 2;

    /**
     * Looked up when McuUpdater is constructed. Supplies the reply buffer, the primary UI poster
     * and the event tracker.
     */
    private TransmissionHub dcfService = DcfApplication.getInstance().getAppComponent();

    private UpdateTask updateTask;

    /**
     * Sends a packet and then verifies the reply. Returns 0 on success; on either failure it posts
     * the matching error dialog and returns 1, so callers only have to stop.
     */
    private int sendPacket(Context context, byte[] packet, int packNo) {

        int rc;

        rc = sendRawData(context, packet);
        if (rc != 0) {
            notifySendError(context);
            return 1;
        }

        rc = verifyPacket(packNo);
        if (rc != 0) {
            notifyChecksumError(context);

            return 1;
        }

        return 0;
    }

    /**
     * Reads the reply as two little-endian ints. The int at offset 0 must equal the checksum
     * stored by the last sendRawData, and the int at offset 4 must equal packetNo. A reply shorter
     * than 8 bytes makes readIntLE throw.
     */
    private int verifyPacket(int packetNo) {

        byte[] resp = dcfService.getBuffer().getBytes();

        for (int i = 0; i < resp.length; i++) {
            int b = resp[i] & 0xff;
            int s1 = Integer.toHexString(b).length();
        }

        int cKSum = readIntLE(resp, 0);
        int cPack = readIntLE(resp, 4);
        Log.d("UpdateMCUEventXI", "lcksum: " + cKSum);
        Log.d("UpdateMCUEventXI", "r_packno: " + cPack);
        Log.d("UpdateMCUEventXI", "gcksum: " + expectedChecksum);
        Log.d("UpdateMCUEventXI", "g_packno: " + packetNo);

        if ((cKSum != expectedChecksum) || (cPack != packetNo)) {
            return 1;
        }

        return 0;
    }

    /**
     * Sums the first 64 bytes, so data must be at least that long; the only packet array in this
     * class is exactly 64. The sum is at most 64*255 = 16320, so the mask leaves it unchanged.
     */
    private int sendRawData(Context context, byte[] data) {

        long localChecksum = sumBytes(data, 64);
        expectedChecksum = (int) (0x00000000FFFFFFFFL & localChecksum);

        Bundle b = new Bundle();
        b.putByteArray("rawData", data);

        DeviceCommand deviceCommand = new DeviceCommand();
        int rc = deviceCommand.sendCommand(
                DeviceProtocol.Command.DCF_SEND_RAW_DATA.ordinal(), b);

        if (rc != 0) {
            Log.e("UpdateMCUEventXI", "ERROR : SendData");
            return 1;
        }

        return 0;
    }

    /**
     * Adds count bytes as unsigned values. For example, the start packet (0xA4, 1, 1 and zeros)
     * sums to 164+1+1 = 166.
     */
    private int sumBytes(byte[] b, int count) {

        int sum = 0;

        for (int i = 0; i < count; i++) {
            sum += b[i] & 0xFF;
        }

        return sum;
    }

    private int expectedChecksum;

    /**
     * Copies count bytes from the start of src into dst at offset. A negative count copies
     * nothing; a range past the end of either array throws IndexOutOfBoundsException.
     */
    private void copyBytes(byte[] dst, byte[] src, int count, int offset) {

        if (count >= 0)
            System.arraycopy(src, 0, dst, offset, count);
    }

    /**
     * Writes the low byte first: 0xA4 becomes A4 00 00 00 and 3 becomes 03 00 00 00.
     */
    private void writeIntLE(byte[] dst, int value) {

        dst[0] = (byte) (value & 0xff);
        dst[1] = (byte) ((value >> 8) & 0xff);
        dst[2] = (byte) ((value >> 16) & 0xff);
        dst[3] = (byte) ((value >> 24) & 0xff);
    }

    /**
     * Each byte is masked after shifting, so sign extension from negative bytes cannot spread into
     * higher bits. For example, 34 12 00 00 reads as 0x1234.
     */
    private int readIntLE(byte[] src, int offset) {

        return ((src[offset]) & 0xff)
                | ((src[offset + 1] << 8) & 0xff00)
                | ((src[offset + 2] << 16) & 0xff0000)
                | ((src[offset + 3] << 24) & 0xff000000);
    }

    private void notifyChecksumError(Context context) {
        notifyError(context, StringIds.stringIdChecksumError);
    }

    private void notifySendError(Context context) {
        notifyError(context, StringIds.stringIdSendError);
    }

    /**
     * Shows the error title with the given message as a type 1 dialog for 500.
     */
    private void notifyError(Context context, int msgId) {

        String not_channel = context.getResources().getString(StringIds.stringIdErrorTitle);
        String content = context.getResources().getString(msgId);
        showNotification(not_channel,
                content,
                1, 500);

    }

    private void showNotification(String title, String content, int type, int interval) {

        Bundle b = new Bundle();
        b.putString("content", content);
        b.putString("title", title);
        b.putInt("type", type);

        dcfService.postToPrimary(
                UiCommand.UiCommandType.UI_CREATE_NOTIFICATION_DIALOG.ordinal(),
                b, 0, 0, interval);
    }

    boolean isFinished() {
        synchronized (this) {
            return finished;
        }
    }

    void setFinished(boolean finished) {
        synchronized (this) {
            this.finished = finished;
        }
    }

    /**
     * fileURI must be a Uri; any other type fails this cast before the task starts.
     */
    public void startUpdate(Context context, Object fileURI) {

        setFinished(false);
        updateTask = new UpdateTask();
        Uri uri = (Uri) fileURI;
        String msg = "P> update(), fileURI=" + uri;
        Log.d(tag, msg);
        updateTask.execute(context, uri);
    }

    /**
     * blocks the caller, polling every 100 ms; finished is cleared by startUpdate and set true
     * only at the end of doInBackground.
     */
    public void waitUntilFinished() {
        while (!isFinished()) {
            ThreadUtil.sleep(100);
        }
    }

    /**
     * doInBackground runs off the UI thread. onProgressUpdate runs on the UI thread and reads
     * updateType, bytesSent and totalBytes as the task left them.
     */
    public class UpdateTask extends AsyncTask<Object, Bundle, Void> {

        Context context;
        int bytesSent = 0;

        /**
         * File length counted by the first read pass. It goes into the header packet and sets the
         * bounds of the data loop.
         */
        int totalBytes = 0;

        @Override
        protected Void doInBackground(Object... params) {

            setFinished(false);

            context = (Context) params[0];

            Uri saveFileURI = (Uri) params[1];

            Log.e(tag, "P> MCU task XI,  fileURI= " + saveFileURI);

            byte[] fileData = new byte[54];
            InputStream inputStream = null;
            ContentResolver cr = context.getContentResolver();
            // Unsigned sum of every file byte. It is only logged beside the device's value after
            // the last packet.
            long de = 0;
            long count = 0;

            // If the file cannot be opened or read here, the exception is only printed and
            // totalBytes keeps whatever was counted. The start packet is still sent.
            try {
                inputStream = cr.openInputStream(saveFileURI);
                while ((count = inputStream.read(fileData)) > 0) {

                    for (int p = 0; p < count; p++) {
                        de = de + (fileData[p] & 0xff);
                    }

                    totalBytes += count;

                }
                Log.e(tag, "size = " + totalBytes);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            int packNo = 0;
            byte packet[] = new byte[64];
            byte intBytes[] = new byte[4];
            Arrays.fill(packet, (byte) 0);
            // start packet: words 0xA4, 1 and 1 (intBytes still holds 1 for offset 8), sent as
            // number 2.
            writeIntLE(intBytes, 0xA4);

            copyBytes(packet, intBytes, 4, 0);
            writeIntLE(intBytes, 1);
            copyBytes(packet, intBytes, 4, 4);
            copyBytes(packet, intBytes, 4, 8);
            packNo = 2;

            // a failed packet ends the update; the task still reports itself finished
            update:
            {
                if (0 != sendPacket(context, packet, packNo)) {
                    break update;
                }

                // Header packet: offsets 0 to 15 get 0xA0, 3, 0 and the file size, and offsets 16
                // to 63 get the first 48 file bytes. Every byte is overwritten, so no clearing is
                // needed.
                writeIntLE(intBytes, 0xA0);
                copyBytes(packet, intBytes, 4, 0);
                writeIntLE(intBytes, 3);
                copyBytes(packet, intBytes, 4, 4);
                writeIntLE(intBytes, 0);
                copyBytes(packet, intBytes, 4, 8);
                writeIntLE(intBytes, (int) totalBytes);
                copyBytes(packet, intBytes, 4, 12);
                InputStream in;
                try {
                    in = cr.openInputStream(saveFileURI);
                    byte[] buff1 = new byte[56];


                    // Reads the file again from the start; the stream stays open through the data
                    // loop.
                    byte[] buffer = new byte[48];
                    count = SoftwareUpdater.readFully(in, buffer);
                    Log.d("UpdateMCUEventXI", "file_count:" + count);
                    copyBytes(packet, buffer, 48, 16);


                    packNo = 4;
                    if (0 != sendPacket(context, packet, packNo)) {
                        in.close();
                        break update;
                    }


                    updateType = typeCreateMenu;
                    publishProgress();
                    long start = System.currentTimeMillis();
                    long t = 0;
                    // bytesSent starts at 48 because the header carried those bytes. E.g. a
                    // 160-byte file sends one full 56-byte packet, then a last packet of 56, after
                    // which the loop ends. A file of 48 bytes or fewer skips the loop
                    // and never publishes the end notice.
                    for (bytesSent = 48; bytesSent < totalBytes; ) {

                        // Waits 20 ms between data packets, then reads the next 56 file bytes.
                        ThreadUtil.sleep(20);
                        SoftwareUpdater.readFully(in, buff1);
                        // Offset 0 stays zero. Offset 4 gets ++packNo, and the send call
                        // increments packNo again, so the reply must echo one more than the packet
                        // carries. After the header's 4, the first data packet carries 5 and
                        // expects 6, and the next carries 7 and expects 8.
                        Arrays.fill(packet, (byte) 0);
                        writeIntLE(intBytes, ++packNo);
                        copyBytes(packet, intBytes, 4, 4);


                        // More than 56 bytes left means a full payload filling offsets 8 to 63.
                        if (((totalBytes - bytesSent) > 56)) {
                            copyBytes(packet, buff1, 56, 8);
                            if (0 != sendPacket(context, packet, ++packNo)) {
                                in.close();
                                break update;
                            }
                            t = System.currentTimeMillis();
                            // Posts a refresh at most about once a second, timed from the previous
                            // refresh.
                            if ((t - start) > 1000) {

                                updateType = typeRefreshMenu;

                                publishProgress();
                                start = System.currentTimeMillis();
                            }

                        } else {
                            // Copies only the remaining 1 to 56 bytes; the rest of the packet
                            // stays zero from the clear above.
                            copyBytes(packet, buff1, (int) (totalBytes - bytesSent), 8);
                            if (0 != sendPacket(context, packet, ++packNo)) {
                                in.close();
                                break update;
                            }


                            // Logs the reply's int at offset 8 beside de; nothing compares the two
                            // values.
                            byte[] resp = dcfService.getBuffer().getBytes();
                            long lcksum = readIntLE(resp, 8);
                            String msg = "cecheck: 0x" + Long.toHexString(lcksum);
                            Log.e(tag, msg);
                            msg = "DE: 0x" + Long.toHexString(de);
                            Log.e(tag, msg);


                            // set to the full size, so the end notice reports totalBytes, and the
                            // loop ends here.
                            bytesSent = totalBytes;

                            // Only this path posts the end step, which also clears event flag 1.
                            updateType = typeEndMenu;
                            publishProgress();
                            break;

                        }

                        bytesSent = bytesSent + 56;
                    }

                    in.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    notifySendError(context);
                }
            }

            // Waits 2 s before reporting finished, both after success and after any break out of
            // update.
            ThreadUtil.sleep(2000);
            setFinished(true);
            return null;
        }

        /**
         * publishProgress is called without values, so values is empty and updateType alone picks
         * the branch.
         */
        @Override
        protected void onProgressUpdate(Bundle... values) {



            if (updateType == typeCreateMenu) {
                Log.e(tag, "TYPE_CREATE_UPDATE_MENU");
                Bundle b = new Bundle();
                b.putString("content",
                        context.getResources().getString(StringIds.stringIdUpdating));
                // totalBytes is passed under the digital key when the progress dialog is created.
                b.putInt("digital", totalBytes);
                dcfService.postToPrimary(
                        UiCommand.UiCommandType.UI_CREATE_PROGRESS_HOR_UPDATE
                                .ordinal(),
                        b, 0, 0, 0);
            } else if (updateType == typeRefreshMenu) {

                Log.e(tag, "TYPE_REFRESH_UPDATE_MENU");

                // Passes bytesSent as the first int argument with no bundle.
                dcfService.postToPrimary(
                        UiCommand.UiCommandType.UI_REFRESH_PROGRESS_HOR_UPDATE
                                .ordinal(),
                        null, bytesSent, 0, 0);

            } else if (updateType == typeEndMenu) {
                Log.e(tag, "TYPE_END_UPDATE_MENU");
                dcfService.postToPrimary(
                        UiCommand.UiCommandType.UI_REFRESH_PROGRESS_HOR_UPDATE
                                .ordinal(),
                        null, bytesSent, 0, 0);
                // Clears bit 1 on the event tracker, then shows the done notice for 1500.
                dcfService.getEventTracker().clearFlag(1);
                String message = context.getResources().getString(StringIds.stringIdUpdateDone);
                String title = context.getResources().getString(StringIds.stringIdInfoTitle);
                showNotification(title, message, 0, 1500);
            }

        }
    }
}
