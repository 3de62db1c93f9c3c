/*
 * Manages the Bluetooth adapter and one connection thread per paired device whose name matches one
 * of up to seven device entries read from shared preferences; the same preference read also writes
 * alert thresholds into AlertConfig. A single instance from getInstance holds three lists: config
 * entries, bonded devices and connection threads. start runs a looper thread and posts run, which
 * builds the internal handler that every later connection thread receives. initiateConnections
 * sets the connecting flag and calls tryConnectConfiguredDevices, which walks the bonded list with
 * a cursor that persists between calls and starts at most one new thread per call.
 * stopDeviceCommunication and the adapter enable/disable methods undo that state; progress goes to
 * callerHandler and, when debugLog is set, to FileLogger.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syrevel.gtraceobd.AlertConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;

/**
 * Lint's missing-permission check is turned off for the whole class, so the adapter calls below
 * are not flagged; they still need the runtime Bluetooth permissions when they execute.
 */
@SuppressLint("MissingPermission")
public class BluetoothManager implements Runnable {

    /**
     * Shared by the singleton and set only by the constructor, so later getInstance calls never
     * replace it; loadConfig reads preferences through it, and every log call uses it.
     */
    static Context appContext;
    /**
     * Never assigned in this class, so it stays false and all logging and debug-only handler
     * messages stay off unless other code in the package sets it.
     */
    static boolean debugLog;

    /**
     * Receives message 1005 (a missing paired device) and 1007 (debug progress text). It may be
     * null, so every send checks it first; getInstance replaces it only when given a non-null
     * handler.
     */
    public static Handler callerHandler;
    private static BluetoothManager instance;
    private SharedPreferences prefs = null;
    /**
     * Null on hardware without Bluetooth; every method tests it before use, so most methods then
     * just return false, null or do nothing.
     */
    private BluetoothAdapter btAdapter = null;
    /**
     * ConfigEntry objects in preference slot order (1 to 7), rebuilt from scratch by each
     * loadConfig call.
     */
    private ArrayList configList;
    ArrayList scannedDevices;
    /**
     * Snapshot of bonded devices filled by loadPairedDevices; tryConnectConfiguredDevices indexes
     * into it with pairedIndex.
     */
    private ArrayList pairedDevices;
    /**
     * BluetoothConnectionThread objects; appended by startDeviceCommunication and removed by
     * stopDeviceCommunication, both synchronized on this manager.
     */
    private ArrayList connectionThreads;
    public BroadcastReceiver stateReceiver = new BluetoothBroadcastReceiver(this);
    /**
     * Set true by the constructor once a default adapter exists; nothing here sets it back to
     * false.
     */
    public boolean adapterAvailable = false;
    private boolean initialized = false;
    LooperThread looperThread = null;
    /**
     * Set from the looper thread by start; run creates internalHandler only after this is
     * non-null.
     */
    public Looper looper = null;
    /**
     * Passed to each new connection thread; it stays null until run has executed, so a thread
     * started earlier receives null.
     */
    public Handler internalHandler = null;

    /**
     * Set by initiateConnections and cleared when a connection pass ends or by disableAdapter;
     * while true, initiateConnections refuses to begin another pass.
     */
    boolean connecting = false;
    /**
     * Never changed from true in this class, so enableAdapter calls enable whenever its other
     * checks pass.
     */
    private boolean enableOnStart = true;
    boolean discoveryHandled = false;
    /**
     * Cleared by disableAdapter; initiateConnections reads it only to choose a log message.
     */
    boolean bluetoothOn = false;
    /**
     * Cursor into pairedDevices that survives between tryConnectConfiguredDevices calls, so each
     * call resumes where the last stopped; reset to 0 when a pass ends or the adapter is disabled.
     */
    private int pairedIndex = 0;
    private Timer timer = null;
    public int connectionMode = 2;
    /**
     * Size of configList after the last loadConfig; enableAdapter does nothing while it is 0.
     */
    public int configCount = 0;
    /**
     * Bonded-device count from the last loadPairedDevices; 0 when the adapter is off or reading
     * the bond set throws.
     */
    public int pairedCount = 0;
    /**
     * Number of config entries that verifyConfiguredDevices found among the paired devices.
     */
    public int verifiedCount = 0;
    /**
     * Size of connectionThreads after the last add or remove, so it includes threads that are not
     * yet ready.
     */
    public int connectedCount = 0;

