package com.project.franklin.dcf_new_generation;

import static com.project.franklin.dcf_new_generation.AppRunner.dialog;
import static com.project.franklin.dcf_new_generation.AppRunner.hub;
import static com.project.franklin.dcf_new_generation.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.channel.ui.DialogManager.DialogType;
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
        DcfDevice device = DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = AppRunner.startSynced();

        assertEquals("EUR", screen(activity, ResIdControl.viewIdAlt13));
        assertEquals("Port 2 filter 1", screen(activity, ResIdControl.viewIdAlt10));
        assertEquals("Firmware 1.2.0\nCH1 Input 1: F02 → F03\nCH2 Input 2: C22 → C24",
                screen(activity, ResIdControl.viewIdAlt14));
        assertEquals(device.tableSize(), hub().getQueue().getTotalChannels());
        assertEquals(4, hub().getQueue().getStartChannel(1));
        assertEquals(95, hub().getRegistry().getOutputMode());
        assertFalse(hub().getEventTracker().hasFlag(65536));
        assertEquals(null, dialog(DialogType.DIALOG_PROCESSING_VER));
    }

    @Test
    public void incompatibleFirmwareShowsItsNoticeAndClearsTheRegistry() {
        DcfDevice device = DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        device.firmware[0] = 0;
        AppRunner.start(new Intent(Intent.ACTION_MAIN));
        AppRunner.waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null, 60);

        AlertDialog notice = dialog(DialogType.DIALOG_NOTIFICATION);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.incompatible_version_message),
                text(notice, ViewIds.notification_message));
        assertEquals(0, hub().getRegistry().getChannelTotal());
        assertEquals(0, hub().getQueue().getTotalChannels());
        assertFalse(hub().getEventTracker().hasFlag(131072));
    }

    @Test
    public void tooManyCountriesFailTheSync() {
        DcfDevice device = DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        device.countries = new String[31];
        java.util.Arrays.fill(device.countries, "EUR");
        AppRunner.start(new Intent(Intent.ACTION_MAIN));
        AppRunner.waitFor(() -> dialog(DialogType.DIALOG_NOTIFICATION) != null, 60);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sync_failed_message),
                text(dialog(DialogType.DIALOG_NOTIFICATION), ViewIds.notification_message));
        assertTrue(device.packets(37).isEmpty());
    }
}
