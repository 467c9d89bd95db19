/*
 * Finds one of two known USB HID devices, obtains permission for it, opens a connection on its
 * first interface and moves Buffer contents to and from it with bulk transfers.
 * requestDevicePermission scans the attached devices, picks the device, sets the mode and, if
 * permission is already held, calls openConnection at once. Otherwise openConnection must be
 * called after the permission broadcast arrives. openConnection fills the endpoint, interface and
 * connection fields that readData, writeData and reclaimInterface depend on, and disconnect
 * releases them before reset clears the state; int results use 0 for success and 1 for failure.
 */
package com.project.franklin.dcf_new_generation.Transmission;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.project.franklin.dcf_new_generation.DcfApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.pool.Buffer;
import app.transmission.TransmissionHub;

public class UsbHidBridge {

    private UsbManager usbManager;
    private UsbDevice hidDevice;
    /**
     * Snapshot from UsbManager.getDeviceList(), keyed by device name; walked twice in
     * requestDevicePermission.
     */
    private HashMap deviceMap;
    private Iterator deviceIterator;
    /**
     * Filled with every attached device on each permission request and emptied by reset.
     */
    private ArrayList deviceList = new ArrayList();
    private UsbEndpoint writeEndpoint;
    private UsbEndpoint readEndpoint;
    private UsbInterface hidInterface;
    private UsbDeviceConnection deviceConnection;
    /**
     * Set to modeApp or modeLd by requestDevicePermission and read by openConnection to pick the
     * event-tracker flag action; reset leaves it unchanged.
     */
    private int deviceMode;
    private int deviceClass;

    /**
     * Of these product and vendor pairs, only the App and Ld pairs are matched in
     * requestDevicePermission.
     */
    public final int productIdOne = 37635;
    public final int vendorIdOne = 23127;
    public final int reportSize = 16128;
    public final int reportId = 1046;

    public final int productIdTwo = 37651;
    public final int vendorIdTwo = 23127;

    public final int productIdThree = 37652;
    public final int vendorIdThree = 23127;

    public final int productIdApp = 37667;
    public final int vendorIdApp = 23127;

    public final int productIdLd = 37668;
    public final int vendorIdLd = 23127;

    final int modeApp = 1;
    final int modeLd = 2;

    /**
     * Does no setup; usbManager and hidDevice stay null until requestDevicePermission runs.
     */
    UsbHidBridge() {
    }

    /**
     * Drops references only and closes nothing, which is why disconnect closes the connection
     * before calling this.
     */
    private void reset() {
        this.deviceClass = 0;

        this.usbManager = null;
        this.deviceMap = null;
        this.deviceIterator = null;
        this.hidDevice = null;
        this.deviceList.clear();

        this.readEndpoint = null;
        this.writeEndpoint = null;
        this.hidInterface = null;

        this.deviceConnection = null;
    }

    /**
     * With flag false this only reports whether a connection is open; with flag true it releases
     * and force-claims the stored interface again, returning false when there is no connection or
     * interface or the claim fails.
     */
    public boolean reclaimInterface(Context context, boolean flag) {
        if (!flag) {
            return this.deviceConnection != null;
        }

        if (this.deviceConnection != null && this.hidInterface != null) {
            this.deviceConnection.releaseInterface(this.hidInterface);
            if (this.deviceConnection.claimInterface(this.hidInterface, true)) {
                Log.d("HidBridge", "claimInterface successful ");
                return true;
            }
            Log.d("HidBridge", "claimInterface failed ");

        }

        return false;

    }

    /**
     * Closes the connection only when one exists, then clears state; the result is 0 in every
     * case.
     */
    public int disconnect(Context context) {
        Log.d("HidBridge", "connectClose: ");

        if (this.deviceConnection != null) {
            this.deviceConnection.releaseInterface(this.hidInterface);
            this.deviceConnection.close();
        }

        reset();
        return 0;
    }

