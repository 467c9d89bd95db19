/*
 * Holds one hard-coded int in a public static field that any caller may reassign.
 */
package app.transmission;

public abstract class RawIds {

    //Fields...
    public static int rawId = 2131558402;
}