    /**
     * Private, reached only through getInstance. appContext must be set and the lists created
     * before loadConfig runs, because loadConfig opens preferences through appContext and adds to
     * configList.
     */
    private BluetoothManager(Context context, Handler handler, String caller) {
        appContext = context;
        callerHandler = handler;

        if (debugLog) {
            FileLogger.writeLog(context, 'd', "BluetoothMan", "BluetoothMan::Creating:: Caller By: " + caller);

            if (callerHandler == null) {
                FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::Creating: [ATTENTION] CallerHandler IS NULL!!!");
            }
        }

        this.configList = new ArrayList();
        this.scannedDevices = new ArrayList();
        this.pairedDevices = new ArrayList();
        this.connectionThreads = new ArrayList();

        loadConfig();

        // getDefaultAdapter gives null on devices without Bluetooth, which leaves adapterAvailable
        // false.
        if (this.btAdapter == null) {
            this.btAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        if (this.btAdapter != null) {
            this.adapterAvailable = true;
        }
    }

    /**
     * Scans from the last entry to the first and returns the first entry whose name occurs in
     * keyDevice or whose protocol occurs in keyProtocol, ignoring case. The match runs
     * key-contains-config: keyDevice "OBDII-V1.5" matches the slot-4 default name "obd". An empty
     * or null key turns off its half of the test. A stored protocol of "" occurs in every
     * non-empty keyProtocol, so such an entry matches any protocol lookup. Returns null when
     * nothing matches.
     */
    final ConfigEntry findConfig(String keyDevice, String keyProtocol) {
        if (this.configList != null) {
            for (int i = this.configList.size() - 1; i >= 0; i--) {
                ConfigEntry config = (ConfigEntry) this.configList.get(i);

                if (config != null) {
                    String configDeviceName = config.name;
                    String configProtocol = config.protocol;

                    if ((!TextUtils.isEmpty(keyDevice) && keyDevice.toUpperCase().contains(configDeviceName.toUpperCase())) || (!TextUtils.isEmpty(keyProtocol) && keyProtocol.toUpperCase().contains(configProtocol.toUpperCase()))) {
                        return config;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns null whenever the adapter is missing, off or discovering, whatever threads exist.
     * Otherwise it returns the first thread in insertion order whose device name or model contains
     * keyDevice, or whose protocol contains keyProtocol. The match runs the opposite way to
     * findConfig: here the thread's value must contain the key.
     */
    private BluetoothConnectionThread findConnection(String keyDevice, String keyProtocol) {
        if (this.btAdapter != null && this.btAdapter.isEnabled() && !this.btAdapter.isDiscovering() && this.connectionThreads != null) {
            int connectionsSize = this.connectionThreads.size();

            if (debugLog) {
                FileLogger.writeLog(this.appContext, 'i', "BluetoothMan", "BluetoothMan::getBTDeviceConnection: Connections Threads: " + String.valueOf(connectionsSize));
            }

            for (int i = 0; i <= connectionsSize - 1; i++) {
                BluetoothConnectionThread connectionThread = (BluetoothConnectionThread) this.connectionThreads.get(i);

                if (connectionThread != null) {
                    String connectThreadDeviceName = connectionThread.getDeviceName();
                    String connectThreadDeviceModel = connectionThread.getDeviceModel();
                    String connectThreadProtocol = connectionThread.getProtocol();

                    if ((!TextUtils.isEmpty(keyDevice) && connectThreadDeviceName.toUpperCase().contains(keyDevice.toUpperCase())) || (!TextUtils.isEmpty(keyDevice) && connectThreadDeviceModel.toUpperCase().contains(keyDevice.toUpperCase())) || (!TextUtils.isEmpty(keyProtocol) && connectThreadProtocol.toUpperCase().contains(keyProtocol.toUpperCase()))) {
                        return connectionThread;
                    }
                }
            }
        }

        return null;
    }

    /**
     * The first call builds the instance from these arguments. Later calls ignore context and
     * caller and only swap in a non-null handler, so one shared handler receives every later
     * message.
     */
    public static BluetoothManager getInstance(Context context, Handler handler, String caller) {
        if (instance == null) {
            instance = new BluetoothManager(context, handler, caller);
        } else {
            if (handler != null) {
                callerHandler = handler;
            }

            if (debugLog) {
                FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::getInstance: BluetoothManRun ALREADY CREATED!!!");
            }
        }

        return instance;
    }

    /**
     * Returns the first bonded device whose name contains keyDevice, ignoring case; devices with
     * an empty or null name are skipped. keyDevice must not be null, because it is upper-cased for
     * every named device. When nothing matches, a 1005 message carrying keyDevice goes to
     * callerHandler and null is returned.
     */
    private BluetoothDevice findPairedDeviceByName(String keyDevice) {
        boolean found = false;
        BluetoothDevice pairedDevice = null;

        if (this.pairedDevices != null) {
            if (this.pairedDevices.isEmpty()) {
                // Lazy load on first use. If the adapter is off, the list stays empty and every
                // lookup falls through to the not-found path.
                loadPairedDevices();
            }

            for (Iterator it = this.pairedDevices.iterator(); it.hasNext(); ) {
                BluetoothDevice btPairedDevice = (BluetoothDevice) it.next();
                String pairedDeviceName = btPairedDevice.getName();

                if (!TextUtils.isEmpty(pairedDeviceName) && pairedDeviceName.toUpperCase().contains(keyDevice.toUpperCase())) {
                    pairedDevice = btPairedDevice;
                    found = true;
                    if (debugLog) {
                        FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::getPairedBTDeviceByName:paired: " + pairedDeviceName + "/" + keyDevice);
                    }
                    break;
                }
            }
        }

        // This runs once per failed lookup, so verifyConfiguredDevices can send one 1005 message
        // for each unpaired entry.
        if (!found) {
            if (callerHandler != null) {
                callerHandler.obtainMessage(1005, keyDevice).sendToTarget();
            }

            if (debugLog) {
                FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::getPairedBTDeviceByName: NOT PAIRED: " + keyDevice);
            }
        }

        return pairedDevice;
    }

    /**
     * Reads the bond set only when the adapter is enabled. The old list is cleared only when at
     * least one bonded device is found, so with zero bonds the previous entries remain while
     * pairedCount reads 0. Any exception from the bond query is swallowed and leaves pairedCount
     * at whatever was set before the throw.
     */
    final void loadPairedDevices() {
        this.pairedCount = 0;

        if (this.btAdapter != null) {
            if (this.btAdapter.isEnabled()) {
                try {
                    Set foundPairedDevices = this.btAdapter.getBondedDevices();
                    this.pairedCount = foundPairedDevices.size();

                    if (this.pairedCount > 0) {
                        if (this.pairedDevices != null) {
                            this.pairedDevices.clear();
                        }

                        for (Object next : foundPairedDevices) {
                            this.pairedDevices.add((BluetoothDevice) next);
                        }
                    }
                } catch (Exception pairEx) {

                }
            } else if (debugLog) {
                FileLogger.writeLog(appContext, 'e', "BluetoothMan", "BluetoothMan::loadPairedBTDevices: ADAPTER IS DISABLED!");
            }
        } else if (debugLog) {
            FileLogger.writeLog(appContext, 'e', "BluetoothMan", "BluetoothMan::loadPairedBTDevices: ADAPTER IS UNDEFINED!");
        }
    }

    /**
     * Does nothing without an adapter or while discovery is already running. While discovery runs,
     * countActiveConnections, findConnection and tryConnectConfiguredDevices all treat the adapter
     * as unusable.
     */
    public void startDiscovery() {

        if (debugLog) {
            FileLogger.writeLog(appContext,'d',"BluetoothMan","BluetoothMan::startDiscovery");
        }

        if (this.btAdapter == null || this.btAdapter.isDiscovering()) {
            return;
        }
        this.btAdapter.startDiscovery();
    }

    // An empty keyDevice stops every connection thread; otherwise only the first match is stopped.
    public synchronized void stopDeviceCommunication(String keyDevice, String reason) {
        boolean stopped = false;

        if (this.connectionThreads != null) {
            try {
                int openedThreads = this.connectionThreads.size();

                if (debugLog) {
                    String message = "BluetoothMan::Stopping BTDevice: " + keyDevice + " - " + reason + " - Total Opened Threads: " + String.valueOf(openedThreads);

                    if (callerHandler != null) {
                        // This progress message reaches callerHandler only when debugLog is on,
                        // since it sits inside that check.
                        callerHandler.obtainMessage(1007, message).sendToTarget();
                    }
                    FileLogger.writeLog(appContext, 'i', "BluetoothMan", "BluetoothMan::stopBTDeviceCommunication: " + message);
                }
                // Walks from the end so that removing index i does not shift the entries still to
                // be visited.
                for (int i = openedThreads - 1; i >= 0; i--) {
                    BluetoothConnectionThread btThread = (BluetoothConnectionThread) this.connectionThreads.get(i);

                    if (btThread != null) {
                        String btThreadDeviceName = btThread.getDeviceName();
                        if (TextUtils.isEmpty(keyDevice) || (!TextUtils.isEmpty(keyDevice) && btThreadDeviceName.toUpperCase().contains(keyDevice.toUpperCase()))) {
                            stopped = true;
                            // A thread that is already cancelled is not cancelled again; it is
                            // only removed from the list.
                            if (!btThread.isCancelled()) {
                                try {
                                    // cancel and interrupt each have their own try, so a failure
                                    // in one still lets the other run and the thread still be
                                    // removed.
                                    btThread.cancel("STOP BT DEVICE: " + reason);
                                } catch (Exception e) {
                                }
                                try {
                                    btThread.interrupt();
                                } catch (Exception e) {
                                }
                            }
                            try {
                                this.connectionThreads.remove(i);
                            } catch (Exception e) {
                            }
                            if (!TextUtils.isEmpty(keyDevice)) {
                                break;
                            }
                        }
                    }
                }
                // Resynchronises the public count with the list after removals; skipped if an
                // exception escapes the loop.
                connectedCount = this.connectionThreads.size();
            } catch (Exception e) {

            }
        }
        if (!stopped && debugLog) {
            FileLogger.writeLog(appContext, 'e', "BluetoothMan", "BluetoothMan::stopBTDeviceCommunication: NO DEVICE FOUND: " + keyDevice);
        }
    }

    /**
     * Tries paired devices from pairedIndex onward until one whose name matches an enabled config
     * gets a new connection thread. Example with three paired devices and index 0, where only
     * device 1 is configured: device 0 has no config, device 1 starts, the index becomes 2 and
     * connecting stays true. On the next call with no ready thread, device 2 fails, the index
     * reaches 3, which equals the size, so the index resets to 0 and connecting clears. Adapter
     * off, discovery running or an exception also end the pass this way.
     */
    public synchronized void tryConnectConfiguredDevices() {

        boolean stopTrying = true;

        if (this.btAdapter != null && this.btAdapter.isEnabled() && !this.btAdapter.isDiscovering()) {

            if (debugLog) {
                FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::tryToConnectConfiguredAndPairedBTDevices: INDEX (" + String.valueOf(this.pairedIndex) + ")");
            }

            if (this.pairedDevices != null && configList != null) {
                // A ready connection pauses the pass without resetting the cursor, so a later call
                // resumes at the same device.
                if (countActiveConnections() > 0) {
                    if (debugLog) {
                        FileLogger.writeLog(appContext, 'e', "BluetoothMan", "BluetoothMan::tryToConnectConfiguredAndPairedBTDevices: *ERROR* WAITING FOR DEVICE RESPONSE!");
                    }

                    stopTrying = false;
                } else {
                    try {
                        int pairedDevicesSize = this.pairedDevices.size();

                        if (debugLog) {
                            FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::tryToConnectConfiguredAndPairedBTDevices: PairedDevicesList: (" + String.valueOf(pairedDevicesSize) + ")");
                        }

                        // If the list shrank below the saved cursor, nothing is tried and
                        // stopTrying stays true, which resets the pass.
                        if (pairedIndex < pairedDevicesSize) {
                            boolean found = false;
                            while (!found && pairedIndex < pairedDevicesSize) {
                                BluetoothDevice pairedDevice = (BluetoothDevice) this.pairedDevices.get(pairedIndex);

                                if (pairedDevice != null) {
                                    String pairedDeviceName = pairedDevice.getName();
                                    // The empty protocol means only the device name takes part in
                                    // the match; findConfig skips a null name because
                                    // TextUtils.isEmpty treats null as empty.
                                    ConfigEntry btDeviceConfig = findConfig(pairedDeviceName, "");

                                    if (btDeviceConfig != null) {
                                        // Entries built by loadConfig are always enabled, so this
                                        // test only matters for entries marked otherwise.
                                        if (btDeviceConfig.enabled) {
                                            if (debugLog) {
                                                if (callerHandler != null) {
                                                    callerHandler.obtainMessage(1007, "Trying to connect to paired device... Name: " + btDeviceConfig.name + " / ID: " + pairedIndex).sendToTarget();
                                                }
                                                FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::tryToConnectConfiguredAndPairedBTDevices:Trying to connect to paired device..." + btDeviceConfig.name + " " + pairedIndex);
                                            }
                                            // False when a ready connection appeared or the device
                                            // already has a connected thread, so the loop moves on
                                            // to the next device.
                                            found = startDeviceCommunication(pairedDevice, btDeviceConfig.name, btDeviceConfig.protocol, false, 0, null);
                                        }
                                    }
                                }
                                // Advances even after a success, so the next call starts with the
                                // following device instead of retrying this one.
                                pairedIndex++;
                            }

                            // keep the index while a connection was started or devices remain to be tried
                            if (found || pairedIndex != pairedDevicesSize) {
                                stopTrying = false;
                            }
                        }
                    } catch (Exception e) {
                        if (debugLog) {
                            FileLogger.writeLog(appContext, 'e', "BluetoothMan", "BluetoothMan::tryToConnectConfiguredAndPairedBTDevices: ERROR: " + e.getMessage());
                        }
                    }
                }

            }
        }

        // Ending the pass here lets initiateConnections start a fresh pass from the first paired
        // device.
        if (stopTrying) {
            pairedIndex = 0;
            connecting = false;
        }
    }

    /**
     * Returns true only when every config entry names a paired device; an empty config list
     * returns true. verifiedCount ends as the number of entries found. Each lookup may load the
     * bonded list and sends a 1005 message for every entry that is not found.
     */
    public boolean verifyConfiguredDevices() {
        boolean allPaired = true;
        verifiedCount = 0;
        boolean isPaired = false;

        if (this.configList != null) {
            for (int i = this.configList.size() - 1; i >= 0; i--) {
                ConfigEntry btDeviceConfig = (ConfigEntry) this.configList.get(i);

                if (btDeviceConfig != null) {
                    String configDeviceName = btDeviceConfig.name;

                    if (findPairedDeviceByName(configDeviceName) != null) {
                        isPaired = true;
                        verifiedCount++;

                        if (debugLog) {
                            FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::verifyConfiguredAndPairedBTDevices: paired: " + configDeviceName);
                        }
                    } else {
                        if (debugLog) {
                            FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::verifyConfiguredAndPairedBTDevices: NOT PAIRED: " + configDeviceName);
                        }

                        isPaired = false;

                    }
                } else {
                    if (debugLog) {
                        FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::verifyConfiguredAndPairedBTDevices: CONFIG NOT FOUND!");
                    }

                    isPaired = false;

                }

                if (!isPaired) {
                    allPaired = false;
                }
            }
        }
        return allPaired;
    }

    public void cancelDiscovery() {
        if(debugLog) {
            FileLogger.writeLog(appContext,'d',"BluetoothMan","BluetoothMan::cancelDiscovery");
        }

        // Only calls cancelDiscovery when discovery is actually running, and does nothing without
        // an adapter.
        if(this.btAdapter != null) {
            if(this.btAdapter.isDiscovering()) this.btAdapter.cancelDiscovery();
        }

    }

    /**
     * Resets the connection cursor and flags before stopping every connection thread, passing an
     * empty key that matches all threads. Alerts are stopped and the adapter turned off only when
     * it is currently enabled; errors from the adapter calls are swallowed.
     */
    public void disableAdapter() {

        this.pairedIndex = 0;
        this.connecting = false;
        this.bluetoothOn = false;

        if(debugLog) {
            FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::disableBluetoothAdapter");
        }

        stopDeviceCommunication("", "DISABLE BLUETOOTH ADAPTER");

        // GESTAO DO ADAPTADOR BLUETOOTH
        if(this.btAdapter != null && this.btAdapter.isEnabled()) {
            // Runs before the adapter is turned off, and only on the enabled path, so alerts keep
            // running if the adapter was already off.
            AlertConfig.stopAlerts();
            try {
                if(this.btAdapter.isDiscovering()) this.btAdapter.cancelDiscovery();
                this.btAdapter.disable();
            } catch (Exception e) {
            }
        }

    }

    @SuppressLint("MissingPermission")
    public void enableAdapter() {

        // GESTAO DO ADAPTADOR BLUETOOTH
        if(this.btAdapter != null && this.configCount > 0) {

            if(this.btAdapter.isEnabled()) {
                if(debugLog) {
                    FileLogger.writeLog(appContext,'d',"BluetoothMan","BluetoothMan::enableBluetoothAdapter: " +  "Not be able because IS ALREADY ENABLED...");
                }
                return;
            }
            if(this.btAdapter.isDiscovering()) {
                if(debugLog) {
                    FileLogger.writeLog(appContext,'d',"BluetoothMan","BluetoothMan::enableBluetoothAdapter: " +  "Not be able because IS DISCOVERING...");
                }
                return;
            }
            if(this.enableOnStart) {
                this.btAdapter.enable();
            }
        }
    }

    /**
     * Builds a one-based listing such as "(1) OBDII; (2) Headset; " with a trailing separator; a
     * device with a null name prints as "null". Returns "" when the list is empty.
     */
    public String describePairedDevices() {

        String result = "";
        int deviceIndex = 0;

        if(this.pairedDevices != null) {
            for(Iterator it = this.pairedDevices.iterator(); it.hasNext();) {
                deviceIndex++;
                BluetoothDevice pairedDevice = (BluetoothDevice) it.next();
                String deviceName = pairedDevice.getName();
                result += "(" + String.valueOf(deviceIndex) + ") " + deviceName + "; ";

            }
        }

        return result;
    }

    public boolean isAdapterEnabled() {
        if(this.btAdapter != null) {
            return this.btAdapter.isEnabled();
        }

        return false;
    }

    @Override
    public void run() {

        if(looper != null && this.internalHandler == null) {
            this.internalHandler = new BluetoothEventHandler(this);
        }
        if((this.internalHandler == null) && debugLog) FileLogger.writeLog(appContext, 'e', "BluetoothMan", "BluetoothMan::run: Internal Handler IS NULL!");
    }

    /**
     * Counts threads whose isReady is true. Returns 0 whenever the adapter is missing, off or
     * discovering, even if ready threads exist. Both startDeviceCommunication and
     * tryConnectConfiguredDevices wait while this is above 0, so they allow only one ready
     * connection at a time.
     */
    public synchronized int countActiveConnections() {
        int connectionsCount = 0;

        if (this.btAdapter != null && this.btAdapter.isEnabled() && !this.btAdapter.isDiscovering() && this.connectionThreads != null) {

            for (int i = this.connectionThreads.size() - 1; i >= 0; i--) {
                BluetoothConnectionThread connectThread = (BluetoothConnectionThread) this.connectionThreads.get(i);

                if (connectThread != null && connectThread.isReady()) {
                    connectionsCount++;
                }
            }
        }

        return connectionsCount;
    }
    /**
     * Entry point for a connection pass. It needs an enabled, non-discovering adapter, logs the
     * reason when it refuses, and starts a pass only when none is in progress.
     */
    public synchronized void initiateConnections(String caller) {

        if (debugLog) {
            FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::initiateConnectionAttemptWithConfiguredAndPairedBTDevices: By Caller: " + caller + " / getAllPairedBTDevices: " + describePairedDevices());
        }

        if(this.btAdapter == null || !this.btAdapter.isEnabled() || this.btAdapter.isDiscovering()) {

            if(debugLog) {
                String message = "";

                if(this.btAdapter == null) {
                    message = "BluetoothMan::initiateConnectionAttemptWithConfiguredAndPairedBTDevices: *ERROR* BTADAPTER NULL!!!";
                } else if(!this.btAdapter.isEnabled()) {
                    message = "BluetoothMan::initiateConnectionAttemptWithConfiguredAndPairedBTDevices: *ERROR* BTADAPTER DISABLE!!!";
                } else if(this.btAdapter.isDiscovering()) {
                    message = "BluetoothMan::initiateConnectionAttemptWithConfiguredAndPairedBTDevices: *ERROR* BLUETOOTH DISCOVERING!!!";
                } else if(!this.bluetoothOn) {
                    message = "BluetoothMan::initiateConnectionAttemptWithConfiguredAndPairedBTDevices: *ERROR* BLUETOOTH STATUS OFF!!!";
                } else {
                    return;
                }
                FileLogger.writeLog(appContext, 'e', "BluetoothMan", message);

            }

            return;
        }

        // A pass in progress is only resumed by calling tryConnectConfiguredDevices directly; a
        // second call here is refused until the pass ends or disableAdapter clears the flag.
        if(this.connecting) {
            if(debugLog) {
                FileLogger.writeLog(appContext, 'e', "BluetoothMan", "BluetoothMan::initiateConnectionAttemptWithConfiguredAndPairedBTDevices: *ERROR* ALREADY RUNNING!!!");
            }
        } else {
            if(debugLog) {
                FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::initiateConnectionAttemptWithConfiguredAndPairedBTDevices: STARTING...");
            }
            this.connecting = true;
            tryConnectConfiguredDevices();

        }
    }

    /**
     * Rebuilds configList and copies alert limits, message texts and beep settings into
     * AlertConfig, plus two running counters into AppState. Numeric limits are stored as strings
     * and parsed, so a stored value that is not a number makes parseDouble or parseFloat throw
     * NumberFormatException out of this method, and from the constructor out of getInstance.
     */
    public void loadConfig() {

        if(this.configList != null) {
            this.configList.clear();
        }
        // Opened in private mode through appContext, so the constructor must set appContext before
        // this runs.
        prefs = appContext.getSharedPreferences("com.syrevel.gtraceobd.prefs", Context.MODE_PRIVATE);

        String bt_name = null,bt_pin = null, bt_proto = null;

        AppState.hodometer = Double.parseDouble(prefs.getString("can_hodometer", "0"));
        AppState.secondsMeter = Double.parseDouble(prefs.getString("can_secmeter","0"));

        // SPEED MAX
        AlertConfig.speedLimit = Float.parseFloat(prefs.getString("max_speed","60"));
        // getInt throws ClassCastException if a key was stored with another type, which would
        // abort the rest of the load.
        AlertConfig.speedAlertType = prefs.getInt("max_speed_beep",0);
        AlertConfig.speedAlertText = prefs.getString("max_speed_msg","Velocidade m\u00e1xima");
        AlertConfig.speedAlertOffTime = prefs.getInt("max_speed_beep_volume",100);
        AlertConfig.speedAlertRepeats = prefs.getInt("max_speed_beep_times",2);
        AlertConfig.speedAlertSpan = prefs.getInt("max_speed_beep_duration", 2500);

        // RPM MAX
        AlertConfig.rpmLimit = Float.parseFloat(prefs.getString("max_rpm","4000"));
        AlertConfig.rpmAlertType = prefs.getInt("max_rpm_beep",0);
        AlertConfig.rpmAlertText = prefs.getString("max_rpm_msg","RPM elevado");
        AlertConfig.rpmAlertOffTime = prefs.getInt("max_rpm_beep_volume",100);
        AlertConfig.rpmAlertRepeats = prefs.getInt("max_rpm_beep_times",2);
        AlertConfig.rpmAlertSpan = prefs.getInt("max_rpm_beep_duration", 2500);

        // DIR MAX
        AlertConfig.driveHoursLimit = Float.parseFloat(prefs.getString("max_dir","2"));
        AlertConfig.driveAlertType = prefs.getInt("max_dir_beep",0);
        AlertConfig.driveAlertText = prefs.getString("max_dir_msg","Tempo de dire\u00e7\u00e3o m\u00e1xima");
        AlertConfig.driveAlertOffTime = prefs.getInt("max_dir_beep_volume",100);
        AlertConfig.driveAlertRepeats = prefs.getInt("max_dir_beep_times",2);
        AlertConfig.driveAlertSpan = prefs.getInt("max_dir_beep_duration", 2500);

        // STOP MAX
        AlertConfig.engineHoursLimit = Float.parseFloat(prefs.getString("max_stop","10"));
        AlertConfig.engineHoursAlertType = prefs.getInt("max_stop_beep",0);
        AlertConfig.engineHoursAlertText = prefs.getString("max_stop_msg","Tempo parado m\u00e1ximo");
        AlertConfig.engineHoursAlertOffTime = prefs.getInt("max_stop_beep_volume",100);
        AlertConfig.engineHoursAlertRepeats = prefs.getInt("max_stop_beep_times",2);
        AlertConfig.engineHoursAlertSpan = prefs.getInt("max_stop_beep_duration", 2500);

        //BAT MAX
        AlertConfig.minVoltage = Double.parseDouble(prefs.getString("max_bat1","11.0")); // double
        AlertConfig.maxVoltage = Double.parseDouble(prefs.getString("max_bat2", "14.5")); // double
        AlertConfig.voltageAlertType = prefs.getInt("max_bat_beep",0);
        AlertConfig.voltageAlertText = prefs.getString("max_bat_msg","Problema tens\u00e3o Bateria");
        AlertConfig.voltageAlertOffTime = prefs.getInt("max_bat_beep_volume",100);
        AlertConfig.voltageAlertRepeats = prefs.getInt("max_bat_beep_times",2);
        AlertConfig.voltageAlertSpan = prefs.getInt("max_bat_beep_duration", 2500);

        // Temp MAX
        AlertConfig.coolantLimit = Float.parseFloat(prefs.getString("max_temp","95")); // float
        AlertConfig.coolantAlertType = prefs.getInt("max_temp_beep",0);
        AlertConfig.coolantAlertText = prefs.getString("max_temp_msg","Superaquecimento");
        AlertConfig.coolantAlertOffTime = prefs.getInt("max_temp_beep_volume",100);
        AlertConfig.coolantAlertRepeats = prefs.getInt("max_temp_beep_times",2);
        AlertConfig.coolantAlertSpan = prefs.getInt("max_temp_beep_duration", 2500);

        if(debugLog) {
            FileLogger.writeLog(appContext,'d',"BluetoothMan","BluetoothMan::loadConfigBTDevices: " +
                    " / MaxSpeed: " + String.valueOf(AlertConfig.speedLimit) + " / MaxSpeedBeep: " + String.valueOf(AlertConfig.speedAlertType) +
                    " / MaxRPM: " + String.valueOf(AlertConfig.rpmLimit) + " / MaxRPMBeep: " + String.valueOf(AlertConfig.rpmAlertType) +
                    " / MaxDir: " + String.valueOf(AlertConfig.driveHoursLimit) + " / MaxDirBeep: " + String.valueOf(AlertConfig.driveAlertType) +
                    " / MaxStop: " + String.valueOf(AlertConfig.engineHoursLimit) + " / MaxStopBeep: " + String.valueOf(AlertConfig.engineHoursAlertType) +
                    " / MaxBat1: " + String.valueOf(AlertConfig.minVoltage) + " / MaxBat2: " + String.valueOf(AlertConfig.maxVoltage) +
                    " / MaxBatBeep: " + String.valueOf(AlertConfig.voltageAlertType) +
                    " / MaxTemp: " + String.valueOf(AlertConfig.coolantLimit) + " / MaxTempBeep: " + String.valueOf(AlertConfig.coolantAlertType)
            );
        }

        // Slots are added in order 1 to 7, which is the order findConfig relies on.
        bt_name = prefs.getString("bt_dev1_name","");
        bt_pin = prefs.getString("bt_dev1_pin","");
        bt_proto = prefs.getString("bt_dev1_proto","");
        ConfigEntry configBTDevice1;
        ConfigEntry configBTDevice2;
        ConfigEntry configBTDevice3;
        ConfigEntry configBTDevice4;
        ConfigEntry configBTDevice5;
        ConfigEntry configBTDevice6;
        ConfigEntry configBTDevice7;
        // A slot with an empty name is skipped, while pin and protocol may be empty; findConfig
        // then treats an empty protocol as matching any non-empty protocol key.
        if(!TextUtils.isEmpty(bt_name)) {
            configBTDevice1 = new ConfigEntry();
            configBTDevice1.name = bt_name;
            configBTDevice1.pin = bt_pin;
            configBTDevice1.protocol = bt_proto;
            configBTDevice1.enabled = true;
            this.configList.add(configBTDevice1);
        }
        bt_name = prefs.getString("bt_dev2_name","");
        bt_pin = prefs.getString("bt_dev2_pin","");
        bt_proto = prefs.getString("bt_dev2_proto","");
        if(!TextUtils.isEmpty(bt_name)) {
            configBTDevice2 = new ConfigEntry();
            configBTDevice2.name = bt_name;
            configBTDevice2.pin = bt_pin;
            configBTDevice2.protocol = bt_proto;
            configBTDevice2.enabled = true;
            this.configList.add(configBTDevice2);
        }
        bt_name = prefs.getString("bt_dev3_name","");
        bt_pin = prefs.getString("bt_dev3_pin","");
        bt_proto = prefs.getString("bt_dev3_proto","");
        if(!TextUtils.isEmpty(bt_name)) {
            configBTDevice3 = new ConfigEntry();
            configBTDevice3.name = bt_name;
            configBTDevice3.pin = bt_pin;
            configBTDevice3.protocol = bt_proto;
            configBTDevice3.enabled = true;
            this.configList.add(configBTDevice3);
        }
        // Unlike the other slots, slot 4 has non-empty defaults, so it yields an entry unless an
        // empty name was explicitly stored. Fresh preferences therefore give configCount 1.
        bt_name = prefs.getString("bt_dev4_name","obd");
        bt_pin = prefs.getString("bt_dev4_pin","1234");
        bt_proto = prefs.getString("bt_dev4_proto","OBD");
        if(!TextUtils.isEmpty(bt_name)) {
            configBTDevice4 = new ConfigEntry();
            configBTDevice4.name = bt_name;
            configBTDevice4.pin = bt_pin;
            configBTDevice4.protocol = bt_proto;
            configBTDevice4.enabled = true;
            this.configList.add(configBTDevice4);
        }
        bt_name = prefs.getString("bt_dev5_name","");
        bt_pin = prefs.getString("bt_dev5_pin","");
        bt_proto = prefs.getString("bt_dev5_proto","");
        if(!TextUtils.isEmpty(bt_name)) {
            configBTDevice5 = new ConfigEntry();
            configBTDevice5.name = bt_name;
            configBTDevice5.pin = bt_pin;
            configBTDevice5.protocol = bt_proto;
            configBTDevice5.enabled = true;
            this.configList.add(configBTDevice5);
        }
        bt_name = prefs.getString("bt_dev6_name","");
        bt_pin = prefs.getString("bt_dev6_pin","");
        bt_proto = prefs.getString("bt_dev6_proto","");
        if(!TextUtils.isEmpty(bt_name)) {
            configBTDevice6 = new ConfigEntry();
            configBTDevice6.name = bt_name;
            configBTDevice6.pin = bt_pin;
            configBTDevice6.protocol = bt_proto;
            configBTDevice6.enabled = true;
            this.configList.add(configBTDevice6);
        }
        bt_name = prefs.getString("bt_dev7_name","");
        bt_pin = prefs.getString("bt_dev7_pin","");
        bt_proto = prefs.getString("bt_dev7_proto","");
        if(!TextUtils.isEmpty(bt_name)) {
            configBTDevice7 = new ConfigEntry();
            configBTDevice7.name = bt_name;
            configBTDevice7.pin = bt_pin;
            configBTDevice7.protocol = bt_proto;
            configBTDevice7.enabled = true;
            this.configList.add(configBTDevice7);
        }

        // enableAdapter refuses to act while this count is 0.
        this.configCount = this.configList.size();

        if(debugLog) FileLogger.writeLog(appContext, 'd', "BluetoothMan", "BluetoothMan::loadConfigBTDevices: Bluetooth Devices Config List Size: " + String.valueOf(this.configCount));
        Iterator it;
        for(it = this.configList.iterator(); it.hasNext();) {
            ConfigEntry btConfig = (ConfigEntry) it.next();
            if(debugLog) FileLogger.writeLog(appContext,'d',"BluetoothMan","BluetoothMan::loadConfigBTDevices: BTDeviceConfig:Name: " + btConfig.name + " / PIN: " + btConfig.pin + " / Proto: " + btConfig.protocol);
        }
    }

    /**
     * enableAdapter is in a finally block, so it runs even if disableAdapter throws; it acts only
     * if isEnabled already reads false at that point.
     */
    public void resetAdapter() {
        try {
            disableAdapter();
        } finally {
            enableAdapter();
        }
    }

    /**
     * A null looper is ignored, so an existing looper is never cleared through this method.
     */
    public void setLooper(Looper looper) {
        if (looper != null) {
            this.looper = looper;
        }
    }

    /**
     * Creates and starts the looper thread only once, then waits on looperThread.ready before
     * reading its looper. If that wait throws, looper stays null and run cannot build the handler.
     * Every call posts run again, which changes nothing once the handler exists.
     */
    public void start() {
        if (this.looperThread == null) {
            this.looperThread = new LooperThread();
            if(debugLog) {
                FileLogger.writeLog(appContext,'i',"BluetoothMan","BluetoothMan::start: Thread Started... ");
            }
            this.looperThread.start();
            try {
                this.looperThread.ready.acquire();
                this.setLooper(this.looperThread.getLooper());
            } catch (Exception e) {
            }
        }
        if (this.looperThread != null) {
            this.looperThread.postTask(this);
        }
    }

    /**
     * Returns true only when a new connection thread was created and started. It refuses when the
     * adapter is missing or off, or when any connection is ready. A null device produces a
     * not-paired notice, sent only in debug mode. A thread matched by device name that is already
     * connected blocks a new one. A matched thread that is not connected stays in the list, and
     * the new thread is added beside it.
     */
    public synchronized boolean startDeviceCommunication(BluetoothDevice device, String keyDevice, String keyProtocol, boolean reconnect, int retryCount, final byte[] initialCommand) {

        boolean deviceStarted = false;

        if(this.btAdapter != null && this.btAdapter.isEnabled()) {
            if(device != null) {
                String deviceName = device.getName();

                if(countActiveConnections() > 0) {
                    if(debugLog) {
                        FileLogger.writeLog(this.appContext, 'e', "BluetoothMan", "BluetoothMan::startBTDeviceCommunication: WAITING FOR CONNECTION RESPONSE!!!");
                    }

                    return false;
                }

                if(TextUtils.isEmpty(keyProtocol) && debugLog) {
                    FileLogger.writeLog(appContext, 'e', "BluetoothMan", "BluetoothMan::startBTDeviceCommunication: DEVICE [" + deviceName + "] *WITHOUT PROTOCOL*!!!");
                }

                // findConnection returns null during discovery, so a discovering adapter always
                // leads to a new thread here.
                BluetoothConnectionThread connThread = findConnection(deviceName,"");

                if(connThread == null || !connThread.isConnected()) {
                    if(debugLog) {
                        FileLogger.writeLog(this.appContext,'i', "BluetoothMan", "BluetoothMan::startBTDeviceCommunication: NEW THREAD CONNECTION STARTED WITH [" + deviceName + "]");
                    }
                    // Receives internalHandler, which is still null if run has not executed yet.
                    BluetoothConnectionThread connectionThread = new BluetoothConnectionThread(this.internalHandler, appContext, device, keyDevice, keyProtocol, reconnect, retryCount, initialCommand);
                    this.connectionThreads.add(connectionThread);
                    // Counts the new thread at once, before it has connected or become ready.
                    connectedCount = this.connectionThreads.size();
                    connectionThread.start();
                    deviceStarted = true;
                } else {
                    if(debugLog) FileLogger.writeLog(this.appContext,'i',"BluetoothMan","BluetoothMan::startBTDeviceCommunication: [" + deviceName + "] DEVICE ALREADY CONNECTED!!!");
                }


            } else {
                if(debugLog) {
                    if(callerHandler != null) {
                        callerHandler.obtainMessage(1007, "[" + keyDevice + "] FAIL! NOT PAIRED!").sendToTarget();
                    }
                    FileLogger.writeLog(this.appContext, 'e',"BluetoothMan","BluetoothMan::startBTDeviceCommunication: DEVICE [" + keyDevice + "] NOT PAIRED!");
                }
            }

        }

        return deviceStarted;
    }

}
