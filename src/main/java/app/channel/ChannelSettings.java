/*
 * Keeps a device's channel routing table: a list of ChannelInfo routes, each from an input port
 * and in-channel to a run of output slots, together with ChannelSlot flags for taken output slots,
 * per-port SignalCounts, scan settings and five filter values. Apart from the two search bounds in
 * start and end, all of this state is static and shared. setFilters decides each input's band. The
 * search methods combine that band with the slot flags to offer free start slots for runs of one
 * to four channels. Add calls copy the input filter and bump the port count, while update and
 * delete rebuild both from the whole list. Slot work needs initSlots, clearChannels or reload to
 * have run first.
 */
package app.channel;

import android.content.Context;
import android.util.Log;

import com.project.franklin.dcf_new_generation.DcfApplication;

import java.util.ArrayList;
import java.util.List;

import app.scan.data.ChannelInfo;
import app.scan.data.ChannelSlot;
import app.scan.data.ScanSettings;
import app.scan.data.SignalCounts;

import app.transmission.TransmissionHub;

import app.util.ChannelItem;

public class ChannelSettings {

    /**
     * The first five values are stored as per-input filter values and are also the item keys that
     * FilterSetting.getFilter switches on; INVALID marks an input whose filter is not set.
     */
    public static final int FM = 0;
    public static final int UHF1_START = 1;
    public static final int UHF2_START = 2;
    public static final int UHF3_START = 3;
    public static final int UHF4_START = 4;
    public static final int INVALID = 255;


    /**
     * Holds ChannelInfo entries in insertion order. A list position is the channel index that
     * update, replace, delete and the getters take, and removing an entry shifts later indices
     * down by one.
     */
    private static ArrayList channels;
    /**
     * One SignalCounts per input port, indexed 0 to 3. Port numbers from ChannelInfo.getInPort
     * index this array directly, so they must stay in that range.
     */
    private static SignalCounts[] ports = new SignalCounts[4];

    private static ScanSettings config;
    private static FilterSetting filter;

    /**
     * One entry per output slot, sized by ChannelRange.getTotalChannels. A route occupies its out
     * channel plus the count-1 slots after it.
     */
    private static ChannelSlot[] slots;
    /**
     * ChannelItem list rebuilt by setFilters, with one entry for each input whose filter is not
     * INVALID.
     */
    private static ArrayList portInfos = new ArrayList();

    /**
     * Written and read only by getAvailableInputChannels, so these keep the last band it computed.
     */
    private int start;
    private int end;

    /**
     * The fields are static, so each new instance replaces the channel list, port values and
     * settings shared by all instances. slots is not created here.
     */
    public ChannelSettings() {
        channels = new ArrayList();

        int i;
        for (i = 0; i < 4; i++) {
            ports[i] = new SignalCounts();
        }

        config = new ScanSettings();
        filter = new FilterSetting();
        reset();
    }

    /**
     * A fresh array replaces the old one, so every earlier used flag and route is dropped;
     * clearChannels and reload rely on this before re-marking.
     */
    public static void initSlots() {
        ChannelRange rec = new ChannelRange();
        int total = rec.getTotalChannels();
        slots = new ChannelSlot[total];
        for(int i = 0 ; i < total ; i++) {
            slots[i] = new ChannelSlot();
        }
    }

    public int getPowerLevel() {
        return config.getPowerLevel();
    }

    public String getLabelOne() {
        return config.getHardwareVersion();
    }

    public String getLabelTwo() {
        return config.getTargetFilter();
    }

    /**
     * Each getter reads the ScanSettings field that the setter of the same name writes.
     */
    public int getMonitor() {
        return config.getMonitor();
    }

    public int getSlope() {
        return config.getSlope();
    }

    public int getThreshold() {
        return config.getThreshold();
    }

    public ArrayList getPortInfos() {
        return portInfos;
    }

    /**
     * Here port is a zero-based input index from 0 to 3 and anything else throws, unlike
     * getFilter, where 0 means FM and 1 to 4 the inputs.
     */
    public int getPortAmp(int port) {
        return ports[port].getAmp();
    }

    public int getPortAntenna(int port) {
        return ports[port].getAntenna();
    }

    public int getPortChannelCount(int port) {
        return ports[port].getChannelCount();
    }
    /**
     * Item 0 reads the FM filter and items 1 to 4 the input filters; any other item gives 0.
     */
    public int getFilter(int item) {
        DcfApplication.getInstance().getAppComponent();
        return filter.getFilter(item);
    }

    public int getPortFilter(int port){
        DcfApplication.getInstance().getAppComponent();
        Log.d("ChannelSettings","getPort_filter_forDCF1, index="+port);
       // Out-of-range ports return 0 instead of throwing, unlike the other port getters.
       if (port>=0 && port<=3)
            return ports[port].getFilter();
        else
            return 0;
    }


