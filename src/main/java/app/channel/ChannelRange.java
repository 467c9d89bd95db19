package app.channel;

import java.util.ArrayList;

import app.scan.data.ChannelRecord;
import app.scan.data.CountryMapping;

/**
 * The device's channel table and country list, as the sync and the config loader read them. The
 * data is static, so every instance sees the synced table.
 */
public class ChannelRange {
    private static final int BANDS = 4;

    private static final ArrayList<ChannelRecord> table = new ArrayList<>();
    private static final ArrayList<CountryMapping> countries = new ArrayList<>();
    private static final int[] firstEntry = new int[BANDS];
    private static final int[] lastEntry = new int[BANDS];
    private static int region = 0;

    /**
     * Appends a blank entry that setTableEntry fills later.
     */
    public void addTableEntry(int number, int filter, String name) {
        synchronized (table) {
            table.add(new ChannelRecord(number, name, filter));
        }
    }

    /**
     * Fills entry index: band is 0 for FM and 1 to 3 for the UHF ranges.
     */
    public void setTableEntry(int index, int band, String name, int number, int frequency) {
        synchronized (table) {
            ChannelRecord record = table.get(index);
            record.setFilter(band);
            record.setName(name);
            record.setNumber(number);
            record.setFrequency(frequency);
        }
    }

    public void clearTable() {
        synchronized (table) {
            table.clear();
        }
    }

    /**
     * Works out the first and last entry of each band; a band with no entry gets 0 for both.
     */
    public void updateTable() {
        synchronized (table) {
            for (int band = 0; band < BANDS; band++) {
                firstEntry[band] = -1;
                lastEntry[band] = 0;
            }
            for (int i = 0; i < table.size(); i++) {
                int band = table.get(i).getFilter();
                if (band < 0 || band >= BANDS) {
                    continue;
                }
                if (firstEntry[band] < 0) {
                    firstEntry[band] = i;
                }
                lastEntry[band] = i;
            }
            for (int band = 0; band < BANDS; band++) {
                if (firstEntry[band] < 0) {
                    firstEntry[band] = 0;
                }
            }
        }
    }

    public int getStartChannel(int band) {
        return firstEntry[band];
    }

    public int getEndChannel(int band) {
        return lastEntry[band];
    }

    public int getTotalChannels() {
        synchronized (table) {
            return table.size();
        }
    }

    public String getChannelName(int index) {
        synchronized (table) {
            return table.get(index).getName();
        }
    }

    public int levelOf(int index) {
        synchronized (table) {
            return table.get(index).getNumber();
        }
    }

    public int toChannelValue(byte value) {
        return value & 0xFF;
    }

    public void addCountry(String name) {
        synchronized (countries) {
            countries.add(new CountryMapping(name));
        }
    }

    public void setCountry(String name, int index) {
        synchronized (countries) {
            countries.get(index).setCountryName(name);
        }
    }

    public void clearCountries() {
        synchronized (countries) {
            countries.clear();
        }
    }

    public String[] getCountryNames() {
        synchronized (countries) {
            String[] names = new String[countries.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = countries.get(i).getCountryName();
            }
            return names;
        }
    }

    public String getCountryName(int index) {
        synchronized (countries) {
            return countries.get(index).getCountryName();
        }
    }

    /**
     * The selected country's index in the country list.
     */
    public static int getRegion() {
        return region;
    }

    public static void setRegion(int index) {
        region = index;
    }

    /**
     * After a failed sync: no table, no countries, the first country selected.
     */
    public void restoreDefaults() {
        clearTable();
        clearCountries();
        updateTable();
        setRegion(0);
    }
}
