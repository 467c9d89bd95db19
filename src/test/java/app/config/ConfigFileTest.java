/*
 * Checks saving the device configuration to a file and loading it back, against a simulated
 * device. Before each test the device starts fresh with antennas[1] set to 2 and the app synced.
 * Save and load both go through the file picker, using Uri.fromFile on a single cache file. load()
 * also answers the confirmation, while loadFailure() and loadToTheEnd() write the file's bytes
 * first. The saved format read here is a 'V' byte followed by 9-byte records.
 */
package app.config;

import static com.project.franklin.dcf_new_generation.AppRunner.click;
import static com.project.franklin.dcf_new_generation.AppRunner.dialog;
import static com.project.franklin.dcf_new_generation.AppRunner.text;
import static com.project.franklin.dcf_new_generation.AppRunner.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.project.franklin.dcf_new_generation.AppRunner;
import com.project.franklin.dcf_new_generation.MainActivity;
import com.project.franklin.dcf_new_generation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import app.channel.ui.DialogManager.DialogType;
import app.transmission.ViewIds;
import standin.DcfDevice;

/**
 * Saving the configuration to a file, and loading a file the app is opened on.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigFileTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DcfDevice device;
    private ActivityController<MainActivity> controller;
    private final File file = new File(context.getCacheDir(), "setup.dcf");

    @Before
    public void start() {
        device = DcfDevice.attach(context, false);
        device.antennas[1] = 2;
        controller = AppRunner.start(new Intent(Intent.ACTION_MAIN));
        AppRunner.sync();
    }

    /** Menu "Load configuration", the file from the picker, and yes (determination type 4). */
    private void load() {
        AppRunner.pick(controller.get(), R.id.load_config, Uri.fromFile(file));
        click(dialog(DialogType.DIALOG_DETERMINATION), ViewIds.determination_positive);
    }

    private static byte[] record(byte[] saved, int index) {
        // Record i spans bytes 1 + 9i to 9 + 9i after the leading 'V', so record 2 is bytes 19 to
        // 27.
        return Arrays.copyOfRange(saved, 1 + 9 * index, 10 + 9 * index);
    }

    @Test
    public void savedFileLoadsBackOntoTheDevice() throws IOException {
        AppRunner.pick(controller.get(), R.id.save_config, Uri.fromFile(file));
        // The save is complete once the file reaches 512 bytes.
        waitFor(() -> file.length() == 512, 30);
        byte[] saved = Files.readAllBytes(file.toPath());
        assertEquals('V', saved[0]);
        assertArrayEquals(new byte[]{23, -1, 95, 3, 0, 16 + 4 + 255 - 256, 64, 0, 0}, record(saved, 0));
        assertArrayEquals(new byte[]{23, 1, 5, 7, 1, 0, 0, 0, 0}, record(saved, 2));
        assertArrayEquals(new byte[]{23, 2, -1, -1, 0, 0, 0, 0, 0}, record(saved, 3));
        assertArrayEquals(new byte[]{33, -1, 'E', 'U', 'R', 0, 0, 0, 0}, record(saved, 33));
        assertArrayEquals(new byte[]{60, 0, 2, 0, 0, 0, 0, 0, 0}, record(saved, 34));
        assertArrayEquals(new byte[]{55, -1, 1, 0, 1, 1, -1, 0, 0}, record(saved, 35));
        assertArrayEquals(new byte[]{61, 55, 0, 0, 0, 0, 0, 0, 0}, record(saved, 36));

        // The device is moved away from the saved values, so the checks below pass only if the
        // load writes them back. Level 95 and slope 3 are bytes 2 and 3 of record 0, and threshold
        // 55 is byte 1 of record 36.
        device.level = 100;
        device.slope = 7;
        device.antennas[1] = 0;
        device.threshold = 50;
        load();
        waitFor(() -> device.level == 95 && device.packets(15).size() == 2, 60);
        assertEquals(3, device.slope);
        waitFor(() -> device.antennas[1] == 2 && device.threshold == 55, 30);
        assertEquals(2, device.packets(21).size());
        assertArrayEquals(new int[]{5, 7, 1, 1}, device.channels.get(1));
        waitFor(() -> dialog(DialogType.DIALOG_PROCESSING_VER) == null, 30);
        assertEquals("Firmware 1.2.0\nCH1 Input 1: F02 → F03\nCH2 Input 2: C22 → C24", AppRunner.screen(controller.get()));
    }

    @Test
    public void anUnwritableFileIsReported() {
        // The missing folder is not created, so opening the file for writing fails.
        AppRunner.pick(controller.get(), R.id.save_config, Uri.fromFile(new File(context.getCacheDir(), "missing/setup.dcf")));
        waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null, 30);
        assertEquals("Write FileName failed.", text(dialog(DialogType.DIALOG_NOTIFICATION), ViewIds.notification_message));
    }

    private void write(byte[] content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    private String loadFailure(byte[] content) throws IOException {
        write(content);
        load();
        waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null, 60);
        return text(dialog(DialogType.DIALOG_NOTIFICATION), ViewIds.notification_message);
    }

    /** Loads the file to its end: the load reads the customer code (48) twice. */
    private void loadToTheEnd(byte[] content) throws IOException {
        write(content);
        // Counts the opcode 48 packets before loading, since earlier steps may already have sent
        // some. The load is over once two more arrive, and the idle lets the last steps finish.
        int checks = device.packets(48).size();
        load();
        waitFor(() -> device.packets(48).size() >= checks + 2, 60);
        AppRunner.idle(3000);
    }

    @Test
    public void theLastRecordIsLoadedOnce() throws IOException {
        // A 'V' header, then a 55 record and a 23 record that ends the file; the device and the
        // registry each end up with one channel.
        loadToTheEnd(new byte[]{'V', 55, -1, 1, 0, 1, 1, -1, 0, 0, 23, 0, 1, 2, 0, 0, 0, 0, 0});
        assertEquals(1, device.channels.size());
        assertEquals(1, AppRunner.hub().getRegistry().getChannelTotal());
    }

    @Test
    public void aSatelliteGainOutOfRangeStillLoadsTheOtherSettings() throws IOException {
        AppRunner.hub().getSessionTracker().addFlag(128);
        device.threshold = 50;
        // The 64 record carries 50 in byte 1 and 2 in byte 2. The load still sets polarization 2,
        // and threshold 57 comes from the 61 record that follows.
        loadToTheEnd(new byte[]{'V', 55, -1, 1, 0, 1, 1, -1, 0, 0, 64, 50, 2, 0, 0, 0, 0, 0, 0,
                61, 57, 0, 0, 0, 0, 0, 0, 0});
        assertEquals(2, device.polarization);
        assertEquals(57, device.threshold);
    }

    @Test
    public void aFileWithoutTheHeaderIsRefused() throws IOException {
        // Only the first byte differs from a valid file: 'X' in place of 'V'.
        assertEquals(context.getString(R.string.filter_error_message),
                loadFailure(new byte[]{'X', 55, -1, 1, 0, 1, 1, -1, 0, 0}));
    }

    @Test
    public void aCountryTheDeviceLacksIsRefused() throws IOException {
        // A record 33 naming country XYZ is refused, and no opcode 29 packet is sent.
        byte[] content = {'V', 55, -1, 1, 0, 1, 1, -1, 0, 0, 33, -1, 'X', 'Y', 'Z', 0, 0, 0, 0};
        assertEquals(context.getString(R.string.country_unsupported_message), loadFailure(content));
        assertEquals(0, device.packets(29).size());

        // The task hands the failure to its callback.
        String[] outcome = new String[1];
        // Runs the same load as a task on its own; a one-element array lets the anonymous callback
        // record which method ran.
        new LoadConfigTask(context, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                outcome[0] = "success";
            }

            @Override
            public void onFailure(Object result) {
                outcome[0] = "failure";
            }
        }).execute(Uri.fromFile(file));
        waitFor(() -> outcome[0] != null, 60);
        assertEquals("failure", outcome[0]);
    }
}
