/*
 * Runs when a reply does not arrive in time. It logs if the owning thread has logging on, then
 * sends a 1008 message carrying the thread's device to the thread's handler.
 */
package app.bluetooth;

import android.os.Message;

class ReplyTimeoutTask implements Runnable {
    final BluetoothConnectionThread owner;

    ReplyTimeoutTask(BluetoothConnectionThread bluetoothThread) {
        this.owner = bluetoothThread;
    }

    @Override
    public void run() {
        if (owner.logging) {
            FileLogger.writeLog(BluetoothConnectionThread.appContext, 'e', "ThreadConnectionBTdevice", "[" + owner.deviceName + "] CheckReply TIMEOUT");
        }

        // Nothing is sent once the thread is cancelled, so a timeout that fires after cancellation
        // cannot trigger a restart.
        if (!owner.cancelled && owner.handler != null) {
            Message m = owner.handler.obtainMessage();
            m.what = 1008;
            m.obj = owner.device;
            // BluetoothEventHandler passes arg1 through as the retry count when it restarts
            // communication.
            m.arg1 = 1;
            owner.handler.sendMessage(m);
        }
    }
}
