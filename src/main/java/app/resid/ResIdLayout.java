/*
 * Holds one public, non-final static int preset to a fixed number.
 */
package app.resid;

public abstract class ResIdLayout {

    public static int resourceId = 2130968980;

}
