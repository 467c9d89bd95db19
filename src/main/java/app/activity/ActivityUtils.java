/*
 * Static helpers that forward to Activity.finishAffinity and Activity.recreate; getCompatDelegate
 * always returns null, and ActivityDelegate declares no methods.
 */
package app.activity;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public abstract class ActivityUtils extends ContextCompat {
    public interface ActivityDelegate {

    }


    public static void finishAllTasks(Activity activity) {
        activity.finishAffinity();
    }


    public static void recreateActivity(Activity activity) {
        activity.recreate();
    }

    public static ActivityDelegate getCompatDelegate() {
        return null;
    }
}