    /**
     * Clears the list, port counts, settings and filters, but the slot flags are left as they are
     * until clearChannels or reload rebuilds them.
     */
    public void reset() {
        channels.clear();
        for (SignalCounts signalCounts : ports) {
            signalCounts.reset();
        }
        config.reset();
        filter.reset();
    }

    public void setFilters(int pFm, int pInput1, int pInput2, int pInput3, int pInput4) {
        // Inputs 2 to 4 keep their earlier filter when given 0 or less, so the port list below
        // follows the merged stored values, not just the arguments.
        filter.setFilters(pFm, pInput1, pInput2, pInput3, pInput4);
        java.lang.String message = "[pFm,pInput1,pInput2,pInput3,pInput4] = [" + pFm + ", " + pInput1 + ", " + pInput2 + ", " + pInput3 + ", " + pInput4 + "]";
        Log.d("ChannelSettings",  message);
        ArrayList infos = portInfos;
        infos.clear();

        // Populate port entries for every port that has a filter set
        for( int port = 1; port < 5; ++port) {
            if (filter.getFilter(port) != INVALID) {
                java.lang.String  name = "Port " + port;
                // Ids are zero-based port indices. Example: after reset, setFilters(0, 1, 0, 2, 0)
                // leaves inputs 2 and 4 at INVALID, so this adds "Port 1" with id 0 and "Port 3"
                // with id 2.
                ChannelItem item = new ChannelItem(name, port - 1);
                infos.add(item);
                String details = "portInfo[name,index] = [" + item.getName() + ", " + item.getId() + "]";
                Log.d("ChannelSettings", details);
            }
        }
    }

    public void setMasterAmp(int mode) {
        config.setMasterAmp(mode);
    }

    public void setSatGain(int value) {
        config.setSatGain(value);
    }

    public void setSatPolarization(int value) {
        config.setSatPolarization(value);
    }

    public void setLabelOne(String value) {
        config.setSourceFilter(value);
    }

    public void setLabelTwo(String value) {
        config.setMaskFilter(value);
    }

    public void setPowerLevel(int value) {
        config.setPowerLevel(value);
    }

    public void setLabelThree(String value) {
        config.setTargetFilter(value);
    }

    public void setMonitor(int value) {
        config.setMonitor(value);
    }

    public void setSlope(int value) {
        config.setSlope(value);
    }

    public void setThreshold(int value) {
        config.setThreshold(value);
    }

    public void setPortAmp(int port, int value) {
        ports[port].setAmp(value);
    }

    public void setPortAntenna(int port, int value) {
        ports[port].setAntenna(value);
    }


    /**
     * Appends a one-slot route. The input's filter is copied into the port's SignalCounts and its
     * route count rises by one before the entry is stored and its out slot is marked. inport must
     * be 0 to 3 and outch a valid slot index.
     */
    public void addChannel(int inport, int inch, int outch)
    {
        int port_filter;

        port_filter = computePortFilter(inch, inport, 3);
        setPortFilter(inport, port_filter);
        shiftPortChannelCount(inport, 0);

        ChannelInfo info=new ChannelInfo(inport,inch,outch);

        {
            Log.i("addChannel_info", "inport=" + inport + ", in_ch=" + inch + ", out_ch=" + outch + ", port_filter=" + port_filter);
        }

        this.channels.add(info);
        // Only outch itself is marked here; addChannels marks the rest of a multi-slot run and
        // stores its count.
        slots[outch].setUsed(true);
        slots[outch].setInChannel(inch);
        slots[outch].setInPort(inport);
    }

    /**
     * Direction 0 adds one to the port's channel count and any other value subtracts one.
     */
    void shiftPortChannelCount(int port, int direction)
    {
        int b;
        b = getPortChannelCount(port);
        if (direction == 0)
            ports[port].setChannelCount(b+1);
        else
            ports[port].setChannelCount(b-1);
    }

    /**
     * Example: outch 10 with 3 channels marks slots 10, 11 and 12 and sets the count of the entry
     * just appended, which is the last in the list. The port count still rises by one, because it
     * counts routes, not slots.
     */
    public void addChannels(int inport, int inch, int outch, int numberOfChannels)
    {
        int i;
        addChannel(inport, inch, outch);
        for (i = 0; i < numberOfChannels; i++) {
            slots[outch + i].setUsed(true);
            slots[outch + i].setInPort(inport);
            slots[outch + i].setInChannel(inch);
        }
        ((ChannelInfo)channels.get(channels.size()-1)).setChannelCount(numberOfChannels);
    }

    public void setPortFilter(int port, int value) {
        ports[port].setFilter(value);
    }


