/*
 * Uploads a firmware image from the public Downloads directory to the device in 64-byte packets on
 * an AsyncTask, checking each packet against the device's reply. startUpdate clears the finished
 * flag and runs McuUpdateTask, which sizes the file, sends two setup packets and then the body,
 * and sets finished at the end; waitUntilFinished polls that flag. Every packet goes through
 * sendFirmware, which stores the packet's byte sum in checksum and sends it, then compares that
 * sum and the expected packet number with the first two little-endian ints of the hub's buffer.
 * Progress and error dialogs are posted to the UI through the transmission hub.
 */
package app.device.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.project.franklin.dcf_new_generation.DcfApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import app.channel.ui.UiCommand;
import app.transmission.StringIds;
import app.transmission.TransmissionHub;
import app.util.ThreadUtil;

class McuUpdater {
    private final String tag = "UpdateMCUEvent";

    private final boolean enabled = true;
    /**
     * Read and written only under the instance lock, through isFinished and setFinished, because
     * the task thread sets it while another thread polls it.
     */
    private boolean finished;
    private McuUpdateTask updateTask;

    /**
     * Set by the task just before publishProgress and read by handleProgress on the UI thread to
     * choose the progress message; holds one of the three constants below.
     */
    private int progressType;
    private final int typeCreate = 0;
    private final int typeRefresh = 1;
    private final int typeEnd = 2;

    /**
     * Byte sum of the last packet sent by sendRawData, kept for verifyPackets, so each verify must
     * follow the send it checks.
     */
    private int checksum;

    private TransmissionHub dcf;

    /**
     * Assembles the four bytes from index i as a little-endian int, masking each so sign extension
     * of a negative byte does not spill into higher bits; bytes 0x01, 0x02, 0x00, 0x00 give
     * 0x0201, which is 513. Needs i + 3 inside the buffer.
     */
    private int readInt(byte[] buffer, int i) {
        return buffer[i] & 0xFF
                | (buffer[i+1] << 8) & 0xFF00
                | (buffer[i+2] << 16) & 0xFF0000
                | (buffer[i+3] << 24) & 0xFF000000;
    }

