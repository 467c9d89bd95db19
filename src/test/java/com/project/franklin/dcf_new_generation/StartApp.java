package com.project.franklin.dcf_new_generation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
public class StartApp {
    @Test
    public void start() throws Exception {
        DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = AppRunner.startSynced();
        int[] views = {ResIdControl.viewIdAlt13, ResIdControl.viewIdAlt09, ResIdControl.viewIdAlt10,
                ResIdControl.viewIdAlt11, ResIdControl.viewIdAlt12, ResIdControl.viewIdAlt14};
        System.out.println("=== Main screen ===");
        for (int id : views) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
        try {
            View root = activity.getWindow().getDecorView();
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
