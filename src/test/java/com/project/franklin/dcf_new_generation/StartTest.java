/*
 * Runs the app against a DcfDevice through AppRunner and checks what the start-up sync leaves on
 * the screen and in the hub. The device is set up before start; the tests then wait for sync, or
 * for the notice dialog when sync fails. They check the screen, the registry, the channel table,
 * the flags and the packets the device received.
 */
package com.project.franklin.dcf_new_generation;

import static com.project.franklin.dcf_new_generation.AppRunner.dialog;
import static com.project.franklin.dcf_new_generation.AppRunner.hub;
import static com.project.franklin.dcf_new_generation.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.channel.ui.DialogManager.DialogType;
import app.channel.ui.UiCommand;
import app.resid.ResIdControl;
import app.transmission.ViewIds;
import standin.DcfDevice;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static String screen(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startUpSyncShowsTheDevice() {
        // The default device lists BRA, EUR, AUS, ITA and selects country 1, so the spinner shows
        // EUR.
        DcfDevice device = DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = AppRunner.startSynced();

        assertEquals("EUR", ((Spinner) activity.findViewById(ResIdControl.viewIdAlt13)).getSelectedItem());
        // The device's filters are {0, 1, 1, 0}, so port 2 (index 1) has filter 1, and every
        // antenna is off.
        assertEquals("Port 2 filter 1, antenna off", screen(activity, ResIdControl.viewIdAlt10));
        // In the device's table F01–F04 take indices 0–3 and C21 takes index 4. Channel {1, 2,
        // port 0} therefore reads F02 → F03 on Input 1, and {5, 7, port 1} reads C22 → C24 on
        // Input 2. The firmware bytes 1, 2, 0 give 1.2.0.
        assertEquals("Firmware 1.2.0\nCH1 Input 1: F02 → F03\nCH2 Input 2: C22 → C24", AppRunner.screen(activity));
        // The device table has 4 FM plus 49 UHF entries, which makes 53.
        assertEquals(device.tableSize(), hub().getChannelTable().getTotalChannels());
        // Index 4 is where band 1 (C21) begins in the device's table.
        assertEquals(4, hub().getChannelTable().getStartChannel(1));
        assertEquals(95, hub().getRegistry().getPowerLevel());
        assertFalse(hub().getEventTracker().hasFlag(65536));
        assertEquals(null, dialog(DialogType.DIALOG_PROCESSING_VER));
    }

    /** A refresh shows the registry on the controls and sends none of it back to the device. */
    @Test
    public void aRefreshSendsNothingToTheDevice() {
        DcfDevice device = DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        // These values all differ from the device's defaults, so the switches and the level can
        // only show them if the sync read them back.
        device.amps[1] = 1;
        device.masterAmp = 1;
        device.level = 100;
        device.threshold = 57;
        device.monitor = 1;
        MainActivity activity = AppRunner.startSynced();
        // Changed only in the app's registry after the sync, so a refresh that wrote to the device
        // would show up in its packets.
        hub().getRegistry().setPortAmp(2, 1);
        hub().getRegistry().setSlope(6);
        AppRunner.post(UiCommand.UiCommandType.UI_REFRESH_ALL, null);
        AppRunner.idle(500);

        assertTrue(((CompoundButton) activity.findViewById(ResIdControl.viewIdAlt02)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(ResIdControl.viewIdAlt03)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(ResIdControl.viewIdAlt05)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(ResIdControl.viewIdAlt15)).isChecked());
        assertEquals("Channel power level: 100", screen(activity, R.id.level_label));
        assertEquals(6, ((SeekBar) activity.findViewById(R.id.slope)).getProgress());
        // A device threshold of 57 shows as progress 7.
        assertEquals(7, ((SeekBar) activity.findViewById(R.id.threshold)).getProgress());
        // Only the sync's queries (0xFF) went out under the setting opcodes.
        for (int opcode : new int[]{16, 17, 19, 29, 30, 61, 62, 63, 66}) {
            for (byte[] packet : device.packets(opcode)) {
                // −1 is 0xFF as a signed byte, the query value the sync sends.
                assertEquals(-1, packet[1]);
            }
        }
    }

    /** A model 2 device (extended table) reads back its antennas and satellite settings. */
    @Test
    public void theModelDecidesTheFeatures() {
        // Model major 2 with antenna power on port 2 and polarization 4, both of which the default
        // model leaves unread.
        DcfDevice device = AppRunner.attach(2);
        device.antennas[1] = 2;
        device.polarization = 4;
        MainActivity activity = AppRunner.startSynced();

        for (int flag : new int[]{4, 64, 128, 8192}) {
            assertTrue(hub().getSessionTracker().hasFlag(flag));
        }
        assertFalse(hub().getSessionTracker().hasFlag(8 | 512 | 32768));
        // Read through opcode 60 with only a port set, which the device answers with that port's
        // antenna power.
        assertEquals(2, hub().getRegistry().getPortAntenna(1));
        // The device answers opcode 61 with 0xFF by returning its polarization.
        assertEquals(4, ((Spinner) activity.findViewById(R.id.polarization)).getSelectedItemPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sat_gain).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ResIdControl.viewIdAlt15).getVisibility());
        // Model 2 hides the threshold control.
        assertEquals(View.GONE, activity.findViewById(R.id.threshold).getVisibility());
    }

    @Test
    public void incompatibleFirmwareShowsItsNoticeAndClearsTheRegistry() {
        DcfDevice device = DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        // A firmware major of 0 is rejected, so the start-up sync never sets its done flag and the
        // test waits for the notice instead.
        device.firmware[0] = 0;
        AppRunner.start(new Intent(Intent.ACTION_MAIN));
        AppRunner.waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null, 60);

        AlertDialog notice = dialog(DialogType.DIALOG_NOTIFICATION);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.incompatible_version_message),
                text(notice, ViewIds.notification_message));
        // Both the registry and the channel table are left empty.
        assertEquals(0, hub().getRegistry().getChannelTotal());
        assertEquals(0, hub().getChannelTable().getTotalChannels());
        assertFalse(hub().getEventTracker().hasFlag(131072));
    }

    @Test
    public void tooManyCountriesFailTheSync() {
        DcfDevice device = DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        // Thirty-one entries make the country count in the device's opcode 36 reply too high for
        // the sync.
        device.countries = new String[31];
        java.util.Arrays.fill(device.countries, "EUR");
        AppRunner.start(new Intent(Intent.ACTION_MAIN));
        AppRunner.waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null, 60);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sync_failed_message),
                text(dialog(DialogType.DIALOG_NOTIFICATION), ViewIds.notification_message));
        // The sync stops after the count, before it asks for any country list with opcode 37.
        assertTrue(device.packets(37).isEmpty());
    }
}
