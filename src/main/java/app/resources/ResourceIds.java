package app.resources;

/**
 * Holds ids related to application resources.
 */
public abstract class ResourceIds {
    /**
     * Public, static and not final, so any code can reassign this id.
     */
    public static int iconResId = 2131230811;
}
