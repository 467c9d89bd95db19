/*
 * Holds the ForegroundLayout styleable array and the indexes of its gravity, foreground and
 * inside-padding attributes in static fields, read from the generated R class.
 */
package resources;

import com.project.franklin.dcf_new_generation.R;

public abstract class Styleable {
    public static int[] foregroundLayout = R.styleable.ForegroundLayout;
    public static int foregroundLayoutGravity = R.styleable.ForegroundLayout_android_foregroundGravity;
    public static int foregroundLayoutForeground = R.styleable.ForegroundLayout_android_foreground;
    public static int foregroundLayoutFillBounds = R.styleable.ForegroundLayout_foregroundInsidePadding;
}
