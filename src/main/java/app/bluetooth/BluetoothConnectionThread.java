/*
 * Manages one Bluetooth serial link on its own thread: it opens an RFCOMM socket to a device,
 * makes a single connection attempt under a 20-second watchdog, then loops reading replies until
 * cancelled or an I/O error occurs. The protocol string chooses how replies are framed and which
 * static helper state (ResponseValidator, DebugFlags or AlertConfig) is reset, fed and switched
 * off again. On the OBD path, each parsed reply is stored in shared preferences, checked against
 * the configured alert limits, and followed by the next polling command. Results go to the
 * caller's Handler as numbered messages. cancel() and write() are synchronized and may be called
 * from other threads, while run() drives everything else.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syrevel.gtraceobd.AlertConfig;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

@SuppressLint({ "NewApi", "MissingPermission" })
public class BluetoothConnectionThread extends Thread {
    // Set by playAlert before it starts a tone thread; while it is true, both playAlert and the
    // alert block in run() skip starting another alert.
    boolean alerting;
    // Set once by cancel(); it stops the connect loop and suppresses the retry and disconnect
    // messages, so a cancelled link never asks the handler to reconnect.
    boolean cancelled;
    // Posted on the handler to run 20 s after connect() starts, and removed as soon as connect()
    // returns or throws.
    Runnable connectTimeoutTask;
    // Starts false; it gates every file log, the log-text messages (code 1007) sent to the
    // handler, and the per-reply log strings built in the read loop.
    boolean logging;
    // Reset to 0 whenever a reply arrives or the read loop fails.
    public int noDataCount;
    // Posted 30 s after each OBD command is written and removed when any reply arrives, so it only
    // runs when a command goes unanswered for that long.
    Runnable noDataTask;
    // Standard Serial Port Profile UUID; it is used only when useFallbackSocket is false.
    final UUID sppUuid;
    Handler handler = null;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    private boolean spareFlag = false;
    private boolean reconnect = false;
    private int retryCount = 0;
    BluetoothDevice device = null;
    private BluetoothSocket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    // Stays true in this class, so createSocket takes the reflective channel-1 path rather than
    // the service-record lookup.
    private boolean useFallbackSocket = true;
    // Starts true and is set false once run() reaches either a failure or a successful connection.
    private boolean ready = true;
    private boolean connected = false;
    private boolean reading = false;
    private boolean ioError = false;
    private String spareText = "";
    String deviceName = "";
    private String deviceModel = "";
    private String protocol = "";
    // Sent once, right after the streams open, and then cleared so that a later pass does not
    // resend it.
    private byte[] initialCommand = null;
    // Holds the last buffer passed to write(), recorded before the write is attempted, so it is
    // kept even when the write fails.
    private byte[] lastSent = null;
    // The connect loop allows this to reach only 1, so each thread makes exactly one connect()
    // call.
    private int connectAttempts = 0;
    // Reset to -1 at the start of every readResponse call; on the AS path it then holds the time
    // of the latest byte received.
    private long lastReadTime = -1;
    final UUID customUuid = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    // Static, so every new instance overwrites it; all instances and the file logger calls share
    // the most recent context.
    static Context appContext = null;

    /**
     * Creates a new connection thread.
     * Handles UI updates, connection lifecycle, reading responses, and basic alerts.
     */
    public BluetoothConnectionThread(Handler handler, Context context, BluetoothDevice device, String deviceModel,
                                     String protocol, boolean reconnect, int retryCount, byte[] initialCommand) {
        this.logging = false;
        this.alerting = false;
        this.cancelled = false;
        this.connectTimeoutTask = null;
        this.noDataCount = 0;
        // Both watchdog tasks are built here because they need a reference to this thread.
        this.noDataTask = new ReplyTimeoutTask(this);
        this.sppUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        this.handler = handler;
        // The context is kept in a static field, so a later connection thread replaces the one set
        // by an earlier thread.
        appContext = context;
        this.device = device;
        this.deviceName = device.getName();
        this.deviceModel = deviceModel;
        this.protocol = protocol;
        this.reconnect = reconnect;
        this.retryCount = retryCount;
        this.initialCommand = initialCommand;
        // Opens the preferences file that the OBD branch of run() writes parsed vehicle values
        // into.
        this.prefs = appContext.getSharedPreferences("com.syrevel.gtraceobd.prefs", Context.MODE_PRIVATE);
        this.connectTimeoutTask = new ConnectionTimeoutTask(this);
    }

    // Reports a failed connection. When this thread was started as a reconnect and retryCount is
    // below 2, it increments the count and asks the handler to try again with message 1008
    // (device, new count). With a count of 0 the request carries 1, then 2, and at 2 it gives up:
    // the count resets, message 1009 is sent, and then 1003 follows. A first-time connection skips
    // any retry and only sends 1003.
    final void handleConnectFailure() {
        boolean notifyFailure = false;
        // Cleared on every failure so that isReady() reports that the attempt has finished.
        this.ready = false;
        if (this.reconnect) {
            // Cleared so that this thread does not treat itself as a reconnect a second time.
            this.reconnect = false;
            if (this.logging) {
                FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: [" + this.deviceName + "] *CAN\ufffdT RECONNECT AFTER SOME PROBLEM*");
            }
            // A cancelled thread, or one without a handler, never requests another attempt and
            // falls through to giving up.
            if (this.retryCount < 2 && !this.cancelled && this.handler != null) {
                this.retryCount++;
                Message msg = this.handler.obtainMessage();
                msg.what = 1008;
                msg.obj = this.device;
                msg.arg1 = this.retryCount;
                this.handler.sendMessage(msg);
            } else {
                this.retryCount = 0;
                // Only an OBD link resets AlertConfig's connection state when retries are
                // exhausted.
                if (this.protocol.toUpperCase().contains("OBD")) {
                    AlertConfig.resetConnectionState();
                }
                if (this.handler != null) {
                    this.handler.obtainMessage(1009, "").sendToTarget();
                }
                notifyFailure = true;
            }
        } else {
            if (this.logging) {
                FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: [" + this.deviceName + "] CAN\ufffdT CONNECT!!!");
            }
            notifyFailure = true;
        }
        // 1003 goes out only when the thread is giving up; a queued retry (1008) sends no 1003.
        if (this.handler != null) {
            if (notifyFailure) {
                this.handler.obtainMessage(1003, this.deviceName).sendToTarget();
            }
            if (this.logging) {
                this.handler.obtainMessage(1007, "[" + this.deviceName + "] CAN\ufffdT CONNECT!!!").sendToTarget();
            }
        }
    }

    /**
     * Closes any previous socket and creates a new RFCOMM socket for the device.
     */
    private boolean createSocket() {
        // Closes any earlier socket first, so that recreating it after a failed connect never
        // leaves two sockets open to the device.
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (Exception exception) {
            }
            this.socket = null;
        }
        try {
            if (this.socket == null) {
                // createRfcommSocket is not part of the public BluetoothDevice API; it is looked
                // up by reflection and asked for channel 1 directly, with no service-discovery
                // lookup.
                if (this.useFallbackSocket) {
                    Method method = this.device.getClass().getMethod("createRfcommSocket", int.class);
                    this.socket = (BluetoothSocket) method.invoke(this.device, 1);
                } else {
                    // Requests an RFCOMM socket by service UUID without requiring an authenticated
                    // link.
                    this.socket = this.device.createInsecureRfcommSocketToServiceRecord(this.sppUuid);
                }
            }
        } catch (Exception e) {
            if (this.logging) {
                FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::getBluetoothSocket: Create ERROR: " + e.getMessage());
            }
        }
        // True only when a socket object now exists; nothing has connected yet at this point.
        return this.socket != null;
    }

    /** Starts an audio alert on its own thread, using defaults for missing repeat and timing values. */
    private void playAlert(Integer code, Integer repeat, Integer offTime, Integer spanTime) {
        // Only one alert plays at a time; a call made while alerting is true is ignored
        // completely.
        if (!this.alerting) {
            this.alerting = true;
            // Non-positive values fall back to defaults. For example, run() passes -1, -1, 2500
            // when an alert's settings are unset, which becomes 1 repeat, a 100 off-time and a
            // 2500 span.
            if (repeat.intValue() <= 0) {
                repeat = 1;
            }
            if (offTime.intValue() <= 0) {
                offTime = 100;
            }
            if (spanTime.intValue() <= 0) {
                spanTime = 2500;
            }
            // The code from the alert settings is turned into a tone value by
            // SystemUtils.alertTone before the tone task is started.
            Integer tone = SystemUtils.alertTone(code);
            // The tone runs on a separate thread so that the read loop keeps receiving replies
            // while it plays.
            Thread thread = new Thread(new ToneBeepTask(this, offTime, repeat, tone, spanTime));
            thread.start();
        }
    }

    /**
     * Reads one reply: up to the '>' prompt for OBD, up to a line feed for other protocols,
     * or until the AS stream stays idle for about 200 ms.
     */
    private byte[] readResponse() {
        long maxIdle = -1;
        long maxDelta = -1;
        // A reply is capped at 512 bytes; once full, the loop ends and the bytes read so far are
        // returned.
        byte[] buffer = new byte[512];
        byte[] single = new byte[1];
        this.lastReadTime = -1;
        int timeoutCounter = 0;
        int readBytes = 0;
        boolean flag = false;
        // The loop also stops when cancel() clears reading or nulls the stream, or when the thread
        // is interrupted, so a reply can be cut short.
        while (readBytes < 512 && !Thread.interrupted() && this.reading && this.inputStream != null && !flag) {
            try {
                // The AS path polls available() and sleeps 1 ms for each empty check, with
                // timeoutCounter counting those empty polls since the last byte. It finishes only
                // after at least two bytes have arrived and then 200 empty polls in a row. For
                // example, 10 bytes followed by silence return after about 200 sleeps, while a
                // lone first byte keeps it waiting.
                if (this.protocol.toUpperCase().contains("AS")) {
                    if (this.inputStream.available() <= 0) {
                        if (readBytes > 1 && timeoutCounter >= 200) {
                            flag = true;
                        } else {
                            Thread.sleep(1L);
                            timeoutCounter++;
                        }
                    } else {
                        int read = this.inputStream.read();
                        if (read != -1) {
                            // The first byte restarts the idle count and timing, so the time spent
                            // waiting before a reply starts does not count as a gap.
                            if (readBytes == 0) {
                                this.lastReadTime = System.currentTimeMillis();
                                timeoutCounter = 0;
                            }
                            single[0] = (byte) (read & 0xFF);
                            buffer[readBytes] = single[0];
                            readBytes++;
                            if (timeoutCounter > maxIdle) {
                                maxIdle = timeoutCounter;
                            }
                            long now = System.currentTimeMillis();
                            long delta = now - this.lastReadTime;
                            if (delta > maxDelta) {
                                maxDelta = delta;
                            }
                            // Resetting after each byte makes the 200-poll limit measure silence
                            // since the last byte, not since the reply began.
                            timeoutCounter = 0;
                            this.lastReadTime = now;
                        }
                    }
                } else if (this.protocol.toUpperCase().contains("OBD")) {
                    int read = this.inputStream.read();
                    if (read != -1) {
                        single[0] = (byte) (read & 0xFF);
                        buffer[readBytes] = single[0];
                        readBytes++;
                        try {
                            // Each byte is decoded on its own; a byte that is not plain ASCII can
                            // never decode to '>', so only the prompt character ends the reply.
                            String partial = new String(single, "UTF-8");
                            flag = !TextUtils.isEmpty(partial) && partial.contains(">");
                        } catch (Exception ignored) {
                        }
                    }
                } else {
                    int read = this.inputStream.read();
                    if (read != -1) {
                        single[0] = (byte) (read & 0xFF);
                        buffer[readBytes] = single[0];
                        readBytes++;
                        if (read == 10) {
                            flag = true;
                        }
                    }
                }
            } catch (Exception exception) {
                this.ioError = true;
                String message = exception.getMessage();
                if (this.logging) {
                    FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::read: [" + this.deviceName + "] *ERROR READING* " + message);
                    writeLog("[" + this.deviceName + "] *ERROR READING* " + message + "\n", "ALL");
                }
                flag = true;
            }
        }
        // The reply is trimmed to the bytes actually read; null is returned when nothing arrived,
        // for example when cancel() ran before the first byte.
        if (readBytes > 0) {
            byte[] cleanResp = new byte[readBytes];
            System.arraycopy(buffer, 0, cleanResp, 0, readBytes);
            return cleanResp;
        }
        return null;
    }

    // Appends one timestamped line to a log file in a folder on external storage; "ALL" selects
    // the combined log and any other value selects the second file. Every failure is swallowed, so
    // logging never disturbs the connection.
    private void writeLog(String log, String from) {
        if (this.logging) {
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy (HH:mm:ss) ");
            try {
                String fileName;
                File root = new File(Environment.getExternalStorageDirectory(), "SyrevelGtraceOBD");
                // Creates the folder on first use; the file itself is created just below if it is
                // missing.
                if (!root.exists()) {
                    root.mkdirs();
                }
                if (from == "ALL") {
                    fileName = "bluetooth_obd_all.log";
                } else {
                    fileName = "bluetooth_obd.log";
                }
                File file = new File(root, fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                if (file.canWrite()) {
                    // try-with-resources closes the file after each line, even when the write
                    // throws.
                    try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                        String finalLog = dateFormat.format(new Date()) + ": " + log;
                        // Seeking to the current length makes the write append rather than
                        // overwrite earlier lines.
                        raf.seek(raf.length());
                        raf.write(finalLog.getBytes("UTF-8"));
                    }
                }
            } catch (Exception exception) {
            }
        }
    }

    /** Stops the worker and closes streams so the connection ends cleanly. */
    public synchronized void cancel(String modo) {
        if (!this.cancelled) {
            this.cancelled = true;
            this.reading = false;
            this.connected = false;
            // Turns off the same per-protocol helper that run() switched on when the link opened.
            if (this.protocol.toUpperCase().contains("AS")) {
                DebugFlags.enabled = false;
            } else if (this.protocol.toUpperCase().contains("XIOBX")) {
                ResponseValidator.valid = false;
            } else if (this.protocol.toUpperCase().contains("OBD")) {
                AlertConfig.monitorEnabled = false;
            }
            if (this.handler != null && this.logging) {
                Message message = this.handler.obtainMessage(1007, "[" + this.deviceName + "] CANCELING CONNECTION: " + modo);
                message.sendToTarget();
            }
            if (this.logging) {
                FileLogger.writeLog(appContext, 'i', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice:cancel: connection with [" + this.deviceName + "]: " + modo);
            }
            try {
                if (this.inputStream != null) {
                    this.inputStream.close();
                }
            } catch (Exception ex) {
            }
            // Nulling the streams also ends readResponse's loop and makes write() return false
            // from now on.
            this.inputStream = null;
            try {
                if (this.outputStream != null) {
                    this.outputStream.close();
                }
            } catch (Exception ex2) {
            }
            this.outputStream = null;
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (Exception ex3) {
            }
            this.socket = null;
        }
    }

    // Read under the same lock that cancel() takes, so other threads see the flag as cancel()
    // leaves it.
    public synchronized boolean isCancelled() {
        return this.cancelled;
    }

    public synchronized String getDeviceModel() {
        return this.deviceModel;
    }

    public synchronized String getProtocol() {
        return this.protocol;
    }

    public synchronized String getDeviceName() {
        return this.deviceName;
    }

    // Set after connect() succeeds and cleared by cancel() or a failed attempt; the end of the
    // read loop alone does not clear it.
    public synchronized boolean isConnected() {
        return this.connected;
    }

    // True until run() reaches a failure or success, so it tells whether this attempt has
    // finished.
    public synchronized boolean isReady() {
        return this.ready;
    }

    @Override
    public void run() {
        // Message 1001 is sent before the socket is even created, so the handler hears about every
        // attempt.
        if (this.handler != null) {
            this.handler.obtainMessage(1001, this.deviceName).sendToTarget();
        }
        // Stays true when socket creation fails, so that case goes straight to
        // handleConnectFailure.
        boolean bFailedConnect = true;
        if (createSocket() && this.socket != null) {
            try {
                // connectAttempts < 1 limits this to one pass; a failed attempt ends the loop even
                // though a fresh socket was made.
                while (this.socket != null && !this.cancelled && !this.connected && this.connectAttempts < 1) {
                    if (this.logging) {
                        FileLogger.writeLog(appContext, 'd', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: trying to connect... (" + String.valueOf(this.connectAttempts) + ") " + this.device.getName());
                    }
                    this.connectAttempts++;
                    try {
                        if (this.handler != null) {
                            // The watchdog is posted before the blocking connect(), so it runs if
                            // connect() has neither returned nor thrown within 20 s.
                            this.handler.postDelayed(this.connectTimeoutTask, 20000L);
                        }
                        this.socket.connect();
                        this.connected = true;
                    } catch (Exception exception) {
                        if (this.handler != null) {
                            this.handler.removeCallbacks(this.connectTimeoutTask);
                        }
                        // Recreates the socket after a failed connect, closing the failed one.
                        createSocket();
                        if (this.logging) {
                            FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: [" + this.deviceName + "] CONNECTION ERROR: " + exception.getMessage());
                        }
                        this.connected = false;
                    }
                }
                // Removed again in every case, so the watchdog never runs after the attempt has
                // already finished.
                if (this.handler != null) {
                    this.handler.removeCallbacks(this.connectTimeoutTask);
                }
                bFailedConnect = !this.connected;
            } catch (Exception e) {
                this.connected = false;
                String error = e.getMessage();
                if (this.logging) {
                    FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: [" + this.deviceName + "] " + error);
                }
            }
        }
        if (bFailedConnect) {
            handleConnectFailure();
        } else if (this.connected) {
            // ready is cleared on success too; it marks the end of the connection attempt, not a
            // failure.
            this.ready = false;
            if (this.handler != null) {
                Message msg = null;
                // A reconnect is reported as 1004 instead of 1002, so the handler can tell a
                // recovered link from a new one.
                if (!this.reconnect) {
                    msg = this.handler.obtainMessage(1002, this.deviceName);
                } else {
                    msg = this.handler.obtainMessage(1004, this.deviceName);
                }
                msg.sendToTarget();
                if (this.logging) {
                    Message msgLog = this.handler.obtainMessage(1007, "[" + this.deviceName + "/" + this.protocol + "] CONNECTION SUCCESSFUL!!!");
                    msgLog.sendToTarget();
                }
            }
            if (this.logging) {
                FileLogger.writeLog(appContext, 'd', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: [" + this.deviceName + "/" + this.protocol + "] CONNECTION SUCCESSFUL!!!");
            }
            // If a stream cannot be obtained the error is ignored; the read loop is then skipped
            // and the disconnect path below reports 1006.
            try {
                this.inputStream = this.socket.getInputStream();
                this.outputStream = this.socket.getOutputStream();
            } catch (Exception e2) {
            }
            try {
                if (this.inputStream != null && this.outputStream != null) {
                    // reading must be true before anything is written, because readResponse stops
                    // as soon as it is false.
                    this.reading = true;
                    if (this.initialCommand != null) {
                        write(this.initialCommand);
                        this.initialCommand = null;
                    }
                    // Checked before "AS" and "OBD", so an XIOBX link only starts
                    // ResponseValidator.
                    if (this.protocol.toUpperCase().contains("XIOBX")) {
                        ResponseValidator.reset();
                        ResponseValidator.valid = true;
                    } else if (this.protocol.toUpperCase().contains("AS")) {
                        DebugFlags.reset();
                        DebugFlags.enabled = true;
                    } else if (this.protocol.toUpperCase().contains("OBD")) {
                        // OBD polling starts from a clean state: the config is loaded, the failure
                        // streak is zeroed, the init phase is set to 1 step 0, and the first
                        // command comes from nextCommand().
                        AlertConfig.init(appContext);
                        AlertConfig.monitorEnabled = true;
                        AlertConfig.noDataStreak = 0;
                        AlertConfig.initPhase = 1;
                        AlertConfig.initStep = 0;
                        byte[] initCmd = AlertConfig.nextCommand().getBytes();
                        if (initCmd != null) {
                            write(initCmd);
                        }
                    }
                    // Holds the next OBD command chosen while handling a reply; it is sent at the
                    // end of the same pass and then cleared.
                    String message = "";
                    int readLength = -1;
                    while (!Thread.interrupted() && this.reading) {
                        try {
                            byte[] resp = readResponse();
                            if (resp != null) {
                                readLength = resp.length;
                            }
                            // readLength is reset to -1 after each handled reply, so it is
                            // positive only when this pass returned bytes.
                            if (readLength > 0) {
                                // Any reply cancels the pending 30 s no-data watchdog before the
                                // reply is processed.
                                if (this.handler != null) {
                                    this.noDataCount = 0;
                                    this.handler.removeCallbacks(this.noDataTask);
                                }
                                String alertLog = "";
                                try {
                                    if (this.protocol.toUpperCase().contains("XIOBX")) {
                                        String strHex = SystemUtils.toHexString(resp);
                                        String strTxt = new String(resp, "UTF-8");
                                        // checkBytes only chooses between the processed and
                                        // unprocessed log labels; the reply is not used any
                                        // further here.
                                        if (ResponseValidator.checkBytes(resp)) {
                                            alertLog = "Text: " + strTxt + " / Hex: " + strHex + " ";
                                        } else {
                                            alertLog = "[XIOBX UNPROCESSED] Text: " + strTxt + " / Hex: " + strHex;
                                        }
                                        if (this.logging) {
                                            alertLog = "[XIOBX <Rcvd Len: " + readLength + "] " + alertLog;
                                            alertLog = alertLog.replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
                                            FileLogger.writeLog(appContext, 'i', "ThreadConnectionBTdevice", alertLog);
                                        }
                                    } else if (this.protocol.toUpperCase().contains("AS")) {
                                        String strHex2 = SystemUtils.toHexString(resp);
                                        String strTxt2 = new String(resp, "UTF-8");
                                        // As with XIOBX, isValid only changes the log label.
                                        if (DebugFlags.isValid(resp)) {
                                            alertLog = "Hex: " + strHex2 + " ";
                                        } else {
                                            alertLog = "[AS UNPROCESSED] Text: " + strTxt2 + " / Hex: " + strHex2;
                                        }
                                        if (this.logging) {
                                            alertLog = "[AS <Rcvd Len: " + readLength + "] " + alertLog;
                                            alertLog = alertLog.replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
                                            FileLogger.writeLog(appContext, 'i', "ThreadConnectionBTdevice", alertLog);
                                        }
                                    } else if (this.protocol.toUpperCase().contains("OBD")) {
                                        try {
                                            // true means AlertConfig accepted the reply; only then
                                            // are values stored and alerts evaluated.
                                            if (AlertConfig.parseResponse(resp)) {
                                                // The battery text is added only while the init
                                                // phase is 2 and its step is 1.
                                                if (AlertConfig.initPhase == 2 && AlertConfig.initStep == 1) {
                                                    alertLog = " / Battery: " + String.format("%.2fV", AlertConfig.lastVoltageValue);
                                                } else {
                                                    alertLog = "";
                                                }
                                                try {
                                                    // Every accepted OBD reply rewrites the whole set of
                                                    // stored values, even those that this reply did not
                                                    // change.
                                                    SharedPreferences.Editor editor = this.prefs.edit();
                                                    this.prefsEditor = editor;
                                                    if (editor != null) {
                                                        double dblVoltage2 = AlertConfig.lastVoltageValue;
                                                        float floatVoltage2 = AlertConfig.controlModuleVoltage;
                                                        // The control-module voltage wins whenever it is
                                                        // positive. For example, 12.4 from lastVoltageValue
                                                        // and 13.9 from controlModuleVoltage store 13.9,
                                                        // while a module voltage of 0 stores 12.4.
                                                        if (floatVoltage2 > 0.0f) {
                                                            dblVoltage2 = floatVoltage2;
                                                        }
                                                        // The four supported-PID strings are joined in this
                                                        // order into one stored value.
                                                        String strPdis = AlertConfig.pidsSupported + AlertConfig.pidsSupported21 + AlertConfig.pidsSupported41 + AlertConfig.pidsSupported61;
                                                        this.prefsEditor.putLong("can_dt_update", AlertConfig.lastCommandMillis);
                                                        this.prefsEditor.putInt("can_published", 0);
                                                        this.prefsEditor.putString("can_hodometer", String.format("%.0f", AppState.hodometer));
                                                        this.prefsEditor.putString("can_secmeter", String.format("%.0f", AppState.secondsMeter));
                                                        this.prefsEditor.putInt("can_ignition", AlertConfig.lastEngineOn);
                                                        this.prefsEditor.putString("can_speed", String.format("%.0f", AlertConfig.speedRaw));
                                                        this.prefsEditor.putString("can_rpm", String.format("%.0f", AlertConfig.engineRpmRaw));
                                                        this.prefsEditor.putString("can_battey_volt", Double.toString(dblVoltage2));
                                                        this.prefsEditor.putString("can_temp_coolant", String.format("%.0f", AlertConfig.coolantTemp));
                                                        this.prefsEditor.putString("can_temp_oil", String.format("%.0f", AlertConfig.oilTempC));
                                                        this.prefsEditor.putString("can_fuel_level", String.format("%.0f", AlertConfig.fuelLevelRaw));
                                                        this.prefsEditor.putString("can_fuel_rate", String.format("%.0f", AlertConfig.fuelRateLph));
                                                        this.prefsEditor.putString("can_ethanol", String.format("%.0f", AlertConfig.ethanolPercent));
                                                        this.prefsEditor.putString("can_throttle", String.format("%.0f", AlertConfig.throttleRaw));
                                                        this.prefsEditor.putInt("can_mil", AlertConfig.milStatus);
                                                        this.prefsEditor.putString("can_dtcsA", AlertConfig.storedDtcs);
                                                        this.prefsEditor.putString("can_dtcsB", AlertConfig.pendingDtcs);
                                                        this.prefsEditor.putString("can_dtcsC", AlertConfig.permanentDtcs);
                                                        this.prefsEditor.putString("can_vin", AlertConfig.vinNumber);
                                                        this.prefsEditor.putString("can_pdis", strPdis);
                                                        // apply() writes asynchronously, so this thread does
                                                        // not wait for disk I/O.
                                                        this.prefsEditor.apply();
                                                    }
                                                } catch (Exception exception3) {
                                                    if (this.logging) {
                                                        String error2 = exception3.getMessage();
                                                        FileLogger.writeLog(appContext, 'i', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: ERROR WRITING REGISTRY:" + error2);
                                                    }
                                                }
                                                // Only with logging on does the log text switch to a
                                                // per-mode summary built from AlertConfig.readValue;
                                                // other modes log the raw reply text.
                                                if (this.logging) {
                                                    String strFrame;
                                                    if (AlertConfig.lastModeByte == 65 || AlertConfig.lastModeByte == 66) {
                                                        strFrame = String.format("%02X", Integer.valueOf(AlertConfig.lastPidByte)) + " " + AlertConfig.readValue(AlertConfig.lastModeByte, AlertConfig.lastPidByte);
                                                    } else if (AlertConfig.lastModeByte == 67 || AlertConfig.lastModeByte == 71 || AlertConfig.lastModeByte == 10) {
                                                        strFrame = "DTCs: " + AlertConfig.readValue(AlertConfig.lastModeByte, AlertConfig.lastPidByte);
                                                    } else if (AlertConfig.lastModeByte == 73) {
                                                        strFrame = "VIN: " + AlertConfig.readValue(AlertConfig.lastModeByte, AlertConfig.lastPidByte);
                                                    } else {
                                                        strFrame = new String(resp, "UTF-8");
                                                    }
                                                    alertLog = strFrame;
                                                }
                                                // Each alert fires when its limit is first exceeded and repeats after its interval while still exceeded
                                                long now = System.currentTimeMillis();
                                                boolean triggered = false;
                                                // A limit of 0 disables the check. Example with
                                                // limit 100: speed 110 while inactive increments the
                                                // count, marks it active and triggers; still 110
                                                // five seconds later does not trigger; twelve
                                                // seconds after the last trigger it triggers again
                                                // without counting; speed 90 clears it, so the next
                                                // excess counts again.
                                                if (AlertConfig.speedLimit > 0.0f && AlertConfig.speedRaw > AlertConfig.speedLimit) {
                                                    if (AlertConfig.speedAlertActive == 0 || now - AlertConfig.speedAlertTime >= 10000) {
                                                        if (AlertConfig.speedAlertActive == 0) {
                                                            AlertConfig.speedAlertCount++;
                                                            AlertConfig.speedAlertActive = 1;
                                                        }
                                                        AlertConfig.speedAlertTime = now;
                                                        triggered = true;
                                                    }
                                                } else {
                                                    AlertConfig.speedAlertActive = 0;
                                                }
                                                // Same rule as speed: it repeats every 10 s while
                                                // exceeded and is counted once for each excess.
                                                if (AlertConfig.rpmLimit > 0.0f && AlertConfig.engineRpmRaw > AlertConfig.rpmLimit) {
                                                    if (AlertConfig.rpmAlertActive == 0 || now - AlertConfig.rpmAlertTime >= 10000) {
                                                        if (AlertConfig.rpmAlertActive == 0) {
                                                            AlertConfig.rpmAlertCount++;
                                                            AlertConfig.rpmAlertActive = 1;
                                                        }
                                                        AlertConfig.rpmAlertTime = now;
                                                        triggered = true;
                                                    }
                                                } else {
                                                    AlertConfig.rpmAlertActive = 0;
                                                }
                                                // Compares idleSeconds / 60 with the limit and
                                                // repeats every 60 s; for example, 660 s gives 11.0,
                                                // which exceeds a limit of 10. This check increments
                                                // stopAlertCount.
                                                if (AlertConfig.engineHoursLimit > 0.0f && AlertConfig.idleSeconds / 60.0d > AlertConfig.engineHoursLimit) {
                                                    if (AlertConfig.engineHoursAlertActive == 0 || now - AlertConfig.engineHoursAlertTime >= 60000) {
                                                        if (AlertConfig.engineHoursAlertActive == 0) {
                                                            AlertConfig.stopAlertCount++;
                                                            AlertConfig.engineHoursAlertActive = 1;
                                                        }
                                                        AlertConfig.engineHoursAlertTime = now;
                                                        triggered = true;
                                                    }
                                                } else {
                                                    AlertConfig.engineHoursAlertActive = 0;
                                                }
                                                // Compares tripSecondsTotal / 3600 with the limit,
                                                // so 9000 s gives 2.5 and exceeds a limit of 2; it
                                                // repeats every 900 s and has no counter.
                                                if (AlertConfig.driveHoursLimit > 0.0f && AlertConfig.tripSecondsTotal / 3600.0d > AlertConfig.driveHoursLimit) {
                                                    if (AlertConfig.driveAlertActive == 0 || now - AlertConfig.driveAlertTime >= 900000) {
                                                        if (AlertConfig.driveAlertActive == 0) {
                                                            AlertConfig.driveAlertActive = 1;
                                                        }
                                                        AlertConfig.driveAlertTime = now;
                                                        triggered = true;
                                                    }
                                                } else {
                                                    AlertConfig.driveAlertActive = 0;
                                                }
                                                // The same voltage choice as the stored value: the
                                                // module voltage when positive, otherwise
                                                // lastVoltageValue.
                                                double dblVoltage3 = AlertConfig.lastVoltageValue;
                                                float floatVoltage3 = AlertConfig.controlModuleVoltage;
                                                if (floatVoltage3 > 0.0f) {
                                                    dblVoltage3 = floatVoltage3;
                                                }
                                                // Checked only when both bounds are non-zero and min
                                                // is below max; a reading outside the window fires,
                                                // for example 15.1 with bounds 11.5 and 14.8, and it
                                                // repeats every 900 s.
                                                if (AlertConfig.minVoltage != 0.0d && AlertConfig.maxVoltage != 0.0d && AlertConfig.minVoltage < AlertConfig.maxVoltage && (dblVoltage3 < AlertConfig.minVoltage || dblVoltage3 > AlertConfig.maxVoltage)) {
                                                    if (AlertConfig.voltageAlertActive == 0 || now - AlertConfig.voltageAlertTime >= 900000) {
                                                        if (AlertConfig.voltageAlertActive == 0) {
                                                            AlertConfig.voltageAlertActive = 1;
                                                        }
                                                        AlertConfig.voltageAlertTime = now;
                                                        triggered = true;
                                                    }
                                                } else {
                                                    AlertConfig.voltageAlertActive = 0;
                                                }
                                                // Any non-zero limit enables this check, including a
                                                // negative one, unlike the speed and rpm checks that
                                                // need a positive limit.
                                                if (AlertConfig.coolantLimit != 0.0f && AlertConfig.coolantTemp > AlertConfig.coolantLimit) {
                                                    if (AlertConfig.coolantAlertActive == 0 || now - AlertConfig.coolantAlertTime >= 900000) {
                                                        if (AlertConfig.coolantAlertActive == 0) {
                                                            AlertConfig.coolantAlertActive = 1;
                                                        }
                                                        AlertConfig.coolantAlertTime = now;
                                                        triggered = true;
                                                    }
                                                } else {
                                                    AlertConfig.coolantAlertActive = 0;
                                                }
                                                // A trigger plays at most one alert, and none at all
                                                // while a tone is still marked as playing.
                                                if (!this.alerting && triggered) {
                                                    Integer iSoundCode = -1;
                                                    boolean bPlayAlertSound = false;
                                                    boolean repeatVoice = false;
                                                    Integer iRepeats = -1;
                                                    Integer iOffTime = -1;
                                                    // The -1 defaults are replaced inside playAlert;
                                                    // only the span starts from its 2500 default.
                                                    Integer iSpan = 2500;
                                                    String strVoice = "";
                                                    // The first active alert in the order speed, rpm,
                                                    // engine hours, drive, voltage, coolant supplies the
                                                    // settings. Because an active flag stays 1 between
                                                    // repeats, a speed alert that is active but not yet
                                                    // due still wins over a newly triggered coolant
                                                    // alert. Types 1 to 10 play a tone, 11 speaks the
                                                    // alert text, and any other type plays nothing.
                                                    if (AlertConfig.speedAlertActive == 1) {
                                                        int alertTypCode = AlertConfig.speedAlertType;
                                                        if (alertTypCode >= 1 && alertTypCode <= 10) {
                                                            iSoundCode = alertTypCode;
                                                            iRepeats = AlertConfig.speedAlertRepeats;
                                                            iOffTime = AlertConfig.speedAlertOffTime;
                                                            iSpan = AlertConfig.speedAlertSpan;
                                                            bPlayAlertSound = true;
                                                        } else if (alertTypCode == 11) {
                                                            strVoice = AlertConfig.speedAlertText;
                                                            repeatVoice = true;
                                                        }
                                                    } else if (AlertConfig.rpmAlertActive == 1) {
                                                        int alertRevRpm = AlertConfig.rpmAlertType;
                                                        if (alertRevRpm >= 1 && alertRevRpm <= 10) {
                                                            iSoundCode = alertRevRpm;
                                                            iRepeats = AlertConfig.rpmAlertRepeats;
                                                            iOffTime = AlertConfig.rpmAlertOffTime;
                                                            iSpan = AlertConfig.rpmAlertSpan;
                                                            bPlayAlertSound = true;
                                                        } else if (alertRevRpm == 11) {
                                                            strVoice = AlertConfig.rpmAlertText;
                                                            repeatVoice = true;
                                                        }
                                                    } else if (AlertConfig.engineHoursAlertActive == 1) {
                                                        int alertTypeHours = AlertConfig.engineHoursAlertType;
                                                        if (alertTypeHours >= 1 && alertTypeHours <= 10) {
                                                            iSoundCode = alertTypeHours;
                                                            iRepeats = AlertConfig.engineHoursAlertRepeats;
                                                            iOffTime = AlertConfig.engineHoursAlertOffTime;
                                                            iSpan = AlertConfig.engineHoursAlertSpan;
                                                            bPlayAlertSound = true;
                                                        } else if (alertTypeHours == 11) {
                                                            strVoice = AlertConfig.engineHoursAlertText;
                                                            repeatVoice = true;
                                                        }
                                                    } else if (AlertConfig.driveAlertActive == 1) {
                                                        int alertDrive = AlertConfig.driveAlertType;
                                                        if (alertDrive >= 1 && alertDrive <= 10) {
                                                            iSoundCode = alertDrive;
                                                            iRepeats = AlertConfig.driveAlertRepeats;
                                                            iOffTime = AlertConfig.driveAlertOffTime;
                                                            iSpan = AlertConfig.driveAlertSpan;
                                                            bPlayAlertSound = true;
                                                        } else if (alertDrive == 11) {
                                                            strVoice = AlertConfig.driveAlertText;
                                                            repeatVoice = true;
                                                        }
                                                    } else if (AlertConfig.voltageAlertActive == 1) {
                                                        int alertTypVoltageCode = AlertConfig.voltageAlertType;
                                                        if (alertTypVoltageCode >= 1 && alertTypVoltageCode <= 10) {
                                                            iSoundCode = alertTypVoltageCode;
                                                            iRepeats = AlertConfig.voltageAlertRepeats;
                                                            iOffTime = AlertConfig.voltageAlertOffTime;
                                                            iSpan = AlertConfig.voltageAlertSpan;
                                                            bPlayAlertSound = true;
                                                        } else if (alertTypVoltageCode == 11) {
                                                            strVoice = AlertConfig.voltageAlertText;
                                                            repeatVoice = true;
                                                        }
                                                    } else if (AlertConfig.coolantAlertActive == 1) {
                                                        int alertTypHiCoolantCode = AlertConfig.coolantAlertType;
                                                        if (alertTypHiCoolantCode >= 1 && alertTypHiCoolantCode <= 10) {
                                                            iSoundCode = alertTypHiCoolantCode;
                                                            iRepeats = AlertConfig.coolantAlertRepeats;
                                                            iOffTime = AlertConfig.coolantAlertOffTime;
                                                            iSpan = AlertConfig.coolantAlertSpan;
                                                            bPlayAlertSound = true;
                                                        } else if (alertTypHiCoolantCode == 11) {
                                                            strVoice = AlertConfig.coolantAlertText;
                                                            repeatVoice = true;
                                                        }
                                                    }
                                                    if (bPlayAlertSound) {
                                                        if (this.logging) {
                                                            FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: PlayAlertSound: " + String.valueOf(iSoundCode));
                                                        }
                                                        playAlert(iSoundCode, iRepeats, iOffTime, iSpan);
                                                    } else if (repeatVoice) {
                                                        if (this.logging) {
                                                            FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: textToSpeech: " + strVoice);
                                                        }
                                                        SpeechManager.speak(strVoice);
                                                    }
                                                }
                                            } else {
                                                // A rejected reply is logged with the current
                                                // no-data streak so that repeated failures stay
                                                // visible.
                                                alertLog = "[OBD UNPROCESSED] [" + new String(resp, "UTF-8") + "] #ERRORS: " + String.valueOf(AlertConfig.noDataStreak);
                                                if (AlertConfig.initPhase == 2 && AlertConfig.initStep == 1) {
                                                    alertLog = alertLog + " / Battery: " + String.format("%.2fV", AlertConfig.lastVoltageValue);
                                                }
                                            }
                                        } catch (Exception exception4) {
                                            // Parse errors are always written to the file log,
                                            // whether or not logging is on.
                                            String strHex3 = SystemUtils.toHexString(resp);
                                            String strTxt3 = new String(resp, "UTF-8");
                                            String alertLog12 = "[OBD <Rcvd Len: " + readLength + "] Text: [" + strTxt3 + "] / Hex: [" + strHex3 + "] #ERRORS: " + String.valueOf(AlertConfig.noDataStreak);
                                            String alertLog15 = alertLog12.replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
                                            String error3 = exception4.getMessage();
                                            FileLogger.writeLog(appContext, 'i', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: READ EXCEPTION ERROR: (" + error3 + ")" + alertLog15);
                                            alertLog = "[READ EXCEPTION ERROR] (" + error3 + ")" + alertLog15;
                                        }
                                        if (this.logging) {
                                            alertLog = "[OBD <Rcvd Len: " + readLength + "] " + alertLog;
                                            alertLog = alertLog.replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
                                        }
                                        // When more than 15 failures have built up (for example a
                                        // streak of 16), no further command is queued; instead the
                                        // handler is asked to reconnect with 1008 and a count of
                                        // 1.
                                        if (AlertConfig.noDataStreak > 15) {
                                            if (this.logging) {
                                                FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: ERROR MULTIPLE FAILURES!!!");
                                            }
                                            if (!this.cancelled && this.handler != null) {
                                                Message msg2 = this.handler.obtainMessage();
                                                msg2.what = 1008;
                                                msg2.obj = this.device;
                                                msg2.arg1 = 1;
                                                this.handler.sendMessage(msg2);
                                            }
                                        } else {
                                            // The next polling command comes from AlertConfig
                                            // after every handled OBD reply, whether or not it
                                            // parsed.
                                            message = AlertConfig.nextCommand();
                                        }
                                    } else {
                                        if (this.logging) {
                                            String strHex4 = SystemUtils.toHexString(resp);
                                            String strTxt4 = new String(resp, "UTF-8");
                                            alertLog = "[UNKNOW <Rcvd Len: " + readLength + "] Text: " + strTxt4 + " / Hex: " + strHex4;
                                            alertLog = alertLog.replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
                                        } else {
                                            alertLog = "";
                                        }
                                    }
                                } catch (Exception exception5) {
                                    if (this.logging) {
                                        String strHex5 = SystemUtils.toHexString(resp);
                                        String strTxt5 = new String(resp, "UTF-8");
                                        String alertLog19 = "[UNKNOW <Rcvd Len: " + readLength + "] Text: " + strTxt5 + " / Hex: " + strHex5;
                                        String alertLog22 = alertLog19.replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
                                        String error4 = exception5.getMessage();
                                        FileLogger.writeLog(appContext, 'i', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: READ EXCEPTION ERROR: (" + error4 + ")" + alertLog22);
                                        alertLog = "[READ EXCEPTION ERROR] (" + error4 + ")" + alertLog22;
                                    }
                                }
                                if (this.handler != null && this.logging) {
                                    String alertLog23 = "[" + this.deviceName + "] " + alertLog;
                                    writeLog(alertLog23 + "\n", "ALL");
                                    Message msg3 = this.handler.obtainMessage(1007, alertLog23);
                                    msg3.sendToTarget();
                                }
                                // Only the OBD branch fills message, so XIOBX, AS and other links
                                // never send follow-up commands from this loop.
                                if (message != null && !TextUtils.isEmpty(message)) {
                                    if (this.protocol.toUpperCase().contains("OBD")) {
                                        // With the engine reported off, polling slows by waiting 1
                                        // s before each command.
                                        if (AlertConfig.lastEngineOn == 0) {
                                            Thread.sleep(1000L);
                                        }
                                        if (this.handler != null) {
                                            // The no-data watchdog is posted before the write, so
                                            // the 30 s wait covers the command and its reply.
                                            this.handler.postDelayed(this.noDataTask, 30000L);
                                        }
                                    }
                                    write(message.getBytes());
                                    message = "";
                                }
                                readLength = -1;
                            }
                            // ioError comes from readResponse or write(); either way the loop ends
                            // and the disconnect path requests a retry.
                            if (this.ioError) {
                                if (this.logging) {
                                    FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: [" + this.deviceName + "] *READING/WRITING ERROR*");
                                }
                                break;
                            }
                        } catch (Exception ex3) {
                            // Any other error, such as an interrupt during the 1 s sleep, stops
                            // reading and clears the no-data watchdog.
                            this.reading = false;
                            String error5 = "[" + this.deviceName + "] *ERROR* " + ex3.getMessage();
                            if (this.logging) {
                                FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: " + error5);
                            }
                            if (this.handler != null) {
                                this.noDataCount = 0;
                                this.handler.removeCallbacks(this.noDataTask);
                                if (this.logging) {
                                    this.handler.obtainMessage(1007, error5).sendToTarget();
                                }
                            }
                        }
                    }
                    if (this.logging) {
                        FileLogger.writeLog(appContext, 'i', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: [" + this.deviceName + "] EXITING LOOP ");
                    }
                }
            } catch (Exception ex4) {
                this.reading = false;
                String error6 = ex4.getMessage();
                if (this.logging) {
                    FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::run: [" + this.deviceName + "] *ERROR* " + error6);
                }
            }
            // After a loop that ended without cancel(), a clean exit sends 1006, while an I/O
            // error asks the handler to reconnect with 1008 and a count of 1.
            if (!this.cancelled && this.handler != null) {
                if (this.logging) {
                    this.handler.obtainMessage(1007, "[" + this.deviceName + "] DISCONNECTED_DEVICE!!!").sendToTarget();
                }
                if (!this.ioError) {
                    Message msg4 = this.handler.obtainMessage(1006, this.deviceName);
                    msg4.sendToTarget();
                } else {
                    Message msg5 = this.handler.obtainMessage();
                    msg5.what = 1008;
                    msg5.obj = this.device;
                    msg5.arg1 = 1;
                    this.handler.sendMessage(msg5);
                }
            }
        }
    }

    // Sends raw bytes and flushes them at once; it returns false for a null buffer, when there is
    // no stream (before connecting or after cancel()), or when the write throws. A thrown write
    // sets ioError, which ends run()'s loop at its next check. It is synchronized with cancel(),
    // so the stream cannot be closed halfway through a write.
    public synchronized boolean write(byte[] buffer) {
        boolean bOk = false;
        if (buffer != null) {
            this.lastSent = buffer;
            try {
                if (this.outputStream != null) {
                    this.outputStream.write(buffer);
                    // flush() pushes the command out right away instead of leaving it in a buffer
                    // while the device waits for it.
                    this.outputStream.flush();
                    if (this.logging) {
                        int iSendLength = buffer.length;
                        String strTxt = new String(buffer, "UTF-8");
                        String alertLog6 = "[" + this.protocol + " >Send Len: " + iSendLength + "] " + strTxt;
                        String alertLog9 = alertLog6.replace("\t", "\\t").replace("\r", "\\r").replace("\n", "\\n");
                        String alertLog10 = "[" + deviceName + "] " + alertLog9;
                        writeLog(alertLog10 + "\n", "ALL");
                    }
                    bOk = true;
                }
            } catch (Exception ex) {
                this.ioError = true;
                String error = ex.getMessage();
                if (this.logging) {
                    FileLogger.writeLog(appContext, 'e', "ThreadConnectionBTdevice", "ThreadConnectionBTdevice::write [" + deviceName + "] *ERROR WRITING* " + error);
                    writeLog("[" + deviceName + "] *ERROR WRITING* " + error + "\n", "ALL");
                }
            }
        }
        return bOk;
    }
}
