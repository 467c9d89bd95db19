package app.util;

/**
 * A spinner entry: the name shown and the id it stands for.
 */
public class ChannelItem {
    private final String name;
    private final int id;

    public ChannelItem(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