    /**
     * Returns the filter of input inport, read as item inport+1, so port 0 maps to input 1.
     * Example: with filters FM, 1, 2 for items 0 to 2, inport 1 returns 2.
     */
    public int computePortFilter(int inch,int inport,int mode)
    {
        DcfApplication.getInstance().getAppComponent();
        int port_choice=getFilter(inport);
        ChannelRange rec=new ChannelRange();


        return filter.getFilter(1+inport);

    }

    /**
     * Re-routes entry thisch, freeing only the first slot of its old run and marking only the new
     * out channel. replaceChannel frees and marks whole runs around this call.
     */
    public void updateChannel(int thisch, int inport, int inch, int outch)
    {
        int i,port;

        int[] max_filter={0,0,0,0};
        int[] port_filter={0,0,0,0};
        int old_outch,new_outch;


        old_outch= ((ChannelInfo)channels.get(thisch)).getOutChannel();
        slots[old_outch].setUsed(false);
        slots[old_outch].setInChannel(-1);
        slots[old_outch].setInPort(-1);

        ((ChannelInfo)channels.get(thisch)).setRoute(inport,inch,outch);
        new_outch= ((ChannelInfo)channels.get(thisch)).getOutChannel();
        slots[new_outch].setUsed(true);
        slots[new_outch].setInChannel(inch);
        slots[new_outch].setInPort(inport);






        // Both per-port values are rebuilt from the channel list instead of being adjusted. Each
        // port's channel count ends up equal to its number of channels, and its filter ends up as
        // the largest filter value among them, or 0 for a port with no channels.
        for (i = 0; i < 4; i ++) {
            setPortFilter(i, 0);
            ports[i].setChannelCount(0);

        }

        for (i = 0; i < getChannelTotal(); i ++) {
            port = getChannelPortIndex(i);
            // Every channel on one port yields that port's single input filter, so the maximum
            // equals it. Example: two channels on port 1, whose input filter is 2, leave port 1
            // with count 2 and filter 2. A filter of 0 or below, such as FM, leaves 0.
            port_filter[port] = computePortFilter(getChannelIn(i), port,3);
            shiftPortChannelCount(port, 0);
            if (port_filter[port] > max_filter[port])
                max_filter[port] = port_filter[port];
        }

        for (i = 0; i < 4; i ++) {
            setPortFilter(i, max_filter[i]);
            Log.i("updateChannel_info", "setPort_filter=" + max_filter[i]);
        }
    }

    /**
     * Returns 1 as soon as a stored filter differs from its argument and 0 when all five match.
     * Values kept by setFilters count here: after setFilters(0, 1, 0, 2, 0) following a reset, the
     * same call to this method returns 1, because input 2 still holds INVALID.
     */
    public int checkFilters(int pFm, int pInput1, int pInput2, int pInput3, int pInput4)
    {
        Log.d("ChannelSettings", "filterSetting.getFilter(" + 0 + ") = " + filter.getFilter(0) + ", pFm = " + pFm);
        Log.d("ChannelSettings", "filterSetting.getFilter(" + 1 + ") = " + filter.getFilter(1) + ", pInput0 = " + pInput1);
        Log.d("ChannelSettings", "filterSetting.getFilter(" + 2 + ") = " + filter.getFilter(2) + ", pInput1 = " + pInput2);
        Log.d("ChannelSettings", "filterSetting.getFilter(" + 3 + ") = " + filter.getFilter(3) + ", pInput2 = " + pInput3);
        Log.d("ChannelSettings", "filterSetting.getFilter(" + 4 + ") = " + filter.getFilter(4) + ", pInput3 = " + pInput4);
        if (filter.getFilter(0) != pFm)
        {
            return 1;
        }

        if (filter.getFilter(1) != pInput1)
        {
            return 1;
        }
        else if (filter.getFilter(2) != pInput2) {
            return 1;
        }
        else if (filter.getFilter(3) != pInput3) {
            return 1;
        }
        else if (filter.getFilter(4) != pInput4) {
            return 1;
        }
        else return 0;
    }
    /**
     * The count for channel i is taken from buffer[i + 1], so buffer[0] is skipped and the buffer
     * needs at least one more byte than there are channels. Counts 2 to 4 mark the following slots
     * used without setting their in port or in channel. A byte above 127 reads as negative and,
     * like a count above 4, is only logged.
     */
    public void updateMultiChannels(byte[] buffer)
    {
        int i,j;

        for (i = 0; i < channels.size(); i ++) {
            // a count of 0 is treated as a single channel
            byte count = buffer[i + 1];
            if (count == 0)
                count = 1;
            ((ChannelInfo)channels.get(i)).setChannelCount(count);
        }

        for (i = 0; i < channels.size(); i ++) {
            if (((ChannelInfo)channels.get(i)).getChannelCount() == 1)
                continue;
            else if (((ChannelInfo)channels.get(i)).getChannelCount() == 2) {
                j = ((ChannelInfo)channels.get(i)).getOutChannel();
                slots[j].setUsed(true);
                slots[j+1].setUsed(true);
            }
            else if (((ChannelInfo)channels.get(i)).getChannelCount() == 3) {
                j = ((ChannelInfo)channels.get(i)).getOutChannel();
                slots[j].setUsed(true);
                slots[j+1].setUsed(true);
                slots[j+2].setUsed(true);
            }
            else if (((ChannelInfo)channels.get(i)).getChannelCount() == 4) {
                j = ((ChannelInfo)channels.get(i)).getOutChannel();
                slots[j].setUsed(true);
                slots[j+1].setUsed(true);
                slots[j+2].setUsed(true);
                slots[j+3].setUsed(true);
            }
            else
            {
                Log.d("ChannelSettings", " UpdateMultiCh_info unexpected flow ");
            }
        }

    }

