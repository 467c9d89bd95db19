package app.util;

/**
 * Whether a request is waiting for its reply, and since when.
 */
public class CommandWaiter {
    private boolean active;
    private long startTime;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public void resetStartTime() {
        startTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }
}
