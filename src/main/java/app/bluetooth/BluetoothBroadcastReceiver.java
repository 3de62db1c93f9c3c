/*
 * Handles the platform's Bluetooth broadcasts to run a scan, pair and connect cycle on one shared
 * BluetoothManager. Devices found during discovery go into the manager's scanned list. When
 * discovery ends, tryCreateBond pairs configured, unpaired devices one at a time, and each bond
 * that completes or fails moves on to the next. Once no bond is started, configuration and paired
 * devices are reloaded and connections begin. A FreezeBondedTask posted for 10 seconds on the
 * manager's handler repeats the step if no bond-state broadcast arrives, pairing requests get the
 * configured PIN, and adapter on/off changes start discovery or connections, or reset or disable
 * the adapter.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * One instance serves one manager; its freezeRunnable belongs to this instance, so only runs
 * posted by this receiver can be cancelled by it.
 */
class BluetoothBroadcastReceiver extends BroadcastReceiver {

    /**
     * Holds the state every branch works on: the scanned list, the internal handler and the
     * discoveryHandled flag. FreezeBondedTask reaches the manager through this field.
     */
    final BluetoothManager manager;

    /**
     * Posted and removed as this same object on the manager's handler, so removeCallbacks cancels
     * exactly the pending retry this receiver armed.
     */
    Runnable freezeRunnable;

    // Constructor
    BluetoothBroadcastReceiver(BluetoothManager manager) {
        freezeRunnable = new FreezeBondedTask(this);
        this.manager = manager;
    }

    // Last attempt to create the Bond
    protected boolean tryCreateBond() {
        // Returns true only when a bond was started; false tells callers to load configuration
        // and connect.
        boolean   boolFound  = false;
        boolean   boolBonded = false;
        int       intCount   = 0;
        String    strName    = null;
        BluetoothDevice objDevice = null;

        if (manager.scannedDevices != null) {
            intCount = manager.scannedDevices.size();
            // An empty list returns false and leaves discoveryHandled as it is.
            if (intCount <= 0)
                return false;
        } else {
            manager.discoveryHandled = false;
            return false;
        }

        boolBonded = false;
        // Walks from the last entry back so removing index i does not shift entries still to
        // visit. Example: with [A, B, C], where C has no configuration and B does, C is dropped,
        // B's bond is started and B is dropped, and A stays for the next call.
        for (int i = intCount - 1; i >= 0; i--) {
            objDevice = (BluetoothDevice) manager.scannedDevices.get(i);
            strName    = objDevice.getName();

            boolFound = false;
            // A device is a candidate only if it is neither bonded nor bonding and findConfig
            // returns an entry for its name with an empty second argument; skipped devices are
            // still removed below.
            if (objDevice.getBondState() != BluetoothDevice.BOND_BONDED && objDevice.getBondState() != BluetoothDevice.BOND_BONDING) {
                if (manager.findConfig(strName, "") != null) {
                    boolFound = true;
                }
            }
            if (boolFound) {
                if (manager.internalHandler != null) {
                    // Arms the 10-second retry before pairing starts; any bond-state broadcast
                    // cancels it, otherwise FreezeBondedTask calls this method again.
                    manager.internalHandler.postDelayed(freezeRunnable, 10000);
                }
                if (BluetoothManager.debugLog)
                    FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                            "BluetoothMan::BluetoothBroadcastReceiver:checkBondBTDeviceCreation: " + strName + " (" + objDevice.getBondState() + ")");
                try {
                    // Reached through reflection; the bond counts as started as soon as invoke
                    // returns without throwing, and createBond's return value is not read.
                    Method objMethodPair = objDevice.getClass().getMethod("createBond");
                    objMethodPair.invoke(objDevice);
                    boolBonded = true;
                } catch (Exception exc) {
                    if (manager.internalHandler != null) {
                        // The attempt did not start, so the retry timer is cancelled and the loop
                        // goes on to the next entry.
                        manager.internalHandler.removeCallbacks(freezeRunnable);
                    }
                    if (BluetoothManager.debugLog)
                        FileLogger.writeLog(BluetoothManager.appContext, 'e', "BluetoothMan",
                                "BluetoothMan::BluetoothBroadcastReceiver:checkBondBTDeviceCreation: Error: " + exc.getMessage());
                    boolBonded = false;
                }
            }
            try {
                // Every visited device is removed, whether skipped, failed or started, so a later
                // call never visits it again; removal errors are ignored.
                manager.scannedDevices.remove(i);
            } catch (Exception ignored) {
            }
            // Stops after the first started bond; the next one waits for that device's bond-state
            // broadcast or for the retry timer.
            if (boolBonded)
                break;
        }

