/*
 * Exercises software, frequency-table and MCU updates and the reboot against a simulated device,
 * checking how many packets of each opcode arrive and which notice the app shows. updateFile()
 * builds the update files. They are either placed in the public downloads folder, where the update
 * menu finds the POLAR_ named files, or written to the cache folder and handed over through the
 * file picker. notice() and waitForFailure() wait for the notification dialog and read its
 * message. serveInPieces() replaces a file's content stream to test short reads and read errors.
 * Each test attaches its own device before starting the activity.
 */
package app.channel.ui;

import static com.project.franklin.dcf_new_generation.AppRunner.click;
import static com.project.franklin.dcf_new_generation.AppRunner.dialog;
import static com.project.franklin.dcf_new_generation.AppRunner.hub;
import static com.project.franklin.dcf_new_generation.AppRunner.text;
import static com.project.franklin.dcf_new_generation.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.project.franklin.dcf_new_generation.AppRunner;
import com.project.franklin.dcf_new_generation.FileProvider;
import com.project.franklin.dcf_new_generation.MainActivity;
import com.project.franklin.dcf_new_generation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.channel.ui.DialogManager.DialogType;
import app.config.SoftwareUpdater;
import app.device.sync.DeviceCommand;
import app.transmission.ViewIds;
import standin.DcfDevice;

