package com.project.franklin.dcf_new_generation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.project.franklin.dcf_new_generation.Transmission.TransmissionServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.channel.ui.DialogManager;
import app.channel.ui.UiCommand;
import app.device.sync.DeviceCommand;
import app.transmission.TransmissionHub;

/**
 * Does what Android does for the app under Robolectric: creates the service that DcfApplication
 * started, hands its binder to bindService, and starts the main activity; and runs the main
 * looper while the app's USB thread works.
 */
public final class AppRunner {
    private AppRunner() {
    }

    public static TransmissionHub hub() {
        return DcfApplication.getInstance().getAppComponent();
    }

    /** Plugs in a stand-in device in app mode that reports that model major. */
    public static standin.DcfDevice attach(int model) {
        standin.DcfDevice device = standin.DcfDevice.attach(RuntimeEnvironment.getApplication(), false);
        device.model[0] = (byte) model;
        return device;
    }

    public static ActivityController<MainActivity> start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        TransmissionServices service = Robolectric.buildService(TransmissionServices.class, started)
                .create().startCommand(0, 1).get();
        IBinder binder = service.onBind(started);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TransmissionServices.class), binder);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Starts the app and waits for the start-up sync to finish. */
    public static MainActivity startSynced() {
        MainActivity activity = start(new Intent(Intent.ACTION_MAIN)).get();
        sync();
        return activity;
    }

    public static void sync() {
        waitFor(() -> hub().getEventTracker().hasFlag(131072), 60);
        idle(3000);
    }

    /**
     * Waits for the next sync to end, so that its USB thread is done before the test ends: a sync
     * reads the customer code (48) at its start and at its end.
     */
    public static void waitForResync(standin.DcfDevice device) {
        int checks = device.packets(48).size();
        waitFor(() -> device.packets(48).size() >= checks + 2, 60);
        idle(3000);
    }

    /** Runs the main looper in 100 ms steps of its clock until the condition holds. */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            idle(100);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The dialog of that type that DialogManager holds open, or null. */
    public static AlertDialog dialog(DialogManager.DialogType type) {
        return hub().getDialogManager().getDialog(type.ordinal());
    }

    public static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    public static void click(Dialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
    }

    public static void post(UiCommand.UiCommandType command, Bundle args) {
        hub().postToPrimary(command.ordinal(), args, 0, 0, 0);
        idle(100);
    }

    /** Chooses the menu item, as the user does from the action bar. */
    public static void menu(MainActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        idle(100);
    }

    /** Chooses the menu item, then hands the document picker's answer back. */
    public static void pick(MainActivity activity, int item, Uri uri) {
        menu(activity, item);
        ShadowActivity screen = shadowOf(activity);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(uri));
        idle(100);
    }

    /** The main screen's row of that channel. */
    public static TextView row(MainActivity activity, int index) {
        return (TextView) ((ViewGroup) activity.findViewById(R.id.channels)).getChildAt(index);
    }

    /** The firmware line and the channel rows, one a line. */
    public static String screen(MainActivity activity) {
        StringBuilder lines = new StringBuilder(((TextView) activity.findViewById(R.id.message)).getText());
        ViewGroup rows = activity.findViewById(R.id.channels);
        for (int i = 0; i < rows.getChildCount(); i++) {
            lines.append('\n').append(((TextView) rows.getChildAt(i)).getText());
        }
        return lines.toString();
    }

    /** Drags the seek bar to that progress and lets go. */
    public static void slide(MainActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(100);
    }

    public static void send(DeviceCommand.CommandType command, Object args, int arg1) {
        hub().postToSecondary(command.ordinal(), args, arg1, 0, 0);
        idle(100);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
