/*
 * Static pass-throughs that forward each call unchanged to the Drawable method of the same name.
 * Being abstract, the class cannot be instantiated directly.
 */
package drawable;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public abstract class DrawableHelper {
	public static boolean isAutoMirrored(Drawable dr) {
		return dr.isAutoMirrored();
	}

	public static void jumpToCurrentState(Drawable dr) {
		dr.jumpToCurrentState();
	}

	public static void setAutoMirrored(Drawable dr, boolean mirrored) {
		dr.setAutoMirrored(mirrored);
	}

	public static void setHotspot(Drawable dr, float x, float y) {
		dr.setHotspot(x, y);
	}

	public static void setHotspotBounds(Drawable dr, int left, int top, int right, int bottom) {
		dr.setHotspotBounds(left, top, right, bottom);
	}

	/**
	 * Returns the Drawable's own result, which is true when the direction change altered its
	 * appearance.
	 */
	public static boolean setLayoutDirection(Drawable dr, int layoutDirection) {
		return dr.setLayoutDirection(layoutDirection);
	}

	public static void setTint(Drawable dr, int tint) {
		dr.setTint(tint);
	}

	public static void setTintList(Drawable dr, ColorStateList tint) {
		dr.setTintList(tint);
	}

	public static void setTintMode(Drawable dr, PorterDuff.Mode tintMode) {
		dr.setTintMode(tintMode);
	}

	public static void clearColorFilter(Drawable drawable) {
		drawable.clearColorFilter();
	}

	/**
	 * Returns the same Drawable it receives, with no unwrapping step.
	 */
	public static Drawable unwrap(Drawable drawable) {
		return drawable;
	}
}