    /**
     * The whole old run is freed before updateChannel marks the new first slot, and the full new
     * run is marked afterwards, so slots shared by the old and new runs end up marked. Example:
     * old run 10-11 moved to outch 11 with 2 channels frees 10 and 11, then marks 11 and 12.
     */
    public void replaceChannel(int thisch, int inport, int inch, int outch, int numberOfChannels)
    {
        int i,j;

        i=((ChannelInfo)channels.get(thisch)).getOutChannel();
        j=((ChannelInfo)channels.get(thisch)).getChannelCount();

        for (int h = 0; h < j; h ++) {
            slots[h + i].setUsed(false);
            slots[h + i].setInPort(-1);
            slots[h + i].setInChannel(-1);
        }
        updateChannel(thisch,inport,inch,outch);
        for (int h = 0; h < numberOfChannels; h ++) {
            slots[h + outch].setUsed(true);
            slots[h + outch].setInPort(inport);
            slots[h + outch].setInChannel(inch);
        }
        ((ChannelInfo)channels.get(thisch)).setChannelCount(numberOfChannels);
    }

    /**
     * Frees only the first slot of the entry's run before removing it; removeChannel frees the
     * whole run first. Entries after thisch move down one index. Port filters and counts are then
     * rebuilt from the remaining list, so deleting the last channel leaves every port at count 0
     * and filter 0.
     */
    public void deleteChannel(int thisch)
    {
        int i;

        int[] max_filter={0,0,0,0};
        int[] port_filter={0,0,0,0};
        int old_outch;
        int temp;


        old_outch= ((ChannelInfo)channels.get(thisch)).getOutChannel();
        slots[old_outch].setUsed(false);
        slots[old_outch].setInPort(-1);
        slots[old_outch].setInChannel(-1);


        channels.remove(thisch);

        for (i = 0; i < 4; i ++) {
            setPortFilter(i, 0);
            ports[i].setChannelCount(0);

        }

        for (i = 0; i < getChannelTotal(); i ++) {
            temp = getChannelPortIndex(i);
            port_filter[temp] = computePortFilter(getChannelIn(i),temp,3);
            shiftPortChannelCount(temp, 0);
            if (port_filter[temp] > max_filter[temp])
                max_filter[temp] = port_filter[temp];
        }

        for (i = 0; i < 4; i ++) {
            setPortFilter(i, max_filter[i]);
            Log.i("deleteChannel_info", "setPort_filter=" + max_filter[i]);
        }
    }

    /**
     * Empties the channel list and frees every slot.
     */
    public void clearChannels() {
        channels.clear();
        initSlots();
    }

    /**
     * Marks the slots again from the channel list, each channel over its whole count.
     */
    public void reload() {
        initSlots();
        for (Object channel : channels) {
            ChannelInfo info = (ChannelInfo) channel;
            for (int h = 0; h < info.getChannelCount(); h++) {
                slots[info.getOutChannel() + h].setUsed(true);
                slots[info.getOutChannel() + h].setInPort(info.getInPort());
                slots[info.getOutChannel() + h].setInChannel(info.getInChannel());
            }
        }
    }

    public void setPowerLevelAndSlope(int powerLevel, int slope)
    {
        config.setPowerLevelAndSlope(powerLevel, slope);
    }

    public void removeChannel(int thisch)
    {
        int i,j;

        // Start and count are read before deleteChannel removes the entry, because afterwards
        // thisch may name another channel or be out of range.
        i=((ChannelInfo)channels.get(thisch)).getOutChannel();
        j=((ChannelInfo)channels.get(thisch)).getChannelCount();
        for (int h = 0; h < j; h ++) {
            slots[h + i].setUsed(false);
            slots[h + i].setInPort(-1);
            slots[h + i].setInChannel(-1);
        }
        deleteChannel(thisch);
    }