    public int requestDevicePermission(Context context) {
        Intent intent = null;
        PendingIntent pendingIntent = null;
        // "usb" is the value of Context.USB_SERVICE.
        this.usbManager = (UsbManager) context.getSystemService("usb");
        if (this.usbManager == null) {

            Log.e("HidBridge", "getSystemService(USB_SERVICE) failed ");
            return 1;
        }
        this.deviceMap = this.usbManager.getDeviceList();
        this.deviceIterator = this.deviceMap.values().iterator();

        if (this.deviceMap == null || this.deviceIterator == null) {
            Log.e("HidBridge", "_deviceList == null || _deviceIterator == null ");
            return 1;
        }
        // First pass records every attached device; it leaves hidDevice pointing at the last
        // device seen.
        this.deviceList.clear();
        if (this.deviceIterator != null) {
            while (this.deviceIterator.hasNext()) {
                this.hidDevice = (UsbDevice) this.deviceIterator.next();
                this.deviceList.add(this.hidDevice);
                Log.d("HidBridge", "getDevice: " + this.hidDevice);
            }
        }
        intent = new Intent("com.project.franklin.dcf_new_generation.USB_PERMISSION_APP");

        // A fresh iterator is needed because the first pass used up the previous one.
        this.deviceIterator = this.deviceMap.values().iterator();

        // Clears the leftover from the first pass so that, with no matching device, the null check
        // below fails instead of using an unrelated device.
        this.hidDevice = null;

        // When several devices match, the last one wins, and deviceMode and the intent follow it.
        while (this.deviceIterator.hasNext()) {
            UsbDevice UsbDevice1 = (UsbDevice) this.deviceIterator.next();
            if ((UsbDevice1.getProductId() == this.productIdApp) && (UsbDevice1.getVendorId() == this.vendorIdApp)) {
                this.hidDevice = UsbDevice1;
                Log.d("HidBridge", "ACTION_USB_PERMISSION_APP");
                deviceMode = modeApp;
                intent = new Intent("com.project.franklin.dcf_new_generation.USB_PERMISSION_APP");
            } else if ((UsbDevice1.getProductId() == this.productIdLd) && (UsbDevice1.getVendorId() == this.vendorIdLd)) {
                this.hidDevice = UsbDevice1;
                Log.d("HidBridge", "ACTION_USB_PERMISSION_LD");
                deviceMode = modeLd;
                intent = new Intent("com.project.franklin.dcf_new_generation.USB_PERMISSION_LD");
            }

        }
        if (this.hidDevice != null) {
            Log.d("HidBridge", "requestPermission _UsbDevice.getProductId() = " + this.hidDevice.getProductId() + "_UsbDevice.getVendorId() = " + this.hidDevice.getVendorId());
            // Only interface 0 is inspected; a device whose first interface is not HID is
            // rejected.
            this.deviceClass = this.hidDevice.getInterface(0).getInterfaceClass();

            if (this.deviceClass != UsbConstants.USB_CLASS_HID) {

                Log.e("HidBridge", "NO_HID_SERVICE");
                return 1;
            }
            // When permission is missing, the result arrives later as a broadcast with the _APP or
            // _LD action chosen above, addressed to this app alone.
            intent.setPackage(context.getPackageName());
            // FLAG_MUTABLE lets the system add the device and the grant result to the broadcast
            // intent.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            // Without permission this returns 0 with no connection open, so the caller must run
            // openConnection when the grant broadcast arrives.
            if (!this.usbManager.hasPermission(this.hidDevice)) {
                Log.d("HidBridge", "requestPermission");
                this.usbManager.requestPermission(this.hidDevice, pendingIntent);

            } else {
                Log.d("HidBridge", "hasPermission");
                // openConnection's result is not passed on, so a 0 from this method does not mean
                // the link is open.
                openConnection(context);
            }

        } else {
            Log.e("HidBridge", "no _UsbDevice");
            return 1;
        }
        return 0;
    }

