/*
 * Uses a device attached as model 3.x, for which session flag 8 is set and channel edits go
 * through ChMultiEditDialog. The test adds a channel and sets its span through the count spinner,
 * confirms it, then narrows the span and checks which outputs the registry frees. Index 3 of a
 * device record holds the span count.
 */
package app.channel.ui;

import static com.project.franklin.dcf_new_generation.AppRunner.click;
import static com.project.franklin.dcf_new_generation.AppRunner.hub;
import static com.project.franklin.dcf_new_generation.AppRunner.idle;
import static com.project.franklin.dcf_new_generation.AppRunner.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.project.franklin.dcf_new_generation.AppRunner;
import com.project.franklin.dcf_new_generation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.transmission.ViewIds;
import standin.DcfDevice;

/**
 * A device with the multi-channel table (model 3.x): ChMultiEditDialog adds and edits channels
 * that span 1 to 4 outputs.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiChannelDialogTest {

    /**
     * Opens the dialog like ChannelDialogTest, then waits until its executor exists and FLAG_APPLY
     * is clear.
     */
    private static ChMultiEditDialog open(MainActivity activity, int type, int index) {
        ChannelDialogTest.open(activity, type, index);
        ChMultiEditDialog dialog = (ChMultiEditDialog) AppRunner.dialog(DialogManager.DialogType.DIALOG_MULTI_CHANNEL_EDIT);
        waitFor(() -> dialog.executor != null && !dialog.hasFlag(dialog.FLAG_APPLY), 30);
        return dialog;
    }

    /**
     * Spinner position count-1 selects a span of count outputs. The selection is retried only
     * while event flag 262144 is clear.
     */
    private static void chooseCount(ChMultiEditDialog dialog, int count) {
        waitFor(() -> {
            if (dialog.channelNum == count) {
                return true;
            }
            if (!hub().getEventTracker().hasFlag(262144)) {
                dialog.spinnerChannel.setSelection(count - 1);
            }
            return false;
        }, 30);
    }

    @Test
    public void addsAndEditsAChannelOverSeveralOutputs() {
        DcfDevice device = AppRunner.attach(3);
        MainActivity activity = AppRunner.startSynced();
        assertTrue(hub().getSessionTracker().hasFlag(8));
        // The synced channel 1 spans one output.
        assertEquals(1, hub().getRegistry().getChannelCount(1));

        ChMultiEditDialog add = open(activity, 3, 0);
        waitFor(() -> device.channels.size() == 3, 30);
        chooseCount(add, 3);
        waitFor(() -> device.channels.get(2)[3] == 3, 30);
        assertArrayEquals(new int[]{4, 4, 1, 3}, device.channels.get(2));
        click(add, ViewIds.viewIdLowerN);
        idle(500);
        assertEquals(3, hub().getRegistry().getChannelCount(2));
        // Outputs 4 to 6 are taken now, so the next window of three starts at 8.
        assertEquals(8, hub().getRegistry().getAvailableChannel(3, 1, 3, 3));

        ChMultiEditDialog edit = open(activity, 4, 2);
        // The edit dialog starts from the stored span of 3.
        assertEquals(3, edit.channelNum);
        chooseCount(edit, 2);
        waitFor(() -> device.channels.get(2)[3] == 2, 30);
        click(edit, ViewIds.viewIdLowerN);
        idle(500);
        assertEquals(2, hub().getRegistry().getChannelCount(2));
        // Narrowing the span to 2 frees output 6, which becomes the first free single output.
        assertEquals(6, hub().getRegistry().getAvailableChannel(1, 1, 3, 3));
    }
}
