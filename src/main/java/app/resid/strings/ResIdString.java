/*
 * Exposes a single public static int, mutable and preset to a fixed number.
 */
package app.resid.strings;

public abstract class ResIdString
{
    public static int stringId = 2131689554;
}