/**
 * Software, frequency-table and data updates, MCU updates and the reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** An update file: version, data length, customer code, model, flag, crc, then the data. */
    static byte[] updateFile(int major, int minor, int patch, int customer, int dataLength, int declared) {
        // The file is the 10-byte header plus dataLength bytes, while declared goes into header
        // bytes 3 to 5 big-endian, so the two lengths can differ. For declared 130 those bytes are
        // 0, 0, (byte) 130. The data is filled with (byte) (i * 31), so byte 10 is 310 - 256 = 54.
        byte[] file = new byte[10 + dataLength];
        byte[] header = {(byte) major, (byte) minor, (byte) patch, (byte) (declared >> 16),
                (byte) (declared >> 8), (byte) declared, (byte) customer, 2, 2, 0};
        System.arraycopy(header, 0, file, 0, 10);
        for (int i = 10; i < file.length; i++) {
            file[i] = (byte) (i * 31);
        }
        return file;
    }

    static File write(File folder, String name, byte[] data) throws IOException {
        // Creates the folder if it is missing and replaces any file of the same name.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    private String notice() {
        // Waits up to 60 for a notification and returns its message, reading whichever
        // notification is showing at that moment.
        waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null, 60);
        return text(dialog(DialogType.DIALOG_NOTIFICATION), ViewIds.notification_message);
    }

    /** Chooses the menu item, then answers yes. */
    private static void confirm(MainActivity activity, int item) {
        AppRunner.menu(activity, item);
        click(dialog(DialogType.DIALOG_DETERMINATION), ViewIds.determination_positive);
    }

    @Test
    public void softwareAndTableUpdatesFromDownloads() throws IOException {
        write(downloads(), "POLAR_sw_upgrade.bin", updateFile(2, 1, 5, 1, 130, 130));
        write(downloads(), "POLAR_frequencyTable_upgrade.bin", updateFile(1, 0, 3, 1, 70, 70));
        DcfDevice device = DcfDevice.attach(context, false);
        MainActivity activity = AppRunner.startSynced();

        AppRunner.menu(activity, R.id.update);
        UpdateSelectionDialog selection = (UpdateSelectionDialog) dialog(DialogType.DIALOG_UPDATE_SELECTION);
        // The versions shown come from the first three header bytes of each file in downloads.
        assertEquals("Software file: 2.1.5", text(selection, ViewIds.sw_file_version));
        assertEquals("Frequency table file: 1.0.3", text(selection, ViewIds.table_file_version));
        click(selection, ViewIds.sw_update_button);
        AppRunner.idle(100);
        click(dialog(DialogType.DIALOG_DETERMINATION), ViewIds.determination_positive);
        waitFor(() -> dialog(DialogType.DIALOG_PROCESSING_HOR) != null, 30);
        assertEquals("Updating software 2.1.5", text(dialog(DialogType.DIALOG_PROCESSING_HOR), ViewIds.progress_message));
        assertEquals(context.getString(R.string.update_done_message), notice());
        assertEquals(1, device.updates);
        // The 130-byte software image arrives as three opcode 25 packets; the 70-byte table below
        // adds two more, making five.
        assertEquals(3, device.packets(25).size());

        AppRunner.menu(activity, R.id.update);
        click(dialog(DialogType.DIALOG_UPDATE_SELECTION), ViewIds.table_update_button);
        AppRunner.idle(100);
        click(dialog(DialogType.DIALOG_DETERMINATION), ViewIds.determination_positive);
        waitFor(() -> device.updates == 2, 60);
        assertEquals(5, device.packets(25).size());
    }

    @Test
    public void anUpdateForAnotherCustomerIsRefused() throws IOException {
        // Customer code 7 in header byte 6 differs from the 1 used by the accepted files. No table
        // file is written, so the table line reports none found.
        write(downloads(), "POLAR_sw_upgrade.bin", updateFile(2, 1, 5, 7, 130, 130));
        DcfDevice device = DcfDevice.attach(context, false);
        MainActivity activity = AppRunner.startSynced();
        AppRunner.menu(activity, R.id.update);
        assertEquals("Frequency table file: no file found", text(dialog(DialogType.DIALOG_UPDATE_SELECTION),
                ViewIds.table_file_version));
        click(dialog(DialogType.DIALOG_UPDATE_SELECTION), ViewIds.sw_update_button);
        AppRunner.idle(100);
        click(dialog(DialogType.DIALOG_DETERMINATION), ViewIds.determination_positive);
        assertEquals(context.getString(R.string.init_error_first_flag_message), notice());
        assertTrue(device.packets(25).isEmpty());
    }

    @Test
    public void dataUpdateAndSoftwareUpdateFromAFile() throws IOException {
        DcfDevice device = DcfDevice.attach(context, false);
        MainActivity activity = AppRunner.startSynced();
        Bundle data = new Bundle();
        data.putInt("crc8", 0x5A);
        data.putByteArray("rawData", new byte[100]);
        // A table update sent as a command with 100 raw bytes ends in two opcode 25 packets. The
        // 200-byte software file picked next adds four, making six.
        AppRunner.send(DeviceCommand.CommandType.CMD_FREQ_TABLE_UPDATE, data, 0);
        waitFor(() -> device.updates == 1, 60);
        assertEquals(2, device.packets(25).size());

        File file = write(context.getCacheDir(), "software.bin", updateFile(3, 0, 1, 1, 200, 200));
        AppRunner.pick(activity, R.id.sw_update_file, FileProvider.register(file));
        waitFor(() -> device.updates == 2, 60);
        assertEquals(6, device.packets(25).size());
        waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null, 30);
        assertEquals(context.getString(R.string.update_done_message), notice());

        // An updater started again waits for its new update.
        SoftwareUpdater updater = new SoftwareUpdater();
        // Each start must block in waitUntilDone until its own update is counted, so the device
        // total steps to 3 and then to 4.
        for (int updates = 3; updates <= 4; updates++) {
            updater.start(context, FileProvider.register(file), 0);
            updater.waitUntilDone();
            assertEquals(updates, device.updates);
        }
    }

    /** The file as a content stream that hands out at most 16 bytes a read, and fails after failAt. */
    private void serveInPieces(Uri uri, File file, int failAt) {
        // Each read asks the file for at most 16 bytes and adds what it got to read; Math.max
        // stops the -1 of end of file from lowering the count. Once read reaches failAt, every
        // further read throws. With failAt 100, six reads give 96 bytes, the seventh is still
        // served and brings the count to 112, and the eighth throws. With failAt 1, only the first
        // read is served, and Integer.MAX_VALUE never fails.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FilterInputStream(new FileInputStream(file)) {
                    int read;

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        if (read >= failAt) {
                            throw new IOException("read error");
                        }
                        int n = super.read(b, off, Math.min(len, 16));
                        read += Math.max(n, 0);
                        return n;
                    }
                };
            } catch (FileNotFoundException e) {
                // The supplier cannot throw a checked exception, so a missing file ends the test
                // as an assertion failure.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aSoftwareFileThatReadsInPiecesOrFails() throws IOException {
        DcfDevice device = DcfDevice.attach(context, false);
        MainActivity activity = AppRunner.startSynced();
        File file = write(context.getCacheDir(), "software.bin", updateFile(3, 0, 1, 1, 200, 200));
        Uri uri = FileProvider.register(file);
        serveInPieces(uri, file, Integer.MAX_VALUE);
        AppRunner.pick(activity, R.id.sw_update_file, uri);
        waitFor(() -> device.updates == 1, 60);
        // Reading in 16-byte pieces still yields four opcode 25 packets for the 200 data bytes,
        // the same as the whole-file pick in the previous test.
        assertEquals(4, device.packets(25).size());
        // The success notice comes last, so it cannot replace the next failure's.
        String done = context.getString(R.string.update_done_message);
        waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null && done.equals(notice()), 30);

        // A read error part way through is shown, and the transfer is still closed.
        serveInPieces(uri, file, 100);
        AppRunner.pick(activity, R.id.sw_update_file, uri);
        waitForFailure();
        // The failed transfer adds a second opcode 26 packet to the one from the successful
        // update, and one more opcode 25 packet, making five.
        assertEquals(2, device.packets(26).size());
        assertEquals(5, device.packets(25).size());

        // A header that cannot be read starts no transfer.
        click(dialog(DialogType.DIALOG_NOTIFICATION), ViewIds.notification_ok);
        serveInPieces(uri, file, 1);
        AppRunner.pick(activity, R.id.sw_update_file, uri);
        waitForFailure();
        // The opcode 26 count staying at 2 shows that this attempt opened nothing that needed
        // closing.
        assertEquals(2, device.packets(26).size());

        click(dialog(DialogType.DIALOG_NOTIFICATION), ViewIds.notification_ok);
        // A file that was never written fails with the same update error.
        AppRunner.pick(activity, R.id.sw_update_file, FileProvider.register(new File(context.getCacheDir(), "gone.bin")));
        waitForFailure();
    }

    private void waitForFailure() {
        // Matching the text lets the wait pass over a different notification that is still
        // showing.
        String failed = context.getString(R.string.sw_update_error_message);
        waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null && failed.equals(notice()), 60);
    }

    @Test
    public void aFileLongerThanItsHeaderSaysIsNotSent() throws IOException {
        DcfDevice device = DcfDevice.attach(context, false);
        MainActivity activity = AppRunner.startSynced();
        // 200 data bytes against a declared 150 make the file longer than its header says, and it
        // is refused before any opcode 24 packet.
        File file = write(context.getCacheDir(), "software.bin", updateFile(3, 0, 1, 1, 200, 150));
        AppRunner.pick(activity, R.id.sw_update_file, FileProvider.register(file));
        assertEquals(context.getString(R.string.sw_update_error_message), notice());
        assertTrue(device.packets(24).isEmpty());
    }

    /** An MCU image of 200 bytes goes out as a start packet, a header and three data packets. */
    @Test
    public void mcuUpdatesInLoaderMode() throws IOException {
        byte[] image = new byte[200];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        write(downloads(), "POLAR_mcu_upgrade.bin", image);
        DcfDevice device = DcfDevice.attach(context, true);
        // Started without the sync the other tests wait for. notice() waits for the notification
        // shown at startup before flag 65536 is checked.
        MainActivity activity = AppRunner.start(new android.content.Intent(android.content.Intent.ACTION_MAIN)).get();
        notice();
        assertTrue(hub().getEventTracker().hasFlag(65536));

        confirm(activity, R.id.mcu_update);
        // The menu update yields three opcode 0 packets plus one each of 0xA4 and 0xA0, then flag
        // 1 is set. The picked file below brings the opcode 0 packets to six and clears flag 1.
        waitFor(() -> device.packets(0).size() == 3, 60);
        assertEquals(1, device.packets(0xA4).size());
        assertEquals(1, device.packets(0xA0).size());
        waitFor(() -> hub().getEventTracker().hasFlag(1), 60);

        File file = write(context.getCacheDir(), "mcu.bin", image);
        AppRunner.pick(activity, R.id.mcu_update_file, Uri.fromFile(file));
        waitFor(() -> device.packets(0).size() == 6, 60);
        waitFor(() -> !hub().getEventTracker().hasFlag(1), 60);
    }

    @Test
    public void rebootInAppModeAndNoDeviceNotice() {
        DcfDevice device = DcfDevice.attach(context, false);
        MainActivity activity = AppRunner.startSynced();
        confirm(activity, R.id.mcu_update);
        // In app mode, the confirmed mcu_update item ends in one device reboot, with byte 1 of the
        // opcode 45 packet equal to 0.
        waitFor(() -> device.reboots == 1, 30);
        assertEquals(0, device.packets(45).get(0)[1]);

        // With flag 131072 cleared, the same menu item shows the device-disconnect notice instead.
        hub().getEventTracker().clearFlag(131072);
        confirm(activity, R.id.mcu_update);
        assertEquals(context.getString(R.string.device_disconnect), notice());
    }
}