        return boolBonded;
    }

    /**
     * Each registered action has its own branch and unknown actions fall through untouched. The
     * branches chain into one cycle: FOUND fills the list, DISCOVERY_FINISHED starts the first
     * bond, BOND_STATE_CHANGED starts each next bond, and STATE_CHANGED to on starts discovery or
     * connections.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent gives an empty action, which matches no branch, so nothing happens.
        String              strAction     = (intent != null) ? intent.getAction() : "";
        BluetoothDevice     objDevice     = null;
        boolean             boolFound     = false;
        int                 intCount      = 0;
        String              strName       = null;
        String              strPin        = "";
        ConfigEntry entBluetooth  = null;
        int                 intBondNew    = 0;
        int                 intState      = -1;

        if (BluetoothDevice.ACTION_FOUND.equals(strAction)) {

            if (BluetoothManager.debugLog)
                FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                        "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_FOUND");
            objDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (objDevice == null)
                return;

            strName = objDevice.getName();

            // Nameless devices are not kept, since the duplicate check and findConfig both match
            // by name; with no scanned list, nothing is recorded.
            if (manager.scannedDevices != null && strName != null) {
                // Bonded or bonding devices never enter the list, so it holds only pairing
                // candidates.
                if (objDevice.getBondState() == BluetoothDevice.BOND_BONDED || objDevice.getBondState() == BluetoothDevice.BOND_BONDING)
                    return;

                if (BluetoothManager.debugLog)
                    FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                            "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_FOUND: " + strName);

                boolFound = false;
                intCount = manager.scannedDevices.size();
                if (intCount > 0) {
                    // A new device is dropped when a kept name contains its name, ignoring case.
                    // With "SENSOR2" kept, a new "sensor" is dropped; with "SENSOR" kept, a new
                    // "SENSOR2" is added.
                    for (int i = 0; i <= intCount - 1; i++) {
                        // Check if device already found
                        if (((BluetoothDevice) manager.scannedDevices.get(i)).getName().toUpperCase().contains(strName.toUpperCase())) {
                            boolFound = true;
                            break;
                        }
                    }
                }
                if (!boolFound) {
                    manager.scannedDevices.add(objDevice);
                }
            }

        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(strAction)) {

            objDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (objDevice == null)
                return;

            strName = objDevice.getName();
            // A missing extra reads as 0, which matches none of the bond states, so such a
            // broadcast only cancels the retry timer.
            intBondNew = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0);

            // Any bond-state change, including BONDING, cancels the pending retry; after BONDING
            // the cycle waits for the BONDED or NONE broadcast.
            if (manager.internalHandler != null) {
                manager.internalHandler.removeCallbacks(freezeRunnable);
            }

            switch (intBondNew) {
                case BluetoothDevice.BOND_NONE:
                    if (BluetoothManager.debugLog)
                        FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                                "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_BOND_STATE_CHANGED:NONE:Unpaired with " + strName);
                    break;
                case BluetoothDevice.BOND_BONDING:
                    if (BluetoothManager.debugLog)
                        FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                                "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_BOND_STATE_CHANGED:BONDING:Pairing with " + strName);
                    break;
                case BluetoothDevice.BOND_BONDED:
                    if (BluetoothManager.debugLog)
                        FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                                "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_BOND_STATE_CHANGED:BONDED:Paired with " + strName);
                    break;
            }
            // When a bond completes or fails, the next scanned device is tried. Connections start
            // only when no further bond is started; BONDING changes nothing here.
            if (intBondNew == BluetoothDevice.BOND_BONDED || intBondNew == BluetoothDevice.BOND_NONE) {
                if (!tryCreateBond()) {
                    manager.loadConfig();
                    manager.loadPairedDevices();
                    manager.initiateConnections("ACTION_BOND_STATE_CHANGED/BOND_BONDED-BOND_NONE");
                }
            }

        } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(strAction)) {

            int scanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR);
            // Scan-mode changes are only logged; no manager state changes here.
            switch (scanMode) {
                case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                    if (BluetoothManager.debugLog)
                        FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                                "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_SCAN_MODE_CHANGED:DISCOVERABLE");
                    break;
                case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                    if (BluetoothManager.debugLog)
                        FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                                "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_SCAN_MODE_CHANGED:CONNECTABLE");
                    break;
                case BluetoothAdapter.STATE_CONNECTING:
                    if (BluetoothManager.debugLog)
                        FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                                "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_SCAN_MODE_CHANGED:CONNECTING");
                    break;
                case BluetoothAdapter.SCAN_MODE_NONE:
                    if (BluetoothManager.debugLog)
                        FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                                "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_SCAN_MODE_CHANGED:NONE");
                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    if (BluetoothManager.debugLog)
                        FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                                "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_SCAN_MODE_CHANGED:CONNECTED");
                    break;
            }

        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(strAction)) {

            if (BluetoothManager.debugLog)
                FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                        "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_DISCOVERY_FINISHED");

            // discoveryHandled stops the same discovery end from being handled twice. It is
            // cleared when discovery starts, on a discoverable request, and when the scanned list
            // is null.
            if (manager.discoveryHandled)
                return;

            manager.discoveryHandled = true;

            // If a bond was started, the bond-state broadcasts drive the following steps
            // instead.
            if (tryCreateBond())
                return;

            // With no bond started, connections go ahead at once, through the same three steps in
            // the same order as the bond-state and retry paths.
            manager.loadConfig();
            manager.loadPairedDevices();
            manager.initiateConnections("ACTION_DISCOVERY_FINISHED");

        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(strAction)) {

            if (BluetoothManager.debugLog)
                FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                        "BluetoothMan::BluetoothBroadcastReceiver:onReceive:PAIRING_REQUEST");

            objDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            strName = objDevice.getName();

            entBluetooth = manager.findConfig(strName, "");
            if (entBluetooth != null) {
                // The configuration entry's PIN is used. With no entry or an empty PIN, the
                // request is left to the system.
                strPin = entBluetooth.pin;
            }

            // A null or empty PIN skips all three reflective calls.
            if (!TextUtils.isEmpty(strPin)) {

                if (BluetoothManager.debugLog)
                    FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                            "BluetoothMan::BluetoothBroadcastReceiver:onReceive:PAIRING_REQUEST:PIN found: " + strPin);

                // Runs setPin, then setPairingConfirmation(true), then cancelPairingUserInput,
                // each in its own try so that one failure still lets the later calls run.
                try {
                    Method objMethodSetPin = objDevice.getClass().getMethod("setPin", byte[].class);
                    Method objMethodCvPin = objDevice.getClass().getMethod("convertPinToBytes", String.class);
                    // invoke is given the class instead of the device, which only succeeds if
                    // convertPinToBytes is static; the bytes it returns go to setPin as its single
                    // argument.
                    objMethodSetPin.invoke(objDevice, new Object[]{objMethodCvPin.invoke(objDevice.getClass(), strPin)});
                } catch (Exception exc) {
                    if (BluetoothManager.debugLog)
                        FileLogger.writeLog(BluetoothManager.appContext, 'e', "BluetoothMan",
                                "BluetoothMan::BluetoothBroadcastReceiver:onReceive:PAIRING_REQUEST ERROR: " + exc.getMessage());
                }
                try {
                    objDevice.getClass().getMethod("setPairingConfirmation", boolean.class).invoke(objDevice, true);
                } catch (Exception exc) {
                    if (BluetoothManager.debugLog)
                        FileLogger.writeLog(BluetoothManager.appContext, 'e', "BluetoothMan",
                                "BluetoothMan::BluetoothBroadcastReceiver:onReceive:PAIRING_REQUEST ERROR2: " + exc.getMessage());
                }
                try {
                    objDevice.getClass().getMethod("cancelPairingUserInput").invoke(objDevice);
                } catch (Exception exc) {
                    if (BluetoothManager.debugLog)
                        FileLogger.writeLog(BluetoothManager.appContext, 'e', "BluetoothMan",
                                "BluetoothMan::BluetoothBroadcastReceiver:onReceive:PAIRING_REQUEST ERROR3: " + exc.getMessage());
                }
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(strAction)) {

            // A missing extra becomes BluetoothAdapter.ERROR, which matches no case, so only the
            // default status text below is logged.
            intState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            strName = "Bluetooth Status ERROR!!!";
            switch (intState) {
                case BluetoothAdapter.STATE_ON:
                    manager.bluetoothOn = true;
                    strName = "Bluetooth Status ON!!!";
                    manager.loadConfig();
                    manager.loadPairedDevices();
                    // Discovery runs when the configured devices fail verification or nothing is
                    // paired; otherwise connections start right away. Example: a pairedCount of 0
                    // starts discovery even when verifyConfiguredDevices returns true.
                    if (!manager.verifyConfiguredDevices() || manager.pairedCount <= 0) {
                        manager.startDiscovery();
                    } else {
                        manager.initiateConnections("ACTION_STATE_CHANGED/STATE_ON");
                    }
                    // Message 1007, carrying the status text and the paired count, goes to the
                    // caller's handler only in debug mode.
                    if (BluetoothManager.debugLog) {
                        if (BluetoothManager.callerHandler != null)
                            BluetoothManager.callerHandler.obtainMessage (1007,
                                    strName + " CountPairedDevices: " + manager.pairedCount).sendToTarget();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    strName = "Bluetooth Status Turning ON...";
                    break;
                case BluetoothAdapter.STATE_OFF:
                    strName = "Bluetooth Status OFF!!!";
                    manager.bluetoothOn = false;
                    // connectionMode 1 resets the adapter; any other mode disables it.
                    if (manager.connectionMode == 1) {
                        manager.resetAdapter();
                    } else {
                        manager.disableAdapter();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    strName = "Bluetooth Status Turning OFF...";
                    manager.bluetoothOn = false;
                    // Cancels the retry so tryCreateBond does not run while the adapter is going
                    // down.
                    if (manager.internalHandler != null) {
                        manager.internalHandler.removeCallbacks(freezeRunnable);
                    }
                    break;
            }

            if (BluetoothManager.debugLog)
                FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                        "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_STATE_CHANGED: " + strName);

        } else if (BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE.equals(strAction)) {

            manager.discoveryHandled = false;

            if (BluetoothManager.debugLog)
                FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                        "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_REQUEST_DISCOVERABLE");

        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(strAction)) {

            manager.discoveryHandled = false;

            if (BluetoothManager.debugLog)
                FileLogger.writeLog(BluetoothManager.appContext, 'd', "BluetoothMan",
                        "BluetoothMan::BluetoothBroadcastReceiver:onReceive:ACTION_DISCOVERY_STARTED");
        }
    }
}
