/*
 * Bound Android service that bridges the app to a USB HID device. On creation it takes the shared
 * TransmissionHub. Only when the hub's state holder has flag 1 does it create a UsbHidBridge and a
 * background HandlerThread, whose handler routes command messages to DeviceCommand methods. It
 * also registers a receiver for USB attach and detach, HID connect and USB permission broadcasts.
 * Clients bind, get a ServiceBinder, call attachContext, then connectHid, and post commands to
 * getHandler. The reply handler runs on the main thread and forwards messages with arg2 equal to 0
 * to the USB thread. releaseHid clears the active gate.
 */
package com.project.franklin.dcf_new_generation.Transmission;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.config.ConfigSaver;
import app.config.LoadConfigTask;
import app.config.ResultCallback;
import app.device.sync.DeviceCommand;
import app.transmission.TransmissionHub;
import com.project.franklin.dcf_new_generation.DcfApplication;

import app.util.CommandWaiter;

public class TransmissionServices extends Service {
    /**
     * Set to this in onCreate; used as the Context for HID bridge calls and for receiver
     * registration.
     */
    private TransmissionServices service;
    /**
     * Context supplied by the client through attachContext and passed to every DeviceCommand call;
     * it is null until then.
     */
    private android.content.Context context;
    private TransmissionHub appComponent;
    /**
     * Static, so one bridge is shared by all instances; each initialize that sees flag 1 replaces
     * it.
     */
    private static UsbHidBridge hidManager;
    /**
     * Gate for ensureHidConnected: true after attachContext, false after releaseHid.
     */
    private boolean active;
    private ConnectionState connectionState;
    private Handler replyHandler;
    private Handler commandHandler;
    private HandlerThread usbThread;
    private DeviceCommand commandSender;

    private ServiceBinder binder;

    /**
     * Holds the HID connection flag; connected is read and written only under this object's
     * monitor, so the receiver on the main thread and callers on other threads see the latest
     * value. A new instance starts with connected set to true.
     */
    class ConnectionState extends CommandWaiter {
        private boolean busy;
        private boolean pending;
        private boolean initializing;
        private boolean connected;

        ConnectionState(){
            busy = false;
            pending = false;
            initializing = false;
            connected = true;
        }

        public boolean getConnected() {
            synchronized (this){
                return connected;
            }
        }

        public void setConnected(boolean value) {
            synchronized (this){
                connected = value;
            }
        }
    }

    /**
     * Returns true only when the service is active and the bridge reports the interface as usable.
     * When active but not connected, it asks the bridge to request device permission and returns
     * false. The grant comes back later as a permission broadcast to usbReceiver, so the caller
     * has to try again.
     */
    private boolean ensureHidConnected() {
        if(!active){
            return false;
        }
        if(!isHidConnected()){
            Log.d("TransmissionServices","initHIDConnection");
            hidManager.requestDevicePermission(service);
            return false;
        }
        return true;
    }

