/*
 * Routes numbered Bluetooth event messages for a BluetoothManager on the looper of the thread that
 * builds it. Depending on msg.what, it forwards the String payload to the static
 * BluetoothManager.callerHandler, stops communication with the named device, restarts a device
 * from its stored config, cancels discovery, or asks the manager to retry configured devices while
 * its connecting flag is set. ReplyTimeoutTask is one sender of the 1008 restart message.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

class BluetoothEventHandler extends Handler {
    /**
     * Manager whose connecting flag, config lookup and start and stop calls the cases rely on.
     */
    final BluetoothManager bluetooth;

    BluetoothEventHandler(BluetoothManager bluetooth) {
        super();
        this.bluetooth = bluetooth;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dispatches Bluetooth state messages and forwards some of them to the caller's handler.
        String contents = "";
        Handler caller;
        // Cases with a payload cast msg.obj to String, so senders of those codes must put a String
        // or null there. The caller handler is read again from the static field on every message,
        // so a handler set later is picked up.
        switch (msg.what) {
            case 1009: {
                contents = (String) msg.obj;
                caller = BluetoothManager.callerHandler;
                if (caller != null) {
                    if (BluetoothManager.debugLog) {
                        FileLogger.writeLog(BluetoothManager.appContext, 'i', "BluetoothMan", "BluetoothMan::run: PUBLISHING EVENT!!!");
                    }
                    // 1009 reaches the caller as what 1, while the other forwarded codes keep
                    // their own number.
                    caller.obtainMessage(1, contents).sendToTarget();
                } else {
                    if (BluetoothManager.debugLog) {
                        FileLogger.writeLog(BluetoothManager.appContext, 'e', "BluetoothMan", "BluetoothMan::run: PUBLISHING EVENT CALLER UNDEFINED!!!");
                    }
                }
                break;
            }
            case 1002: {
                contents = (String) msg.obj;
                caller = BluetoothManager.callerHandler;
                if (caller != null) {
                    caller.obtainMessage(1002, contents).sendToTarget();
                }
                // A retry of the configured devices happens only while the manager is still in
                // connecting mode, here and for 1003 and 1004.
                if (bluetooth.connecting) {
                    bluetooth.tryConnectConfiguredDevices();
                }
                break;
            }
            case 1003: {
                contents = (String) msg.obj;
                caller = BluetoothManager.callerHandler;
                if (caller != null) {
                    caller.obtainMessage(1003, contents).sendToTarget();
                }
                // The same String goes to the caller and also names the device whose communication
                // is stopped.
                bluetooth.stopDeviceCommunication(contents, "BLUETOOTH DISCONNECTED DEVICE");
                if (bluetooth.connecting) {
                    bluetooth.tryConnectConfiguredDevices();
                }
                break;
            }
            case 1004: {
                if (bluetooth.connecting) {
                    bluetooth.tryConnectConfiguredDevices();
                }
                break;
            }
            case 1005:
                contents = (String) msg.obj;
                caller = BluetoothManager.callerHandler;
                if (caller != null) {
                    caller.obtainMessage(1005, contents).sendToTarget();
                }
                break;
            // 1006 stops the named device without telling the caller.
            case 1006:
                contents = (String) msg.obj;
                bluetooth.stopDeviceCommunication(contents, "BLUETOOTH DISCONNECTED DEVICE");
                break;
            case 1007: {
                contents = (String) msg.obj;
                caller = BluetoothManager.callerHandler;
                if (caller != null) {
                    caller.obtainMessage(1007, contents).sendToTarget();
                }
                break;
            }
            case 1001: {
                bluetooth.cancelDiscovery();
                break;
            }
            // 1008 carries the BluetoothDevice itself. Its communication is stopped, and if a
            // config matches its name it is started again with that config's name and protocol,
            // with arg1 passed on as the retry count; with no matching config it stays stopped.
            case 1008: {
                BluetoothDevice device = (BluetoothDevice) msg.obj;
                int retryCount = msg.arg1;
                if (device != null) {
                    String deviceName = device.getName();
                    bluetooth.stopDeviceCommunication(deviceName, "BLUETOOTH DISCONNECTED DEVICE BY READ ERROR");
                    ConfigEntry curr = bluetooth.findConfig(deviceName, "");
                    if (curr != null) {
                        bluetooth.startDeviceCommunication(device, curr.name, curr.protocol, true, retryCount, null);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