    /**
     * Adds the first len bytes as unsigned values, so a byte of -1 counts as 255; a full 64-byte
     * packet sums to at most 64 × 255 = 16320.
     */
    private int sumBytes(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) {
            sum += data[i] & 0xFF;
        }
        return sum;
    }

    /**
     * Returns 0 when the hub buffer holds the last sent packet's checksum at offset 0 and the
     * given packet number at offset 4, and 1 when either differs.
     */
    private int verifyPackets(int packageNum) {
        byte[] b_packet;
        int gcksum;
        int lcksum;
        int g_packno;
        int r_packno;

        b_packet = dcf.getBuffer().getBytes();

        for (int j=0; j < b_packet.length; j++) {
            Integer.toHexString(b_packet[j] & 0xFF).length();
        }

        lcksum = readInt(b_packet,0);
        r_packno = readInt(b_packet,4);

        gcksum = checksum;
        g_packno = packageNum;
        if (enabled) {
            Log.d(tag, "lcksum: " + lcksum);
            Log.d(tag, "r_packno: " + r_packno);
            Log.d(tag, "gcksum: " + gcksum);
            Log.d(tag, "g_packno: " + g_packno);
        }

        if((lcksum != gcksum) || (r_packno != g_packno)) {
            return 1;
        }

        return 0;
    }

    /**
     * Stores the sum of the first 64 bytes in checksum before sending, so verifyPackets has it to
     * compare; returns 1 when the send command reports nonzero, else 0.
     */
    private int sendRawData(Context context, byte[] raw_data) {
        int total_sum = 0;

        total_sum = sumBytes(raw_data,64);

        checksum = total_sum & 0xFFFFFFFF;

        Bundle b = new Bundle();
        b.putByteArray("rawData", raw_data);

        if (new DeviceCommand().sendCommand(DeviceProtocol.Command.DCF_SEND_RAW_DATA.ordinal(), b) != 0) {
            if (enabled) Log.e(tag, "ERROR : SendData");
            return 1;
        }

        return 0;
    }

    /**
     * Copies length bytes from the start of src into dst at offset; a negative length copies
     * nothing, while a length past either array makes System.arraycopy throw.
     */
    private void copyBytes(byte[] dst,byte[] src, int length,int offset) {
        if (length < 0) {
            return;
        }
        System.arraycopy(src,0,dst,offset,length);
    }

    /**
     * Writes x into the first four bytes of buffer, least significant first, the inverse of
     * readInt: 164 gives 0xA4, 0, 0, 0.
     */
    private void writeInt(byte[] buffer, int x){
        buffer[0] = (byte)(x & 0x000000ff);
        buffer[1] = (byte)((x >> 8)& 0x000000ff);
        buffer[2] = (byte)((x >> 16)& 0x000000ff);
        buffer[3] = (byte)((x >> 24)& 0x000000ff);
    }

    private void showErrorDialog(Context context) {
        String contents = context.getResources().getString(StringIds.responseErrorMessage);
        String title = context.getResources().getString(StringIds.errorTitle);
        showDialog(title, contents, 1, 500);
    }

    private void showDialog(String title, String contents, int type, int delayedMs) {
        Bundle b = new Bundle();
        b.putString("content",contents);
        b.putString("title",title);
        b.putInt("type",type); //1:error, 0: normal
        dcf.postToPrimary(UiCommand.UiCommandType.UI_CREATE_NOTIFICATION_DIALOG.ordinal(),b,0,0,delayedMs);
    }

    boolean isFinished() {
        synchronized (this) {
            return finished;
        }
    }

    /**
     * Sends one packet, then checks that the reply carries its checksum and packetID; on either
     * failure it posts the matching error dialog and returns 1. The order matters because the send
     * sets the checksum the check uses.
     */
    int sendFirmware(Context context, byte[] packet, int packetID) {
        if (sendRawData(context, packet) != 0) {
            showSendError(context);
            return 1;
        }

        // check response
        if (verifyPackets(packetID) != 0) {
            showErrorDialog(context);
            return 1;
        }

        return 0;
    }

    private void showSendError(Context context) {
        String s = context.getResources().getString(StringIds.sendErrorMessage);
        String contents = s;
        String title = context.getResources().getString(StringIds.errorTitle);
        int type = 1;
        showDialog(title, contents, type, 500);
    }

    void setFinished(boolean finished) {
        synchronized (this) {
            this.finished = finished;
        }
    }

    /**
     * Clears finished before the task starts, so a caller that waits right after this cannot see
     * the flag left by an earlier run.
     */
    void startUpdate(Context context) {
        setFinished(false);
        updateTask = new McuUpdateTask();
        updateTask.execute(new Context[]{context});
    }

    /**
     * Blocks until the update task has finished, whether it completed or failed.
     */
    void waitUntilFinished() {
        while (!isFinished()) ThreadUtil.sleep(100);
    }

    McuUpdater() {
        dcf = DcfApplication.getInstance().getAppComponent();
    }

    /**
     * Runs the upload on the AsyncTask background thread; size is the file length and sentByte the
     * count shown by the progress bar.
     */
    private class McuUpdateTask extends AsyncTask {
        int size = 0;
        int sentByte = 0;
        Context context;

        protected Void runUpdate(Context... params) {
            setFinished(false);

            context = params[0];

            // A missing or unreadable file ends the task after a 2 s pause, with only a log line
            // and no dialog.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "POLAR_mcu_upgrade.bin"); // open file
            if (!file.exists() || !file.canRead()) {
                Log.e(tag, "error flow 2!!!");
                ThreadUtil.sleep(2000);
                setFinished(true); // finish
                return null;
            }

            if (enabled) Log.d(tag, "file: " + file);

            byte[] b_packet = new byte[64];
            byte[] b_temp_int = new byte[4];
            Arrays.fill(b_packet,(byte)0);

            /* read the total data size */
            long de_sum = 0;
            // First pass: size becomes the file length and de_sum the unsigned sum of all its
            // bytes, read 54 at a time. An I/O error is only printed, leaving size at what was
            // counted so far.
            byte[] read = new byte[54];
            long len;
            FileInputStream fis;
            try {
                fis = new FileInputStream(file);
                de_sum = 0;
                while ((len = fis.read(read)) > 0) {
                    for (int i = 0; i < len; i++) {
                        de_sum += read[i] & 0xFF;
                    }
                    size += len;
                }
                if (enabled) Log.e(tag, "size = " + size);
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any failed step leaves this labelled block with break, going straight to the final
            // pause and finish.
            upload:
            {
                // command 164
                int cmd = 164;
                // First packet: 164 at offset 0 and 1 at offsets 4 and 8; the reply must carry
                // packet number 2.
                writeInt(b_temp_int, cmd);
                copyBytes(b_packet, b_temp_int, 4, 0);
                cmd = 1;
                writeInt(b_temp_int, cmd);
                copyBytes(b_packet, b_temp_int, 4, 4);
                copyBytes(b_packet, b_temp_int, 4, 8);
                if (sendFirmware(context, b_packet, 2) != 0) {
                    break upload;
                }

                // command 0xa0 with the data size and the file header
                cmd = 0xa0;
                // Second packet: 0xa0, 3, 0 and the file size at offsets 0, 4, 8 and 12, then the
                // first 48 file bytes at offset 16, filling all 64 bytes; the reply must carry
                // packet number 4.
                writeInt(b_temp_int, cmd);
                copyBytes(b_packet, b_temp_int, 4, 0);
                cmd = 0x3;
                writeInt(b_temp_int, cmd);
                copyBytes(b_packet, b_temp_int, 4, 4);
                cmd = 0;
                writeInt(b_temp_int, cmd);
                copyBytes(b_packet, b_temp_int, 4, 8);
                cmd = size;
                writeInt(b_temp_int, cmd);
                copyBytes(b_packet, b_temp_int, 4, 12);

                try {
                    // Reopened so reading starts again at the first byte after the sizing pass.
                    fis = new FileInputStream(file);
                    byte[] bb = new byte[56];
                    byte[] head = new byte[48];
                    long headerBytes = fis.read(head);
                    Log.d(tag, "file_count:" + headerBytes);
                    copyBytes(b_packet, head, 48, 16);
                    if (sendFirmware(context, b_packet, 4) != 0) {
                        fis.close();
                        break upload;
                    }

                    /* bulk data upgrade */
                    progressType = typeCreate;
                    publishProgress(new Bundle[0]);
                    int per1 = 64;
                    long time = System.currentTimeMillis();
                    // The 48 header bytes already sent count as sent, so sentByte starts at 48.
                    sentByte = per1 - 16;
                    int packet_ID = 5;
                    // Each pass sends the next 56 file bytes at offset 8 behind a packet number at
                    // offset 4. The number written is packet_ID, the reply must carry packet_ID +
                    // 1, and packet_ID then moves on by 2: the first pass writes 5 and expects 6,
                    // the next writes 7. A 200-byte file sends 56, 56 and a last 40 bytes.
                    while (sentByte < size) { // 56 bytes bulk data
                        ThreadUtil.sleep(20);
                        // Clearing leaves zeros in the first four bytes and after a short last
                        // chunk.
                        Arrays.fill(b_packet,(byte)0);
                        fis.read(bb);

                        cmd = packet_ID;
                        writeInt(b_temp_int, cmd);
                        copyBytes(b_packet, b_temp_int, 4, 4);
                        packet_ID++;

                        if (size - sentByte > 56) {
                            copyBytes(b_packet, bb, 56, 8);

                            if (sendFirmware(context, b_packet, packet_ID++) != 0) {
                                fis.close();
                                break upload;
                            }

                            // Progress refreshes at most about once a second rather than per
                            // packet.
                            if ((System.currentTimeMillis() - time) > 1000) {
                                progressType = typeRefresh;
                                publishProgress(new Bundle[0]);
                                time = System.currentTimeMillis();
                            }
                        } else {
                            int length = size - sentByte;
                            copyBytes(b_packet, bb, length, 8);

                            if (sendFirmware(context, b_packet, packet_ID++) != 0) {
                                fis.close();
                                break upload;
                            }

                            // The int at offset 8 of the last reply is only logged beside the
                            // file's byte sum; nothing depends on it.
                            byte[] rb_packet = dcf.getBuffer().getBytes();

                            long cecheckSum = readInt(rb_packet, 8);
                            if (enabled) {
                                Log.e(tag, "cecheck: 0x" + Long.toHexString(cecheckSum));
                                Log.e(tag, "DE: 0x" + Long.toHexString(de_sum));
                            }
                            sentByte = size;
                            progressType = typeEnd;
                            publishProgress(new Bundle[0]);
                            break;
                        }
                        sentByte  += 56;
                    }

                    fis.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    // any other failure is shown, and still ends the task below
                    showSendError(context);
                }
            }

            // Reached when the block ends, completed or broken out of; the 2 s pause comes before
            // finished is set, so a waiter returns only after it.
            ThreadUtil.sleep(2000);
            setFinished(true); // finish

            return null;
        }

        /**
         * Runs on the UI thread per publishProgress and acts on progressType as read at that
         * moment.
         */
        protected void handleProgress(Bundle[] b) {
            String contents;

            Bundle dialog_b;
            if (progressType == typeCreate) {
                if (enabled) Log.e(tag, "TYPE_CREATE_UPDATE_MENU");
                dialog_b = new Bundle();
                contents = context.getResources().getString(StringIds.mcuUpdateMessage);
                dialog_b.putString("content", contents);
                dialog_b.putInt("digital", size);
                // The create message carries the total size under digital; refresh and end pass
                // sentByte as the progress value.
                dcf.postToPrimary(UiCommand.UiCommandType.UI_CREATE_PROGRESS_HOR_UPDATE.ordinal(), dialog_b, 0, 0, 0);
            } else if (progressType == typeRefresh) {
                if (enabled) Log.e(tag, "TYPE_REFRESH_UPDATE_MENU");
                dcf.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_PROGRESS_HOR_UPDATE.ordinal(), null, sentByte, 0, 0);
            } else if (progressType == typeEnd) {
                if (enabled) Log.e(tag, "TYPE_END_UPDATE_MENU");
                dcf.postToPrimary(UiCommand.UiCommandType.UI_REFRESH_PROGRESS_HOR_UPDATE.ordinal(), null, sentByte, 0, 0);

                // On completion the event tracker gets flag 1 and a done dialog appears after 1.5
                // s.
                dcf.getEventTracker().addFlag(1);

                contents = context.getResources().getString(StringIds.updateDoneMessage);
                String t_s = context.getResources().getString(StringIds.updateDoneTitle);
                showDialog(t_s, contents, 0, 1500);
            }
        }

        /**
         * AsyncTask is used raw, so arguments and progress values are cast here to what runUpdate
         * and handleProgress take.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return runUpdate((Context[]) params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            handleProgress((Bundle[]) values);
        }
    }
}