    public void setLabels(String dname, String dversion, String vendor, String model)
    {
        config.setFiltersAndVersions(dname,dversion,vendor,model);
    }

    /**
     * Finds the first start slot where a run of numberOfChannels fits inside input item's band,
     * which is taken from that input's filter. FM gives 0 to the end of range 0 and UHF1_START
     * gives range 1 alone. UHF2_START and UHF3_START run from the start of range 1 to the end of
     * range 2 or range 3. The value 9 gives 0 to the end of range 3, and any other value slot 0
     * only.
     */
    public int getAvailableChannel(int numberOfChannels, int item,int mode,int thisch)
    {

        int port_choice;
        int start, end, i, j;
        DcfApplication.getInstance().getAppComponent();
        port_choice = filter.getFilter(1 + item);
        ChannelRange rec = new ChannelRange();
        if (port_choice == INVALID)
        {
            Log.e("ChannelSettings", "unexpected flow getAvailableChannel2");
            return -1;
        }
        else if(port_choice == FM){
            start = 0;
            end = rec.getEndChannel(0);
        }
        else if(port_choice == UHF1_START) {
            start = rec.getStartChannel(1);
            end = rec.getEndChannel(1);
        }
        else if(port_choice == UHF2_START) {
            start = rec.getStartChannel(1);
            end = rec.getEndChannel(2);
        }
        else if(port_choice == UHF3_START) {
            start = rec.getStartChannel(1);
            end = rec.getEndChannel(3);
        }
        else if(port_choice == 9) {
            start = 0;
            end = rec.getEndChannel(3);
        }
        else
        {
            start = 0;
            end = 0;
        }
        Log.d("ChannelSettings", "getAvailableChannelCh, start=" + start + ", end=" + end);
        // In add mode a window fits only when all of its slots are free, with port_choice reused
        // as that flag; if none fits, start is returned. Example: band 0-5 with slots 0-2 used and
        // 2 channels rejects windows 0, 1 and 2, then returns 3.
        if (mode == filter.FILTER_MODE_ADD) {
            for(i = start; i <= (end - numberOfChannels + 1); i ++) {
                for(j = i, port_choice = 1; j < (i + numberOfChannels); j++) {
                    if (slots[j].isUsed() == true) port_choice = 0;
                }
                if (port_choice != 0) return i;
            }
            return start;
        }
        else {
            int thisstart = ((ChannelInfo)channels.get(thisch)).getOutChannel();
            int thiscount = ((ChannelInfo)channels.get(thisch)).getChannelCount();

            for(i = start; i <= (end - numberOfChannels + 1); i ++) {
                for(j = i, port_choice = 1; j < (i + numberOfChannels); j ++) {
                    if ((j < thisstart) || (j >= (thisstart + thiscount))) {
                        if (slots[j].isUsed() == true) port_choice = 0;
                    }
                }
                if(port_choice != 0) return i;
            }
        }
        return -1;
    }
    public int findChannelFrom(int numberOfChannels, int item,int mode,int thisch,int startFrom)
    {

        int port_choice;
        int start, end, i, j;
        DcfApplication.getInstance().getAppComponent();
        port_choice = filter.getFilter(1 + item);
        ChannelRange rec = new ChannelRange();
        if (port_choice == INVALID)
        {
            Log.e("ChannelSettings", "unexpected flow getAvailableChannel2");
            return -1;
        }
        else if(port_choice == FM){
            start = 0;
            end = rec.getEndChannel(0);
        }
        else if(port_choice == UHF1_START) {
            start = rec.getStartChannel(1);
            end = rec.getEndChannel(1);
        }
        else if(port_choice == UHF2_START) {
            start = rec.getStartChannel(1);
            end = rec.getEndChannel(2);
        }
        else if(port_choice == UHF3_START) {
            start = rec.getStartChannel(1);
            end = rec.getEndChannel(3);
        }
        else if(port_choice == 9) {
            start = 0;
            end = rec.getEndChannel(3);
        }
        else
        {
            start = 0;
            end = 0;
        }
        /* The search always runs to the end of band 3 */
        end = rec.getEndChannel(3);


        // A fitting window before startFrom is passed over and not remembered, so the loop keeps
        // going to the last window start.
        if (mode == filter.FILTER_MODE_ADD) {
            for(i = start; i <= (end - numberOfChannels + 1); i ++) {
                for(j = i, port_choice = 1; j < (i + numberOfChannels); j++) {
                    if (slots[j].isUsed() == true) port_choice = 0;
                }
                if (port_choice != 0){
                    if(i >= startFrom)
                    return i;
                }
            }
            // When no window qualifies, i is one past the last start tried, or start if none was
            // tried, which skips this block. The scan then walks down from i-1 toward slot 0 and
            // returns the first free slot, whatever numberOfChannels is and even below start.
            // Example: end 50 with 2 channels leaves i at 50, so 49, 48 and so on are checked. If
            // the first pass finds nothing, later passes check the same slots again and -1
            // follows.
            for(j = (i - 1); j >= start; j --) {
                for(i = j; i >= 0; i --) {
                    if (slots[i].isUsed() == false) {
                        return i;
                    }
                }

            }
        }
        else {
            int thisstart = ((ChannelInfo)channels.get(thisch)).getOutChannel();
            int thiscount = ((ChannelInfo)channels.get(thisch)).getChannelCount();

            for(i = start; i <= (end - numberOfChannels + 1); i ++) {
                for(j = i, port_choice = 1; j < (i + numberOfChannels); j ++) {
                    if ((j < thisstart) || (j >= (thisstart + thiscount))) {
                        if (slots[j].isUsed() == true) port_choice = 0;
                    }
                }
                if(port_choice != 0){
                    if(i >= startFrom)
                    return i;
                }
            }
            for(j = (i - 1); j >= start; j --) {
                for(i = j; i >= 0; i --) {
                    // The edited channel's own start slot is returned when reached, even though it
                    // is marked used.
                    if (i == thisstart) return i;
                    if (slots[i].isUsed() == false) {
                        return i;
                    }
                }

            }
        }
        return -1;
    }