    /**
     * Requires requestDevicePermission to have set usbManager and selected hidDevice. Endpoint
     * fields are cleared first so a failed call cannot leave stale endpoints behind.
     */
    public int openConnection(Context context) {
        this.readEndpoint = null;
        this.writeEndpoint = null;

        UsbInterface usbInterface = this.hidDevice.getInterface(0);

        this.deviceClass = usbInterface.getInterfaceClass();
        if (this.deviceClass != UsbConstants.USB_CLASS_HID) {
            Log.e("HidBridge", "NO_HID_SERVICE");
            return 1;
        }

        // Assumes a fixed layout: endpoint 1 is OUT and endpoint 0 is IN. Any other layout leaves
        // an endpoint null and fails below.
        UsbEndpoint endpoint1 = usbInterface.getEndpoint(1);
        if (endpoint1.getDirection() == UsbConstants.USB_DIR_OUT) {
            this.writeEndpoint = endpoint1;
        }

        UsbEndpoint endpoint0 = usbInterface.getEndpoint(0);
        if (endpoint0.getDirection() == UsbConstants.USB_DIR_IN) {
            this.readEndpoint = endpoint0;
        }

        this.hidInterface = usbInterface;

        if (this.writeEndpoint == null || this.readEndpoint == null) {
            Log.e("HidBridge", "NO_HID_ENDPOINT");
            return 1;
        }

        if (!this.usbManager.hasPermission(this.hidDevice)) {
            Log.e("HidBridge", "NO_HID_PERMISSION ");
            return 1;
        }

        // openDevice returns null when the device cannot be opened, for example after it was
        // unplugged.
        this.deviceConnection = this.usbManager.openDevice(this.hidDevice);

        if (this.deviceConnection == null) {
            Log.e("HidBridge", "FAILED_OPEN_HID_CONNECTION ");
            return 1;

        }

        // Claiming with force detaches any kernel driver bound to the interface. On failure the
        // connection is closed and nulled, so readData and writeData then fail.
        if (!this.deviceConnection.claimInterface(this.hidInterface, true)) {

            this.deviceConnection.close();
            this.deviceConnection = null;
            Log.e("HidBridge", "FAILED_CLAIM_HID_CONNECTION ");
            context.sendBroadcast(new Intent("com.project.franklin.dcf_new_generation.HID_CONNECT_FAILS"));

            return 1;
        } else {
            context.sendBroadcast(new Intent(
                    "com.project.franklin.dcf_new_generation.HID_CONNECTED"));

            // After the success broadcast, the event tracker flag is cleared in app mode and set
            // in Ld mode.
            TransmissionHub component = DcfApplication.getInstance()
                    .getAppComponent();
            if (deviceMode == modeApp) {

                component.getEventTracker().clearFlag(65536);
            } else if (deviceMode == modeLd) {
                component.getEventTracker().addFlag(
                        65536);
            }
        }

        return 0;

    }

    /**
     * Reads at most one packet of maxPacketSize bytes into the buffer's array with a 300 ms
     * timeout, so that array must hold at least that many bytes. With maxPacketSize 64 a 40-byte
     * report yields readBytes 40 and a result of 0. The byte count is only logged and not
     * returned.
     */
    public int readData(Buffer buffer) {
        int readBytes = 0;

        int maxPacketSize;
        if (this.readEndpoint == null || this.deviceConnection == null) {
            Log.e("HidBridge", "NO_HID_ENDPOINT");
            return 1;
        } else {
            maxPacketSize = this.readEndpoint.getMaxPacketSize();
            readBytes = this.deviceConnection.bulkTransfer(this.readEndpoint,
                    buffer.getBytes(), maxPacketSize, 300);
            if (readBytes > 0) {

                Log.d("HidBridge", "readData: "
                        + Buffer.format(buffer.getBytes(), readBytes));
            } else {
                Log.e("HidBridge", "hid read ret = " + readBytes);
                // A zero-length read still counts as success; only a negative result, meaning
                // error or timeout, returns 1.
                if (readBytes < 0) {

                    return 1;
                }
            }
            return 0;
        }
    }

    /**
     * Sends the whole array in one transfer with a 200 ms timeout.
     */
    public int writeData(Buffer buffer) {

        if (this.writeEndpoint == null || this.deviceConnection == null) {
            return 1;
        }
        Log.d(
                "HidBridge",
                "writeData:"
                        + Buffer.format(buffer.getBytes(), buffer.getBytes().length)
        );

        int ret = this.deviceConnection.bulkTransfer(this.writeEndpoint,
                buffer.getBytes(), buffer.getBytes().length, 200);

        // Only -1 counts as failure, so a short transfer still returns 0.
        if (ret != -1) {
            return 0;
        }

        Log.e("HidBridge", "FAILED_HID_WRITE");
        return 1;
    }
}
