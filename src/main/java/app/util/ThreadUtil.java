package app.util;

public abstract class ThreadUtil {
    /**
     * Sleeps, and keeps the interrupt status when the sleep is cut short.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