    /**
     * Runs on the main thread. A detach disconnects the bridge, and a granted permission opens the
     * connection. HID_CONNECTED sets the connected flag to false, and that flag is then passed to
     * reclaimInterface; a failed connect is only logged.
     */
    private BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("TransmissionServices", "action = " + action);

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d("TransmissionServices", "ACTION_USB_DEVICE_ATTACHED");
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d("TransmissionServices", "ACTION_USB_DEVICE_DETACHED");
                hidManager.disconnect(service);
            }
            else if ("com.project.franklin.dcf_new_generation.HID_CONNECT_FAILS".equals(action) || "com.project.franklin.dcf_new_generation.HID_CONNECTED".equals(action)) {
                if ("com.project.franklin.dcf_new_generation.HID_CONNECT_FAILS".equals(action)) {
                    Log.d("TransmissionServices", "ACTION_HID_CONNECT_FAILS");
                } else{
                    Log.d("TransmissionServices", "ACTION_HID_CONNECTED");
                    connectionState.setConnected(false);
                }
            }
            else if ("com.project.franklin.dcf_new_generation.USB_PERMISSION_LD".equals(action) || "com.project.franklin.dcf_new_generation.USB_PERMISSION_APP".equals(action)) {
                // A missing extra counts as denied, and a denial does nothing beyond skipping
                // openConnection.
                boolean permissionResult = intent.getBooleanExtra("permission", false);
                if (permissionResult) {
                    Log.d("TransmissionServices","ACTION_USB_PERMISSION granted");
                    hidManager.openConnection(service);
                }
            }
            else {
                Log.d("TransmissionServices", "Unknown flow : ");
            }
        }
    };

    /**
     * Lists every action usbReceiver handles; it is registered not exported, so only this app or
     * the system can deliver these broadcasts.
     */
    private static IntentFilter createActionFilter() {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        actionFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        actionFilter.addAction("com.project.franklin.dcf_new_generation.HID_CONNECTED");
        actionFilter.addAction("com.project.franklin.dcf_new_generation.HID_CONNECT_FAILS");
        actionFilter.addAction("com.project.franklin.dcf_new_generation.USB_PERMISSION_APP");
        actionFilter.addAction("com.project.franklin.dcf_new_generation.USB_PERMISSION_LD");
        return actionFilter;
    }

    /**
     * Interface handed to bound clients; attachContext must come before connectHid and before
     * commands are posted, since both depend on the active flag and the context.
     */
    public class ServiceBinder extends Binder {
        public boolean connectHid(){
            return ensureHidConnected();
        }

        public Handler getHandler(){
            return replyHandler;
        }

        public UsbHidBridge getHidManager() {
            return hidManager;
        }

        /**
         * Sets the context that dispatchCommand later passes to each command.
         */
        public void attachContext(Context context){
            TransmissionServices.this.context = context;
            active = true;
        }

        /**
         * Resets connected to true, the same value a fresh ConnectionState starts with.
         */
        public void releaseHid(){
            active = false;
            connectionState.setConnected(true);
        }

    }

    boolean isHidConnected(){
        // The answer comes from the bridge, which gets the current connected flag as an argument.
        return hidManager.reclaimInterface(service, connectionState.getConnected());
    }

    /**
     * Runs on the USB HandlerThread. msg.what is compared with CommandType ordinals, and msg.obj
     * is passed through as the payload. Codes that match no branch are ignored, and the GET
     * branches only log. CMD_AUTO_SCAN and CMD_AUTO_SCAN_LIMIT both call runAutoScan.
     */
    void dispatchCommand(Message msg){

        if (msg.what == DeviceCommand.CommandType.CMD_SYNC_DEVICE.ordinal()) {
            commandSender.runConfigHandler(context, null);
        } else if (msg.what == DeviceCommand.CommandType.CMD_MCU_UPDATE.ordinal()) {
            commandSender.startAutoCommand(context, null);
        } else if (msg.what == DeviceCommand.CommandType.CMD_MCU_UPDATE_XI.ordinal()) {
            commandSender.showDialog(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_REBOOT_DEVICE.ordinal()) {
            Log.d("TransmissionServices", "CMD_REBOOT_DEVICE");
            commandSender.reboot(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_RM_CH_SETTING.ordinal()) {
            Log.d("TransmissionServices", "CMD_RM_CH_SETTING");
            commandSender.untuneChannel(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_TOGGLE_AMPLIFIER.ordinal()) {
            Log.d("TransmissionServices", "CMD_TOGGLE_AMPLIFIER");
            commandSender.setAmplifier(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_TOGGLE_ANT.ordinal()) {
            Log.d("TransmissionServices", "CMD_TOGGLE_ANT");
            commandSender.setAntPower(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_SET_SLOPE_LEVEL.ordinal()) {
            Log.d("TransmissionServices", "CMD_TOGGLE_ANT");
            // arg1 picks the operation: 0 sets the channel power level and any other value sets
            // the slope.
            if (msg.arg1 == 0) {
                commandSender.setChannelPowerLevel(context, msg.obj);
            } else {
                commandSender.setSlope(context, msg.obj);
            }
        } else if (msg.what == DeviceCommand.CommandType.CMD_RESTORE_TO_FACTORY.ordinal()) {
            Log.d("TransmissionServices", "CMD_RESTORE_TO_FACTORY");
            commandSender.resetDevice(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_SW_UPDATE.ordinal()) {
            Log.d("TransmissionServices", "CMD_SW_UPDATE");
            commandSender.applyUpdate(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_SW_UPDATE_XI.ordinal()) {
            Log.d("TransmissionServices", "CMD_SW_UPDATE_XI");
            commandSender.showProgress(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_FREQ_TABLE_UPDATE.ordinal()) {
            Log.d("TransmissionServices", "CMD_FREQ_TABLE_UPDATE");
            commandSender.startSwUpdate(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_LOAD_CONFIGURATION.ordinal()) {
            Log.d("TransmissionServices", "CMD_LOAD_CONFIGURATION");
            // Loads the configuration from the hub's URI; the cast requires the hub's primary
            // handler to implement ResultCallback, which receives the result.
            new LoadConfigTask(context, (ResultCallback) appComponent.getPrimaryHandler()).execute(appComponent.getUri());
        } else if (msg.what == DeviceCommand.CommandType.CMD_SAVE_CONFIGURATION.ordinal()) {
            Log.d("TransmissionServices", "CMD_SAVE_CONFIGURATION");
            // A new ConfigSaver is made for each command and must get the context before
            // saveByUri.
            ConfigSaver configSaver = new ConfigSaver();
            configSaver.setContext(context);
            configSaver.saveByUri(appComponent.getUri());
        } else if (msg.what == DeviceCommand.CommandType.CMD_SELECT_COUNTRY.ordinal()) {
            Log.d("TransmissionServices", "CMD_SELECT_COUNTRY");
            commandSender.setCountry(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_CH_UNTUNE.ordinal()) {
            Log.d("TransmissionServices", "CMD_CH_UNTUNE");
            commandSender.untuneRequest(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_AUTO_SCAN.ordinal()) {
            Log.d("TransmissionServices", "CMD_AUTO_SCAN");
            commandSender.runAutoScan(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_AUTO_SCAN_LIMIT.ordinal()) {
            Log.d("TransmissionServices", "CMD_AUTO_SCAN_LIMIT");
            commandSender.runAutoScan(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_AUTO_SCAN_LIMIT_DCF3.ordinal()) {
            Log.d("TransmissionServices", "CMD_AUTO_SCAN_LIMIT_DCF3");
            commandSender.runAutoScanDcf3(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_UPDATE_FACTORY_SETTING.ordinal()) {
            Log.d("TransmissionServices", "CMD_UPDATE_FACTORY_SETTING");
            commandSender.setDefaultSetting(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_SELECT_POLARIZATION.ordinal()) {
            Log.d("TransmissionServices", "CMD_SELECT_POLARIZATION");
            commandSender.setSatPolarization(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_SELECT_SAT_GAIN.ordinal()) {
            Log.d("TransmissionServices", "CMD_SELECT_SAT_GAIN");
            commandSender.setSatGain(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_SET_INPUT_THRESHOLD.ordinal()) {
            Log.d("TransmissionServices", "CMD_SET_INPUT_THRESHOLD");
            commandSender.setInputThreshold(context, msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_GET_INPUT_THRESHOLD.ordinal()) {
            Log.d("TransmissionServices", "CMD_GET_INPUT_THRESHOLD");
        } else if (msg.what == DeviceCommand.CommandType.CMD_MONITOR_INPUT_CHANNEL_POWER_SET.ordinal()) {
            Log.d("TransmissionServices", "CMD_MONITOR_INPUT_CHANNEL_POWER_SET");
            commandSender.setMonitorChannelPower(context,msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_MONITOR_INPUT_CHANNEL_POWER_GET.ordinal()) {
            Log.d("TransmissionServices", "CMD_MONITOR_INPUT_CHANNEL_POWER_GET");
        } else if (msg.what == DeviceCommand.CommandType.CMD_MONITOR_INPUT_CHANNEL_POWER_SET_DCF3.ordinal()) {
            Log.d("TransmissionServices", "CMD_MONITOR_INPUT_CHANNEL_POWER_SET_DCF3");
            commandSender.setMonitorChannelPowerDcf3(context,msg.obj);
        } else if (msg.what == DeviceCommand.CommandType.CMD_MONITOR_INPUT_CHANNEL_POWER_GET_DCF3.ordinal()) {
            Log.d("TransmissionServices", "CMD_MONITOR_INPUT_CHANNEL_POWER_GET_DCF3");
        }
    }

    void initialize() {
        // Depends on DcfApplication.onCreate having run, which sets the instance; Android runs
        // Application.onCreate before a service's onCreate.
        appComponent = DcfApplication.getInstance().getAppComponent();

        if (appComponent.getStateHolder().hasFlag(1)) {
            hidManager = new UsbHidBridge();
            // Stops any earlier thread's looper before a new one replaces it.
            if(usbThread != null) {
                usbThread.quit();
                usbThread.interrupt();
                usbThread = null;
            }

            // Commands are handled on this background thread, which keeps USB work off the main
            // thread.
            usbThread = new HandlerThread("TransmissionUSB");
            usbThread.start();
            commandHandler = new Handler(usbThread.getLooper()){
                @Override
                public void handleMessage(Message msg){
                    super.handleMessage(msg);
                    dispatchCommand(msg);
                }
            };
        }

        commandSender = appComponent.getDeviceCommand();
        connectionState = new ConnectionState();

        // The no-argument Handler binds to the looper of the creating thread, and onCreate runs on
        // the main thread. Only messages with arg2 equal to 0 are forwarded; any others are logged
        // as errors.
        replyHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d("TransmissionServices","msg = " + msg);
                if(msg.arg2 == 0 )  {

                    // A copy is sent because a message still being handled is in use and cannot be
                    // sent again; the fields are copied one by one into a message from the target
                    // handler.
                    Message copy = commandHandler.obtainMessage();
                    copy.what = msg.what;
                    copy.obj = msg.obj;
                    copy.arg1 = msg.arg1;
                    copy.arg2 = msg.arg2;
                    commandHandler.sendMessage(copy);
                } else {
                    Log.e("TransmissionServices","unexpected flow");
                }
            }
        };

    }

    /**
     * Checks the same flag as initialize, since the thread exists only then; quit drops any
     * commands still queued.
     */
    void stopUsbThread() {
        if (appComponent.getStateHolder().hasFlag(1)) {
            if(usbThread != null) {
                usbThread.quit();
                usbThread.interrupt();
                usbThread = null;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("TransmissionServices","onBind");
        binder = new ServiceBinder();
        return binder;
    }

    @Override
    public void onCreate() {
        Log.d("TransmissionServices","onCreate");
        super.onCreate();
        service = this;
        initialize();
        // Registered after initialize, so connectionState and hidManager exist by the time
        // broadcasts arrive.
        ContextCompat.registerReceiver(service, usbReceiver, TransmissionServices.createActionFilter(),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        Log.d("TransmissionServices","onDestroy");
        stopUsbThread();
        // Matches the registration made in onCreate.
        service.unregisterReceiver(usbReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TransmissionServices","onStartCommand");
        // Each start request broadcasts a boot-up action that announces the service is running.
        service.sendBroadcast(new Intent("com.project.franklin.dcf_new_generation.ACTION_HID_SERVICE_BOOT_UP"));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("TransmissionServices","onUnbind");
        return super.onUnbind(intent);
    }

}
