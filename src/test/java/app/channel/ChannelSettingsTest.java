/*
 * Tests the shared channel registry and channel table taken from the app's hub. Before each test,
 * a 12-entry table is rebuilt, the filters are set and the slots are initialised, so every test
 * starts from the same bands. The tests cover band limits, free-channel searches, multi-output
 * spans, and port names under filter settings.
 */
package app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.project.franklin.dcf_new_generation.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The registry's rules for free channels, spans and ports, on a small table: entries 0-1 FM,
 * 2-5 UHF band 1, 6-8 band 2, 9-11 band 3.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelSettingsTest {
    /**
     * The hub's own objects, not copies made for the test.
     */
    private ChannelSettings registry;
    private ChannelRange table;

    @Before
    public void table() {
        registry = AppRunner.hub().getRegistry();
        table = AppRunner.hub().getChannelTable();
        table.clearTable();
        // Band of each entry by index. Each entry is added blank, then set with that band, the
        // name "N"+i and the value i.
        int[] bands = {0, 0, 1, 1, 1, 1, 2, 2, 2, 3, 3, 3};
        for (int i = 0; i < bands.length; i++) {
            table.addTableEntry(0, 0, "");
            table.setTableEntry(i, bands[i], "N" + i, i, 0);
        }
        // Called once every entry is set, before any band lookup is asserted.
        table.updateTable();
        registry.setFilters(1, 0, 1, 1, 255);
        ChannelSettings.initSlots();
    }

    @Test
    public void bandsRunFromTheirFirstToTheirLastEntry() {
        // Band 1 covers entries 2-5, band 2 covers 6-8 and band 3 covers 9-11.
        assertEquals(2, table.getStartChannel(1));
        assertEquals(8, table.getEndChannel(2));
        assertEquals(11, table.getEndChannel(3));
        assertEquals("N6", table.getChannelName(6));
        // A one-entry table whose only entry is band 3. Band 1 then has no entries and reads 0 for
        // start and end, and band 3 starts at 0 because its only entry is index 0.
        table.clearTable();
        table.addTableEntry(0, 0, "");
        table.setTableEntry(0, 3, "X", 0, 0);
        table.updateTable();
        assertEquals(0, table.getStartChannel(1));
        assertEquals(0, table.getEndChannel(1));
        assertEquals(0, table.getStartChannel(3));
    }

    @Test
    public void freeChannelSearchesSkipUsedOutputs() {
        // Channel 0 now holds entry 2, so the first free single output in band 1 (entries 2-5) is
        // 3.
        registry.addChannel(1, 2, 2);
        assertEquals(3, registry.getAvailableChannel(1, 1, 3, 1));
        // A window of three, entries 3-5, still fits, so it also starts at 3.
        assertEquals(3, registry.getAvailableChannel(3, 1, 3, 1));
        // No window of four fits in band 1 any more: the band's start comes back.
        assertEquals(2, registry.getAvailableChannel(4, 1, 3, 1));
        // Editing channel 0, its own output counts as free.
        assertEquals(2, registry.getAvailableChannel(1, 1, 4, 0));
        assertEquals(4, registry.findChannelFrom(1, 1, 3, 1, 4));
        assertArrayEquals(new Integer[]{3, 4}, registry.getAvailableInputChannels(2, 1, 3, 1));
        assertArrayEquals(new Integer[]{2, 3, 4, 5}, registry.getAvailableInputChannels(1, 1, 3, 1));
        // 11 of the 12 entries are offered, which leaves out only the one channel 0 holds.
        assertEquals(11, registry.getAvailableOutputChannels(1, 1, 3, 1).length);
        assertEquals(-1, registry.getAvailableChannel(1, 3, 3, 1));
    }

    /**
     * True when the output appears in the band-1 output list for adding a channel.
     */
    private boolean free(int output) {
        return java.util.Arrays.asList(registry.getAvailableOutputChannels(1, 1, 3, 1)).contains(output);
    }

    @Test
    public void spansAreMarkedAndFreedWhole() {
        // A span of three from entry 2 holds 2, 3 and 4, so the next free single output is 5.
        registry.addChannels(1, 2, 2, 3);
        assertEquals(5, registry.getAvailableChannel(1, 1, 3, 1));
        registry.addChannel(2, 6, 6);
        // Removing channel 0 frees its whole span: entry 2 is free again and one channel remains.
        registry.removeChannel(0);
        assertEquals(1, registry.getChannelTotal());
        assertEquals(2, registry.getAvailableChannel(1, 1, 3, 1));

        // An all-zero count array still leaves channel 0 reading a count of 1.
        byte[] counts = new byte[64];
        registry.updateMultiChannels(counts);
        assertEquals(1, registry.getChannelCount(0));
        counts[1] = 5;
        registry.updateMultiChannels(counts);
        assertEquals(true, free(7));
        counts[1] = 2;
        registry.updateMultiChannels(counts);
        assertEquals(false, free(7));

        // Clears the list directly, then rebuilds the slots with initSlots and reload, so the new
        // span from entry 3 marks entry 4 as taken until clearChannels frees it.
        registry.getChannels().clear();
        registry.addChannels(1, 3, 3, 2);
        ChannelSettings.initSlots();
        registry.reload();
        assertEquals(false, free(4));
        registry.clearChannels();
        assertEquals(0, registry.getChannelTotal());
        assertEquals(true, free(4));
    }

    @Test
    public void portsAndFiltersFollowTheFilterSetting() {
        ArrayList ids = new ArrayList();
        String[] names = registry.getUhfPortNames(RuntimeEnvironment.getApplication(), ids);
        // With filters (1, 0, 1, 1, 255), three port names come back. checkFilters gives 0 when
        // the values match the current setting and 1 when one differs. After the new setting,
        // Input 1 is gone, and a null id list is accepted.
        assertArrayEquals(new String[]{"Input 1", "Input 2", "Input 3"}, names);
        assertEquals(0, registry.checkFilters(1, 0, 1, 1, 255));
        assertEquals(1, registry.checkFilters(1, 0, 2, 1, 255));
        registry.setFilters(1, 255, 0, 0, 0);
        assertArrayEquals(new String[]{"Input 2", "Input 3"},
                registry.getUhfPortNames(RuntimeEnvironment.getApplication(), null));
    }
}
