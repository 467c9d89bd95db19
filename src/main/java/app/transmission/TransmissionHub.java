/*
 * Creates the ReadyFlags, ModeFlags, ErrorFlags, McuProtocol, channel, dialog and buffer objects a
 * transmission session uses. It holds two Android Handlers and a service binder supplied later,
 * and posts Messages to either handler. Call setHandlers before posting, since a post to a handler
 * that is still null is dropped without notice. The device command, pool, channel, dialog, buffer
 * and uri fields are static, so every hub shares them and each new hub replaces them.
 */
package app.transmission;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import app.channel.ChannelRange;
import app.channel.ChannelSettings;
import app.channel.ui.DialogManager;
import app.device.sync.DeviceCommand;
import app.flags.ErrorFlags;
import app.flags.McuProtocol;
import app.flags.ModeFlags;
import app.flags.ReadyFlags;
import app.pool.Buffer;
import app.pool.ObjectPool;

import com.project.franklin.dcf_new_generation.Transmission.TransmissionServices;

public class TransmissionHub {

    //Fields...
    private ReadyFlags stateHolder;
    private ModeFlags sessionTracker;
    private ErrorFlags eventTracker;
    private McuProtocol mcuProtocol;

    /**
     * Both handlers stay null until setHandlers runs, and the post methods check them on every
     * call.
     */
    private Handler primaryHandler;
    private Handler secondaryHandler;

    private TransmissionServices.ServiceBinder transmission;

    /**
     * The constructor overwrites each of these shared fields, so building a second hub swaps the
     * objects that earlier hubs' getters return.
     */
    private static DeviceCommand deviceCommand;
    private static ObjectPool pool;
    private static ChannelRange channelTable;
    private static ChannelSettings registry;
    private static DialogManager dialogManager;
    private static Buffer buffer;

    /**
     * Static like the fields above, yet written through the instance method setUri, so a uri set
     * on one hub is seen by all.
     */
    private static Uri uri;

    public TransmissionHub() {
        stateHolder = new ReadyFlags();
        sessionTracker = new ModeFlags();
        eventTracker = new ErrorFlags();
        mcuProtocol = new McuProtocol();

        deviceCommand = new DeviceCommand();
        pool = new ObjectPool();
        channelTable = new ChannelRange();
        registry = new ChannelSettings();
        dialogManager = new DialogManager();
        buffer = new Buffer(64);

        // Every new hub clears the shared uri, even one set earlier through another hub.
        uri = null;
    }

    //Transmit methods...
    public void postToSecondary(int what, Object obj, int arg1, int arg2,
                                int delayInMs) {
        // With no handler set, the message is discarded and the caller gets no signal of it.
        if (secondaryHandler == null)
            return;

        // obtainMessage takes a recycled Message already targeted at this handler, so no target
        // needs setting by hand.
        Message msg = secondaryHandler.obtainMessage();

        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = arg2;

        // A delay of exactly 0 queues the message at once. Any other value goes to
        // sendMessageDelayed in milliseconds: 500, for example, runs it about half a second later
        // on the handler's thread.
        if (delayInMs == 0) {
            secondaryHandler.sendMessage(msg);
        } else {
            secondaryHandler.sendMessageDelayed(msg, delayInMs);
        }
    }

    public void postToPrimary(int what, Object obj, int arg1, int arg2,
                              int delayInMs) {
        if (primaryHandler == null)
            return;

        Message msg = primaryHandler.obtainMessage();

        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;
        msg.arg2 = arg2;

        if (delayInMs == 0) {
            primaryHandler.sendMessage(msg);
        } else {
            primaryHandler.sendMessageDelayed(msg, delayInMs);
        }
    }

    //Get methods...
    public ChannelSettings getRegistry() {
        // The null test returns the field either way, and the constructor sets registry, so a hub
        // always yields a non-null value here.
        if (registry != null) {
            return registry;
        } else {
            return null;
        }
    }

    public ChannelRange getChannelTable() {
        if (channelTable != null) {
            return channelTable;
        } else {
            return null;
        }
    }

    public Handler getSecondaryHandler() {
        if (secondaryHandler != null) {
            return secondaryHandler;
        } else {
            return null;
        }
    }

    public Buffer getBuffer() {
        if (mcuProtocol != null) {
            return buffer;
        } else {
            return null;
        }
    }

    public DeviceCommand getDeviceCommand() {
        if (deviceCommand != null) {
            return deviceCommand;
        } else {
            return null;
        }
    }

    public DialogManager getDialogManager() {
        return dialogManager;
    }

    public ReadyFlags getStateHolder() {
        if (stateHolder != null) {
            return stateHolder;
        } else {
            return null;
        }
    }

    public ModeFlags getSessionTracker() {
        if (sessionTracker != null) {
            return sessionTracker;
        } else {
            return null;
        }
    }

    public Uri getUri() {
        return uri;
    }

    public ErrorFlags getEventTracker() {
        if (eventTracker != null) {
            return eventTracker;
        } else {
            return null;
        }
    }

    /**
     * Returns null until setTransmission has been called on this hub.
     */
    public TransmissionServices.ServiceBinder getTransmission() {
        if (transmission != null) {
            return transmission;
        } else {
            return null;
        }
    }

    public Handler getPrimaryHandler() {
        if (primaryHandler != null) {
            return primaryHandler;
        } else {
            return null;
        }
    }

    public McuProtocol getMcuProtocol() {
        if (mcuProtocol != null) {
            return mcuProtocol;
        } else {
            return null;
        }
    }

    //Set methods...
    public void setHandlers(Handler primary, Handler secondary) {
        // Both handlers are replaced together, and passing null for one turns off posting to it.
        this.primaryHandler = primary;
        this.secondaryHandler = secondary;
    }

    public void setUri(Uri uri) {
        TransmissionHub.uri = uri;
    }

    public void setTransmission(TransmissionServices.ServiceBinder transmission) {
        this.transmission = transmission;
    }
}
