/*
 * Robolectric tests with native graphics. The first test builds a TaskStackBuilder chain from
 * activity parents registered in the shadow package manager. The second checks
 * ActivityUtils.finishAllTasks and DrawableHelper. The third draws a ForegroundLinearLayout
 * subclass into a bitmap and checks where the foreground lands.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.internal.ForegroundLinearLayout;
import com.project.franklin.dcf_new_generation.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import drawable.DrawableHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers an ActivityInfo with the given parent name in the shadow package manager, so
     * parent lookups by name can find it, and returns its component.
     */
    private ComponentName activity(String name, String parent) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = app.getPackageName();
        info.name = name;
        info.parentActivityName = parent;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        return new ComponentName(app, name);
    }

    @Test
    public void taskStackStartsTheParentChainFromTheManifest() {
        String main = MainActivity.class.getName();
        activity("com.example.Child", main);
        ComponentName grandChild = activity("com.example.GrandChild", "com.example.Child");

        // The assertion below shows the chain holds only GrandChild's ancestors, root first. The
        // explicit addIntent supplies GrandChild itself, giving three intents.
        TaskStackBuilder stack = TaskStackBuilder.create(app).addComponentChain(grandChild)
                .addIntent(new Intent().setComponent(grandChild));
        java.util.List<String> order = new java.util.ArrayList<>();
        stack.forEach(intent -> order.add(intent.getComponent().getClassName()));
        assertEquals(java.util.Arrays.asList(main, "com.example.Child", "com.example.GrandChild"), order);
        stack.startActivities();

        // Robolectric hands the started activities back last first.
        assertEquals("com.example.GrandChild", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.example.Child", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent root = shadowOf(app).getNextStartedActivity();
        assertEquals(main, root.getComponent().getClassName());
        // Only the root intent is checked for FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((root.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        try {
            // No ActivityInfo was registered for this name, so the chain lookup must throw
            // IllegalArgumentException. The AssertionError fires only if nothing is thrown.
            TaskStackBuilder.create(app).addComponentChain(new ComponentName(app, "com.example.Missing"));
            throw new AssertionError("an unknown activity must be refused");
        } catch (IllegalArgumentException expected) {
            // the parent lookup found no such activity
        }
    }

    @Test
    public void activityUtilsAndDrawableHelper() {
        // The activity is only created, not resumed, before finishAllTasks must mark it finishing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        ActivityUtils.finishAllTasks(activity);
        assertTrue(activity.isFinishing());

        GradientDrawable shape = new GradientDrawable();
        DrawableHelper.setLayoutDirection(shape, View.LAYOUT_DIRECTION_RTL);
        assertEquals(View.LAYOUT_DIRECTION_RTL, shape.getLayoutDirection());
        // A drawable that wraps nothing comes back from unwrap as the same object.
        assertEquals(shape, DrawableHelper.unwrap(shape));
    }

    /** A foreground layout that places its foreground inside the padding. */
    static class Framed extends ForegroundLinearLayout {
        Framed() {
            super(RuntimeEnvironment.getApplication(), null, 0);
            // Cleared after super so the foreground bounds follow the padding, which is why the
            // foreground's left bound below is 8 and not 0.
            fillBounds = false;
        }
    }

    @Test
    public void foregroundIsDrawnOverTheChildrenInsideThePadding() {
        Framed frame = new Framed();
        // 8 pixels of padding on each side around a 100x50 child gives exactly 116x66, the
        // measured and laid-out size.
        frame.setPadding(8, 8, 8, 8);
        View child = new View(app);
        child.setBackgroundColor(Color.BLUE);
        frame.addView(child, new ViewGroup.LayoutParams(100, 50));
        frame.setForeground(new ColorDrawable(Color.RED));
        frame.measure(View.MeasureSpec.makeMeasureSpec(116, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(66, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 116, 66);

        Bitmap bitmap = Bitmap.createBitmap(116, 66, Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        // (50,30) lies inside the padding box, so the red foreground covers the blue child there.
        // (2,2) lies in the padding, and with no background it stays 0, fully transparent.
        assertEquals(Color.RED, bitmap.getPixel(50, 30));
        assertEquals(0, bitmap.getPixel(2, 2));
        assertEquals(8, frame.getForeground().getBounds().left);

        // A new foreground on a view whose size stays the same still gets its bounds.
        frame.setForeground(new ColorDrawable(Color.GREEN));
        // Swapping the foreground without a size change still gets it laid out, so the new green
        // covers the same point.
        frame.draw(new Canvas(bitmap));
        assertEquals(Color.GREEN, bitmap.getPixel(50, 30));
    }
}
