/*
 * Starts the app on an attached DcfDevice and prints its main screen once the start-up sync is
 * done. It prints the selected country, each visible control with its on or off state, AppRunner's
 * screen lines and the menu titles. It then tries to save a screenshot to target/main-screen.png.
 * The NATIVE graphics mode lets drawing produce real pixels, and the qualifiers fix a 360 × 760 dp
 * screen.
 */
package com.project.franklin.dcf_new_generation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.resid.ResIdControl;
import standin.DcfDevice;

/**
 * The README's start command: the app on the device stand-in, printing the main screen after
 * the start-up sync and saving a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The device must be attached before start, because the start-up sync reads it from the
        // USB manager.
        DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = AppRunner.startSynced();
        System.out.println("=== Main screen ===");
        // The country spinner's selection, which is "EUR" for the default device.
        System.out.println(((Spinner) activity.findViewById(ResIdControl.viewIdAlt13)).getSelectedItem());
        int[] views = {ResIdControl.viewIdAlt09, ResIdControl.viewIdAlt10, ResIdControl.viewIdAlt11,
                ResIdControl.viewIdAlt12, ResIdControl.viewIdAlt01, ResIdControl.viewIdAlt02, ResIdControl.viewIdAlt03,
                ResIdControl.viewIdAlt04, ResIdControl.viewIdAlt05, R.id.level_label, R.id.slope_label,
                R.id.polarization_label, R.id.sat_gain_label, R.id.threshold_label, ResIdControl.viewIdAlt15};
        for (int id : views) {
            TextView view = activity.findViewById(id);
            // Hidden controls are skipped, because the device model decides which features show.
            if (view.getVisibility() == View.VISIBLE) {
                // Switches and check boxes get ": on" or ": off" after their label.
                System.out.println(view.getText() + (view instanceof CompoundButton
                        ? ((CompoundButton) view).isChecked() ? ": on" : ": off" : ""));
            }
        }
        System.out.println(AppRunner.screen(activity));
        // A fresh menu is filled by calling the activity directly, since no action bar exists
        // here.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
        try {
            View root = activity.getWindow().getDecorView();
            // Both sizes are kept at least 1, because createBitmap throws for a width or height of
            // 0, as an unmeasured view has.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/main-screen.png");
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
    }
}