    /**
     * Lists candidate input channels for input item, with the band chosen from its filter as in
     * getAvailableChannel and stored in the start and end fields. One channel lists every index in
     * the band without looking at slots. Two to four channels list each window start whose slots
     * are free in add mode, or free apart from thisch's own run in any other mode. An INVALID
     * filter or any other count gives an empty array.
     */
    public Integer[] getAvailableInputChannels(int numberOfChannels, int item,int mode,int thisch)
    {
        DcfApplication.getInstance().getAppComponent();
        ArrayList<Integer> lst = new ArrayList<>();
        int port_choice;

        port_choice = filter.getFilter(1 + item);
        ChannelRange rec = new ChannelRange();
        if (numberOfChannels == 1) {    // One Input
            if (port_choice == INVALID)
            {
                Log.e("ChannelSettings", "unexpected flow getAvailableInputChannels2");
            }
            else {
                if (port_choice == FM) {
                    start = 0;
                    end = rec.getEndChannel(0);
                } else if (port_choice == UHF1_START) {
                    start = rec.getStartChannel(1);
                    end = rec.getEndChannel(1);
                } else if (port_choice == UHF2_START) {
                    start = rec.getStartChannel(1);
                    end = rec.getEndChannel(2);
                } else if (port_choice == UHF3_START) {
                    start = rec.getStartChannel(1);
                    end = rec.getEndChannel(3);
                } else if (port_choice == 9) {
                    start = 0;
                    end = rec.getEndChannel(3);
                } else {
                    start = 0;
                    end = 0;
                }
                for (int i = start; i <= end; i++) {
                    lst.add(i);
                }
            }
        }
        else if(numberOfChannels == 2 || numberOfChannels == 3 || numberOfChannels == 4)
        {
            if (port_choice == INVALID)
            {
                Log.e("ChannelSettings", "unexpected flow getAvailableInputChannels2");
            }
            else {
                if (port_choice == FM) {
                    start = 0;
                    end = rec.getEndChannel(0);
                } else if (port_choice == UHF1_START) {
                    start = rec.getStartChannel(1);
                    end = rec.getEndChannel(1);
                } else if (port_choice == UHF2_START) {
                    start = rec.getStartChannel(1);
                    end = rec.getEndChannel(2);
                } else if (port_choice == UHF3_START) {
                    start = rec.getStartChannel(1);
                    end = rec.getEndChannel(3);
                } else if (port_choice == 9) {
                    start = 0;
                    end = rec.getEndChannel(3);
                } else {
                    start = 0;
                    end = 0;
                }
                if(mode == filter.FILTER_MODE_ADD)
                {
                    for (int i = start; i <= end - numberOfChannels + 1; i++){
                        int flag = 1;
                        for (int j = i; j < (i + numberOfChannels); j++){
                            if (slots[j].isUsed() == true) flag = 0;
                        }
                        if (flag != 0){
                            lst.add(i);
                        }
                    }
                }
                else
                {
                    int thisstart = ((ChannelInfo)channels.get(thisch)).getOutChannel();
                    int thiscount = ((ChannelInfo)channels.get(thisch)).getChannelCount();
                    for (int i = start; i <= end - numberOfChannels + 1; i++){
                        int flag = 1;
                        for (int j = i; j < (i + numberOfChannels); j++)
                        {
                            if ((j < thisstart) || (j >= thisstart + thiscount)) {
                                if (slots[j].isUsed() == true) flag = 0;
                            }
                        }
                        if (flag != 0){
                            lst.add(i);
                        }
                    }
                }
            }
        }
        // For an INVALID filter or another count, start and end are not set by this call, so the
        // log shows the values an earlier call left in the fields.
        Log.d("ChannelSettings","(Available Input)port_filter="+port_choice+", start="+start+", end="+end);

        return lst.toArray(new Integer[lst.size()]);


    }
    /**
     * Lists start slots for an output run across all slots from the start of range 0 to the end of
     * range 3. Only FILTER_MODE_EDIT selects edit handling here and every other mode counts as
     * add, the reverse of the default in the input searches.
     */
    public Integer[] getAvailableOutputChannels(int numberOfChannels, int item,int mode,int thisch)
    {
        ArrayList<Integer> lst = new ArrayList<>();
        ChannelRange rec = new ChannelRange();

        int start = rec.getStartChannel(0);
        int end = rec.getEndChannel(3);
        if (numberOfChannels == 1) // One output
        {
            // A single channel in edit mode keeps its own run selectable even though it is marked
            // used. Example: own run 5-6 with slots 5, 6 and 8 used lists 5, 6 and every free
            // slot, but not 8.
            if(mode == filter.FILTER_MODE_EDIT) {
                int thisstart = ((ChannelInfo)channels.get(thisch)).getOutChannel();
                int thiscount = ((ChannelInfo)channels.get(thisch)).getChannelCount();

                for (int i = start; i <= end ; i++) {
                    if ((i >= thisstart) && (i < (thisstart + thiscount))) {
                        lst.add(i);
                    } else if (slots[i].isUsed() == false) {
                        lst.add(i);
                    }
                }
            }
            else {
                for (int i = start; i <= end; i++) {
                    if (slots[i].isUsed() == false) {
                        lst.add(i);
                    }
                }
            }
        }
        else if(mode == filter.FILTER_MODE_EDIT) {
            int thisstart = ((ChannelInfo)channels.get(thisch)).getOutChannel();
            int thiscount = ((ChannelInfo)channels.get(thisch)).getChannelCount();

            for (int i = start; i <= end - numberOfChannels + 1; i++){
                int flag = 1;
                for (int j = i; j < (i + numberOfChannels); j++){
                    if ((j < thisstart) || (j >= thisstart + thiscount))
                    {
                        if (slots[j].isUsed() == true) flag = 0;
                    }
                }
                if (flag != 0) lst.add(i);
            }
        }
        else
        {
            for (int i = start; i <= end - numberOfChannels + 1 ; i++){
                int flag = 1;
                for (int j = i; j < (i + numberOfChannels); j++){
                    if (slots[j].isUsed() == true) flag = 0;
                }
                if (flag != 0) {
                    lst.add(i);
                }
            }
        }
        Log.d("ChannelSettings", " Available Output, start=" + start + ", end=" + end);
        return lst.toArray(new Integer[lst.size()]);
    }


