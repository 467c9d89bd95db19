/*
 * Stand-in wiring for the USB HID device (not the device itself): a Robolectric shadow of
 * UsbDeviceConnection whose bulk transfers reach the attached DcfDevice instead of Robolectric's
 * pipe, which never answers.
 */
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class HidConnectionShadow extends ShadowUsbDeviceConnection {

    /**
     * An OUT transfer hands the packet to the device; an IN transfer copies the device's reply
     * into the buffer and returns its length, or -1 when the device has nothing to say.
     */
    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        DcfDevice device = DcfDevice.attached();
        if (device == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            byte[] packet = new byte[length];
            System.arraycopy(buffer, 0, packet, 0, length);
            device.receive(packet);
            return length;
        }
        byte[] reply = device.takeReply();
        if (reply == null) {
            return -1;
        }
        int count = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, 0, count);
        return count;
    }
}
