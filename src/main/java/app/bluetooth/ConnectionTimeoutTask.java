/*
 * When the connection's logging flag is set, logs the device that timed out, then hands over to
 * the connection's own failure handling.
 */
package app.bluetooth;

// Handles a connection attempt that timed out
class ConnectionTimeoutTask implements Runnable {

    final BluetoothConnectionThread connection;

    ConnectionTimeoutTask(BluetoothConnectionThread connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        if (connection.logging)
            FileLogger.writeLog(BluetoothConnectionThread.appContext, 'd', "ThreadConnectionBTdevice",
                    "ThreadConnectionBTdevice::runTimeoutConnection: With " + connection.deviceName);
        connection.handleConnectFailure();
    }
}
