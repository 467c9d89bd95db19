/*
 * Holds one hard-coded int in a public static, non-final field.
 */
package app.extra;

public abstract class ExtraIds {

    //Fields...
    public static int extraId = 2131755546;
}
