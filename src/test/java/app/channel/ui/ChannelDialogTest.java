/*
 * Each test attaches a DcfDevice to the application and starts a synced MainActivity with two
 * channels. It then drives ChannelSettingDialog through spinner selections and button clicks. The
 * device's channel records are int arrays whose index 0 is the input and index 1 the output, and
 * the tests compare them with the registry after confirm or cancel.
 */
package app.channel.ui;

import static com.project.franklin.dcf_new_generation.AppRunner.click;
import static com.project.franklin.dcf_new_generation.AppRunner.hub;
import static com.project.franklin.dcf_new_generation.AppRunner.idle;
import static com.project.franklin.dcf_new_generation.AppRunner.text;
import static com.project.franklin.dcf_new_generation.AppRunner.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.Spinner;

import com.project.franklin.dcf_new_generation.AppRunner;
import com.project.franklin.dcf_new_generation.MainActivity;
import com.project.franklin.dcf_new_generation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.transmission.ViewIds;
import app.util.ChannelItem;
import standin.DcfDevice;

/**
 * Adding (type 3) and editing (type 4) one channel through ChannelSettingDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelDialogTest {
    private DcfDevice device;
    private MainActivity activity;

    @Before
    public void start() {
        device = DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        // Returns only after the activity has synced with the attached device.
        activity = AppRunner.startSynced();
    }

    /** Menu "Add channel" (type 3), or a tap on the channel's row (type 4). */
    static void open(MainActivity activity, int type, int index) {
        // Type 3 goes through the options menu. Otherwise the row is clicked, and the idle period
        // lets the posted edit command run.
        if (type == 3) {
            AppRunner.menu(activity, R.id.add_channel);
        } else {
            AppRunner.row(activity, index).performClick();
            idle(100);
        }
    }

    /**
     * Waits until the output spinner has an adapter and the dialog's Flag_channel_change is clear,
     * so the dialog is ready for selections.
     */
    private ChannelSettingDialog open(int type, int index) {
        open(activity, type, index);
        ChannelSettingDialog dialog = hub().getDialogManager().channelEditDialog;
        waitFor(() -> dialog.dialog_output_select_spinner.getAdapter() != null
                && !dialog.hasFlag(dialog.Flag_channel_change), 30);
        return dialog;
    }

    /** Picks the entry with that id as the user would, once the dialog takes selections. */
    static void choose(Spinner spinner, List items, int id, java.util.function.IntSupplier chosen) {
        // Linear search by item id. An id missing from the list runs past its end and throws
        // IndexOutOfBoundsException.
        int position = 0;
        while (((ChannelItem) items.get(position)).getId() != id) {
            position++;
        }
        int target = position;
        // Retried until the dialog reports the chosen id. The selection is made only while event
        // flag 262144 is clear, and otherwise the attempt is skipped and retried.
        waitFor(() -> {
            if (chosen.getAsInt() == id) {
                return true;
            }
            if (!hub().getEventTracker().hasFlag(262144)) {
                spinner.setSelection(target);
            }
            return false;
        }, 30);
    }

    @Test
    public void addTunesLiveReadsThePowerAndConfirms() {
        ChannelSettingDialog dialog = open(3, 0);
        // A new channel goes last, on the last channel's port, first free input of that band.
        waitFor(() -> device.channels.size() == 3, 30);
        // The new third record: input 4, output 4, and 1 at indexes 2 and 3.
        assertArrayEquals(new int[]{4, 4, 1, 1}, device.channels.get(2));
        assertEquals(16, dialog.input_channel_list_item.size());
        // Two fewer outputs than the device table holds entries.
        assertEquals(device.tableSize() - 2, dialog.output_channel_list_item.size());
        waitFor(() -> text(dialog, ViewIds.viewIdLowerX0).equals("Input Power 68 dBuV"), 30);

        choose(dialog.dialog_output_select_spinner, dialog.output_channel_list_item, 10, () -> dialog.channel_out);
        // Index 1 of the record is the output, so the device is tuned live before confirm.
        waitFor(() -> device.channels.get(2)[1] == 10, 30);
        waitFor(() -> text(dialog, ViewIds.viewIdLowerY0).equals(" "), 30);

        // viewIdLowerN confirms: the registry takes the new channel and the edit dialog is
        // cleared.
        click(dialog, ViewIds.viewIdLowerN);
        idle(500);
        assertEquals(3, hub().getRegistry().getChannelTotal());
        assertEquals(10, hub().getRegistry().getChannelStart(2));
        assertNull(hub().getDialogManager().channelEditDialog);
    }

    @Test
    public void cancellingAnAddUntunesTheNewChannel() {
        ChannelSettingDialog dialog = open(3, 0);
        waitFor(() -> device.channels.size() == 3, 30);
        // viewIdLowerK cancels, which makes the device drop the channel it had already added.
        click(dialog, ViewIds.viewIdLowerK);
        waitFor(() -> device.channels.size() == 2, 30);
        // The first packet of kind 21 carries 2, the new channel's index, at position 1.
        assertEquals(2, device.packets(21).get(0)[1]);
        assertEquals(2, hub().getRegistry().getChannelTotal());
    }

    @Test
    public void editAppliesTheNewOutput() {
        ChannelSettingDialog dialog = open(4, 1);
        choose(dialog.dialog_output_select_spinner, dialog.output_channel_list_item, 12, () -> dialog.channel_out);
        waitFor(() -> device.channels.get(1)[1] == 12, 30);
        click(dialog, ViewIds.viewIdLowerN);
        idle(500);
        assertEquals(12, hub().getRegistry().getChannelStart(1));
        // Only the output changed, so the input stays 5.
        assertEquals(5, hub().getRegistry().getChannelIn(1));
    }

    @Test
    public void cancellingAnEditSendsTheOriginalBack() {
        ChannelSettingDialog dialog = open(4, 1);
        choose(dialog.dialog_output_select_spinner, dialog.output_channel_list_item, 12, () -> dialog.channel_out);
        waitFor(() -> device.channels.get(1)[1] == 12, 30);
        click(dialog, ViewIds.viewIdLowerK);
        waitFor(() -> device.channels.get(1)[1] == 7, 30);
        // Cancel restores the original record {5, 7, 1, 1} on the device and in the registry.
        assertArrayEquals(new int[]{5, 7, 1, 1}, device.channels.get(1));
        assertEquals(7, hub().getRegistry().getChannelStart(1));
    }

    @Test
    public void availabilityRulesDisableConfirm() {
        ChannelSettingDialog dialog = open(3, 0);
        // Output 7 starts channel 2; port 1 holds UHF, so an FM input (entry 2) is refused.
        assertEquals(1, dialog.checkChannelAvailable(5, 7, 1, 3, 2));
        // Returns 5 for input entry 2 with output 10, the code that showEnableStatus below turns
        // into the port-2 input range message. Returns 0 when the pair is accepted.
        assertEquals(5, dialog.checkChannelAvailable(2, 10, 1, 3, 2));
        assertEquals(0, dialog.checkChannelAvailable(5, 10, 1, 3, 2));
        // An edit may keep its own output but not take another channel's.
        assertEquals(0, dialog.checkChannelAvailable(5, 7, 1, 4, 1));
        // Output 2 belongs to another channel, so 2 comes back.
        assertEquals(2, dialog.checkChannelAvailable(5, 2, 1, 4, 1));
        dialog.showEnableStatus(5, false);
        assertEquals("Port 2 takes input channels C21 to C69.", text(dialog, ViewIds.viewIdLowerY0));
        // A false status makes the confirm button unclickable, so the cancel click closes the
        // dialog.
        assertFalse(dialog.confirmButton.isClickable());
        click(dialog, ViewIds.viewIdLowerK);
    }
}
