/*
 * Runs only if no bond-state broadcast cancels it first: it tries the next scanned device and,
 * when no bond starts, reloads configuration and paired devices and starts connections.
 */
package app.bluetooth;

// Last attempt to create the bond
class FreezeBondedTask implements Runnable {

    final BluetoothBroadcastReceiver receiver;

    FreezeBondedTask(BluetoothBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        if (BluetoothManager.debugLog)
            FileLogger.writeLog(BluetoothManager.appContext, 'e', "BluetoothMan",
                    "BluetoothMan::BluetoothBroadcastReceiver.runFreezeBonded");

        if (!receiver.tryCreateBond()) {
            receiver.manager.loadConfig();
            receiver.manager.loadPairedDevices();
            receiver.manager.initiateConnections("runFreezeBonded");
        }
    }
}