    /**
     * Builds display names for inputs 1 to 4 from filters read through the hub's registry, not the
     * filter field. Input 1 is listed when its filter is set and the hub's channel table gives
     * range 1 a non-zero start. Inputs 2 to 4 are listed when their filter is neither INVALID nor
     * FM. When resultList is given, a ChannelItem with the input's zero-based id is appended for
     * each listed name.
     */
    public String[] getUhfPortNames(Context context, ArrayList resultList)
    {
        int filter_choice;
        TransmissionHub hub = DcfApplication.getInstance().getAppComponent();
        DcfApplication application = DcfApplication.getInstance();

        ArrayList nameList = new ArrayList();

        filter_choice = hub.getRegistry().getFilter(UHF1_START);
        Log.d("ChannelSettings", "getStartHF(UHF1_START) = " + hub.getChannelTable().getStartChannel(UHF1_START) + ", filter = " + filter_choice);
        if (filter_choice != INVALID && hub.getChannelTable().getStartChannel(UHF1_START) != 0) {
            nameList.add(application.input1Name);
            if(resultList != null) {
                resultList.add(new ChannelItem(application.input1Name, 0));
            }
        }
        filter_choice = hub.getRegistry().getFilter(UHF2_START);
        Log.d("ChannelSettings", "getStartHF(UHF1_START) = " + hub.getChannelTable().getStartChannel(UHF1_START) + ", filter = " + filter_choice);
        if (filter_choice != INVALID && filter_choice != FM) {
            nameList.add(application.input2Name);
            if(resultList != null) {
                resultList.add(new ChannelItem(application.input2Name, 1));
            }
        }

        filter_choice = hub.getRegistry().getFilter(UHF3_START);
        Log.d("ChannelSettings", "getStartHF(UHF1_START) = " + hub.getChannelTable().getStartChannel(UHF1_START) + ", filter = " + filter_choice);
        if (filter_choice != INVALID && filter_choice != FM) {
            nameList.add(application.input3Name);
            if(resultList != null) {
                resultList.add(new ChannelItem(application.input3Name, 2));
            }
        }

        filter_choice = hub.getRegistry().getFilter(UHF4_START);
        Log.d("ChannelSettings", "getStartHF(UHF1_START) = " + hub.getChannelTable().getStartChannel(UHF1_START) + ", filter = " + filter_choice);
        if (filter_choice != INVALID && filter_choice != FM) {
            nameList.add(application.input4Name);
            if(resultList != null) {
                resultList.add(new ChannelItem(application.input4Name, 3));
            }
        }
        // Names stay in input order, so a skipped input shifts later names down, while resultList
        // ids keep the input index.
        return (String[]) nameList.toArray(new String[0]);
    }



