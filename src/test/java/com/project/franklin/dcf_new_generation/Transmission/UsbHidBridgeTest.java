/*
 * Checks that UsbHidBridge fails cleanly when it lacks permission for the attached device. The
 * test revokes the app's permission, then requests it: the call returns 0 and leaves a broadcast
 * PendingIntent addressed to this app. Opening the connection then returns 1, and reads and writes
 * on the unopened connection return 1 as well.
 */
package com.project.franklin.dcf_new_generation.Transmission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pool.Buffer;
import standin.DcfDevice;

@RunWith(RobolectricTestRunner.class)
public class UsbHidBridgeTest {

    @Test
    public void aConnectionThatDidNotOpenFailsReadsAndWrites() {
        Application app = RuntimeEnvironment.getApplication();
        DcfDevice.attach(app, false);
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = usb.getDeviceList().values().iterator().next();
        // Revoking the permission that attach granted makes the bridge go through its request
        // path.
        shadowOf(usb).revokePermission(device, app.getPackageName());

        UsbHidBridge bridge = new UsbHidBridge();
        assertEquals(0, bridge.requestDevicePermission(app));
        // The permission answer is addressed to this app alone.
        assertNotNull(PendingIntent.getBroadcast(app, 0, new Intent("com.project.franklin.dcf_new_generation.USB_PERMISSION_APP")
                .setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE));
        // Without the permission the open fails and returns 1.
        assertEquals(1, bridge.openConnection(app));
        // Reads and writes return 1 instead of throwing, since no connection was opened.
        assertEquals(1, bridge.readData(new Buffer(64)));
        assertEquals(1, bridge.writeData(new Buffer(64)));
    }
}