    public int getChannelIn(int channel)
    {
        // An empty list gives INVALID. A non-empty list with an out-of-range index throws. This
        // returns the channel's in-channel value.
        if (channels.isEmpty()) return INVALID;
        return ((ChannelInfo)channels.get(channel)).getInChannel();
    }
    /**
     * Returns the list itself. Entries changed through it are not reflected in the slot flags
     * until reload runs.
     */
    public List getChannels() {
        return channels;
    }

    public int getChannelCount(int channel)
    {
        if (channels.isEmpty()) return INVALID;
        return ((ChannelInfo)channels.get(channel)).getChannelCount();
    }
    public int getChannelStart(int channel)
    {
        if (channels.isEmpty()) return INVALID;
        return ((ChannelInfo)channels.get(channel)).getOutChannel();
    }
    /**
     * INVALID from an empty list would be out of range for the four-entry port arrays. The rebuild
     * loops in updateChannel and deleteChannel call this only for indices below getChannelTotal,
     * so they never get it.
     */
    public int getChannelPortIndex(int channel)
    {
        if (channels.isEmpty()) return INVALID;
        return ((ChannelInfo)channels.get(channel)).getInPort();
    }
    public int getChannelTotal(){
        return channels.size();
    }
    /**
     * Returns the input port of the last appended channel, or the given port when the list is
     * empty.
     */
    public int getLastPortIndex(int port) {
        int max = channels.size();
        if(max > 0) {
            return ((ChannelInfo)channels.get(max - 1)).getInPort();
        }
        return port;
    }

    /**
     * Past the end of the list this returns 1, a single channel, instead of throwing; a negative
     * index still throws.
     */
    public Integer getChannelFlow(int i) {
        if(i < channels.size()) {
            return ((ChannelInfo)channels.get(i)).getChannelCount();
        }
        return 1;
    }

    public int getMasterAmp() {
        return config.getMasterAmp();
    }

    public int getSatGain() {
        return config.getSatGain();
    }

    public int getSatPolarization() {
        return config.getSatPolarization();
    }

    /**
     * Reads the value that setLabelOne writes.
     */
    public String getDeviceName() {
        return config.getSourceFilter();
    }

    public String getDeviceModel() {
        return config.getFirmwareVersion();
    }
    /**
     * Reads the value that setLabelTwo writes.
     */
    public String getDeviceVersion() {
        return config.getMaskFilter();
    }

    /**
     * Holds the filter values, item 0 for FM and items 1 to 4 for the inputs, plus the mode
     * constants the searches compare against. As a non-static inner class it is created in the
     * constructor, where an enclosing instance exists.
     */
    private class FilterSetting {
        static final int FILTER_MODE_ADD = 3;
        static final int FILTER_MODE_EDIT = 4;
        int filter0, filter1, filter2, filter3, filter4;

        FilterSetting() {
            reset();
        }

        int getFilter(int item) {
            switch(item) {
                case FM:
                    return filter0;
                case UHF1_START:
                    return filter1;
                case UHF2_START:
                    return filter2;
                case UHF3_START:
                    return filter3;
                case UHF4_START:
                    return filter4;
                default:
                    // An unknown item returns 0, the same value as FM, not INVALID.
                    return 0;
            }
        }
        void reset() {
            filter0 = INVALID;
            filter1 = INVALID;
            filter2 = INVALID;
            filter3 = INVALID;
            filter4 = INVALID;
        }
        void setFilters(int pFm, int pInput1, int pInput2, int pInput3, int pInput4) {
            filter0 = pFm;
            filter1 = pInput1;
            // Inputs 2 to 4 are overwritten only by positive values, so 0 or less keeps the
            // earlier filter; FM and input 1 always take the argument, INVALID included.
            if(pInput2 > 0) filter2 = pInput2;
            if(pInput3 > 0) filter3 = pInput3;
            if(pInput4 > 0) filter4 = pInput4;
        }
    }
}
