package com.syrevel.gtraceobd;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import app.bluetooth.AppState;
import app.bluetooth.BluetoothManager;
import app.bluetooth.ServiceBinder;
import app.bluetooth.SpeechManager;
import app.bluetooth.SystemUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Serviço em background que mantém a integração com o dispositivo OBD. A
 * classe inicia o gerenciador de Bluetooth, agenda um alarme periódico e
 * retransmite mensagens para a UI. Além disso, responde a eventos como
 * inicialização do sistema ou conexão/desconexão da alimentação.
 */
@SuppressLint("NewApi")
public class MyService extends Service {

    /** Ligação entregue às activities conectadas ao serviço. */
    private IBinder binder = new ServiceBinder(this);

    /** Handler que recebe as mensagens do gerenciador Bluetooth. */
    private Handler handler;

    /** Gerenciador Bluetooth usado para parear e conectar dispositivos OBD. */
    private BluetoothManager obdManager = null;

    /**
     * Set on each start command by comparing the current date with a fixed cutoff. When it is
     * false, no OPTION action is processed.
     */
    private boolean trialActive = false;

    /**
     * Obtained only when the alarm is first scheduled. Until then, a disable call cancels nothing.
     */
    private AlarmManager am = null;
    private final boolean alarmActive = false;

    /** Contexto da aplicação. */
    private Context context = null;


    NotificationManager nm;

    SharedPreferences prefs = null;
    private final boolean configLoaded = false;
    /**
     * Makes sure the channel and the foreground notification are built once per service instance.
     * Reset in onDestroy.
     */
    boolean foregroundStarted = false;

    /**
     * The dashboard's UI handler, re-read on bind and rebind. ServiceMessageHandler drops messages
     * while it is null.
     */
    Handler dh = null;
    BroadcastReceiver receiver;

    @Override
    public IBinder onBind(Intent arg0) {
        this.dh = ActivityOBDDashboard.uiHandler;
        // In mode 2, polling starts only when a client binds. Modes 1, 3 and 4 start it from
        // onCreate or from power events instead.
        if (obdManager != null && obdManager.connectionMode == 2) {
            this.startObdPolling();
        }
        this.log("[onBind] Service is Binded...", 0);
        return binder;
    }

    @Override
    public void onStart(Intent intent, int startid) {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.context = this.getApplicationContext();
        prefs = this.context.getSharedPreferences("com.syrevel.gtraceobd.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Configs below version 3 have device slots 1 to 3 cleared. Slot 4 gets defaults only when
        // it has no name yet, so an existing fourth device is kept.
        int cv = prefs.getInt("config_version", 1);
        String s4 = prefs.getString("bt_dev4_name", "");
        if (cv < 3) {
            prefsEditor.putString("bt_dev1_name", "");
            prefsEditor.putString("bt_dev1_pin", "");
            prefsEditor.putString("bt_dev1_proto", "");
            prefsEditor.putString("bt_dev2_name", "");
            prefsEditor.putString("bt_dev2_pin", "");
            prefsEditor.putString("bt_dev2_proto", "");
            prefsEditor.putString("bt_dev3_name", "");
            prefsEditor.putString("bt_dev3_pin", "");
            prefsEditor.putString("bt_dev3_proto", "");
            if (TextUtils.isEmpty(s4)) {
                prefsEditor.putString("bt_dev4_name", "obd");
                prefsEditor.putString("bt_dev4_pin", "1234");
                prefsEditor.putString("bt_dev4_proto", "OBD");
            }
            // Saving version 3 makes this migration run only once.
            prefsEditor.putInt("config_version", 3);
            prefsEditor.apply();
        }
        // Connection mode, 2 when never set. It decides below, and in onStartCommand, when polling
        // starts and stops.
        int m = prefs.getInt("bt_man_mode", 2);

        SystemUtils.getBatteryStatusString(this.context);
        this.log("MyService Was Created", 0);

        this.handler = new ServiceMessageHandler(this);

        SpeechManager.setContext(this.context);

        // The manager may be null. Every later use checks for that.
        this.obdManager = BluetoothManager.getInstance(this.context, this.handler, "MyService");
        if (this.obdManager != null) {
            // The mode must be set before start() and before the polling check below reads it.
            this.obdManager.connectionMode = m;
            if (this.obdManager.adapterAvailable) {
                this.obdManager.start();
                this.registerBluetoothReceivers();
                // Mode 1 polls at once. Modes 3 and 4 poll only when AppState.chargingFlag is 1.
                // Mode 2 waits for a bind.
                if (this.obdManager.connectionMode == 1 ||
                        (this.obdManager.connectionMode == 3 && AppState.chargingFlag == 1) ||
                        (this.obdManager.connectionMode == 4 && AppState.chargingFlag == 1)) {
                    this.startObdPolling();
                }
            } else {
                this.log("Bluetooth não disponível!!!", 0);
            }
        }

        // Monitor BATTERY EVENTS
        this.receiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.ACTION_BATTERY_CHANGED");
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        // Stays registered for the service's whole life and is released in onDestroy.
        this.registerReceiver(this.receiver, filter);
        this.configAlarmManager(false);
        // Starts the five-minute repeating alarm. Later enable calls do nothing while am is set.
        this.configAlarmManager(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date myDate = new Date();
        Date trialEndDate = null;

        try {
            trialEndDate = format.parse("31/05/2025");
        } catch (Exception e) {

        }

        if (myDate.after(trialEndDate)) {
            trialActive = false;
        } else {
            trialActive = true;
        }

        this.onStart(intent, startId);

        // The foreground notification is created once. Later start commands skip this block.
        if (!this.foregroundStarted) {
            this.foregroundStarted = true;
            Intent tIntent = new Intent(this.getApplicationContext(), ActivitySplash.class);
            int pif;
            // From API 31 a PendingIntent must state its mutability. FLAG_IMMUTABLE exists only
            // from API 23.
            if (android.os.Build.VERSION.SDK_INT >= 31) {
                pif = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else if (android.os.Build.VERSION.SDK_INT >= 23) {
                pif = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                pif = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            PendingIntent pi = PendingIntent.getActivity(this.context, 0, tIntent, pif);

            this.nm = (NotificationManager) this.context.getSystemService(NOTIFICATION_SERVICE);

            Notification n;
            // API 26 and later need a notification channel. Its id must match setChannelId below.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                NotificationChannel nc = new NotificationChannel("GTRACE_OBD", "Gtrace OBD", NotificationManager.IMPORTANCE_DEFAULT);
                nc.setDescription("Gtrace OBD pronto.");
                if (this.nm != null) {
                    this.nm.createNotificationChannel(nc);
                }
                n = new Notification.Builder(this.context)
                        .setContentTitle("Gtrace OBD pronto.")
                        .setContentText("Toque para acessar.")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pi)
                        .setAutoCancel(false)
                        .setChannelId("GTRACE_OBD")
                        .build();
                if (n != null) {
                    // Both branches use id 21212, so only one ongoing notification ever exists.
                    this.startForeground(21212, n);
                }
            } else {
                n = new Notification.Builder(this.context)
                        .setContentTitle("Gtrace OBD pronto.")
                        .setContentText("Toque para acessar.")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(false)
                        .setContentIntent(pi)
                        .build();
                if (n != null) {
                    this.startForeground(21212, n);
                }
            }

        }

        if (!trialActive) {
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                this.stopForeground(true);
            } else {
                this.stopSelf();
            }
            return -1;
        }

        // The OPTION extra picks the action. A null intent, a missing bundle or a missing key all
        // give an empty action, which is ignored.
        String action = "";
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                action = extras.getString("OPTION", "");
            } else {
                action = "";
            }
        } catch (Exception e) {
            action ="";
        }
        if (action == null || TextUtils.isEmpty(action)) {
            return START_NOT_STICKY;
        }
        // Matching uses contains, so any OPTION value that includes the keyword selects the
        // branch. The action is then reduced to the bare keyword for the connection tag.
        if (action.contains("ALARM_RECEIVER")) {
            if (obdManager == null) return START_NOT_STICKY;
            action = "ALARM_RECEIVER";
        } else if (action.contains("POWER_CONNECTED")) {
            if (obdManager == null) return START_NOT_STICKY;
            // Plugging in power starts polling only in modes 3 and 4.
            if (obdManager.connectionMode == 3 || obdManager.connectionMode == 4) {
                this.startObdPolling();
            }
            action = "POWER_CONNECTED";
        } else if (action.contains("POWER_DISCONNECTED")) {
            // Only mode 3 stops polling when power is removed. Mode 4 keeps polling.
            if (obdManager != null && obdManager.connectionMode == 3) {
                this.stopObdPolling();
            }
            return START_NOT_STICKY;
        } else if (action.contains("BOOT")) {
            if (obdManager == null) return START_NOT_STICKY;
            action = "BOOT";
        } else {
            return START_NOT_STICKY;
        }
        // Reached only for ALARM_RECEIVER, POWER_CONNECTED and BOOT, and only with a non-null
        // manager.
        this.notifyService(action);
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        // Refreshes the UI handler, as onBind does, for a dashboard that binds again.
        this.dh = ActivityOBDDashboard.uiHandler;
    }

    /**
     * executa tarefas de finalização quando o serviço é destruído pelo sistema.
     * <p>
     * Cancela o alarme, encerra a fala, desliga o adaptador OBD e libera o
     * receptor de bateria.
     */
    @Override
    public void onDestroy() {
        this.foregroundStarted = false;
        this.log("MyService Stopped", 0);
        // Cancels the repeating alarm so it no longer fires once the service is gone.
        this.configAlarmManager(false);
        SpeechManager.shutdown();
        this.stopObdPolling();
        if (this.receiver != null) {
            try {
                this.unregisterReceiver(this.receiver);
            } catch (Exception e) {
                // Nothing
            }
        }
        // The Bluetooth receivers registered in onCreate go with the service.
        if (this.obdManager != null) {
            try {
                this.unregisterReceiver(this.obdManager.stateReceiver);
            } catch (Exception e) {
                // Nothing
            }
        }
        super.onDestroy();
    }

    // FUNÇÃO    : configAlarmManager
    // PARAMETRO(S): isEnabled	true -> Enabled		false -> disabled.
    // RETORNO   : void
    // DESCRIÇÂO : Configura ou cancela o disparo de alarme.
    // ########################################################################
    /**
     * Agenda (a cada 5 minutos) ou cancela o alarme enviado ao AlarmReceiver.
     */
    public void configAlarmManager(boolean isEnabled) {
        int pif;
        String msg = "";

        Intent tmpIntent = new Intent(this.context, AlarmReceiver.class);
        tmpIntent.setAction("com.syrevel.gtraceobd.BrdRcvr");
        msg += "TmpIntenet defined.";

        if (android.os.Build.VERSION.SDK_INT >= 31) {
            pif = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
        } else if (android.os.Build.VERSION.SDK_INT >= 23) {
            pif = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pif = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Enable and disable build an identical PendingIntent, with the same request code and
        // action. This lets cancel match the one that was scheduled.
        PendingIntent pis = PendingIntent.getBroadcast(this.getApplicationContext(), 9642013, tmpIntent, pif);
        msg += "\nPendingIntent defined.";

        if (isEnabled) {
            // Scheduling happens only while am is null, so repeated enables do not reset the
            // timer.
            if (this.am == null) {
                this.am = (AlarmManager) this.getApplicationContext().getSystemService(ALARM_SERVICE);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // The first run is immediate, then every 300 * 1000 ms = 5 minutes. RTC_WAKEUP
                // also fires while the device sleeps.
                this.am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), (300 * 1000), pis);
                msg += "\nAlarmManager defined.";
                if (msg != "") {
                    this.log("MyService::configAlarmManager: " + msg, 0);
                }
            }
        } else {
            // A null am means this instance scheduled nothing.
            if (this.am != null) {
                this.am.cancel(pis);
            }
        }
    }

    /**
     * Interrompe o polling OBD.
     */
    public void stopObdPolling() {
        if (this.obdManager != null) {
            this.obdManager.disableAdapter();
        }
    }

    /**
     * Retoma a consulta de dados OBD.
     */
    public void startObdPolling() {
        if (this.obdManager != null) {
            this.obdManager.enableAdapter();
        }
    }

    /**
     * Verifica se o gerenciador OBD está pronto para receber comandos.
     *
     * @return {@code true} quando o adapter está habilitado.
     */
    public boolean isObdConnected() {
        if (this.obdManager != null) {
            return this.obdManager.isAdapterEnabled();
        }
        return false;
    }

    /**
     * Registra intent receivers Bluetooth no contexto da aplicação.
     */
    protected void registerBluetoothReceivers() {
        // BroadcastReceiver when a new device is discovered
        if (this.obdManager != null) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // The same stateReceiver instance is registered once for each Bluetooth action below.
            this.registerReceiver(this.obdManager.stateReceiver, filter);

            // Register the BroadcastReceiver when the pairing state is changed
            filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            this.registerReceiver(this.obdManager.stateReceiver, filter);

            // Register the BroadcastReceiver for when the scaning state is changed
            filter = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            this.registerReceiver(this.obdManager.stateReceiver, filter);

            // Register the BroadcastReceiver for when the discovery is started
            filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            this.registerReceiver(this.obdManager.stateReceiver, filter);

            // Register the BroadcastReceiver for when the discovery is finished
            filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            this.registerReceiver(this.obdManager.stateReceiver, filter);

            // Register the BroadcastReceiver for State Change
            filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.registerReceiver(this.obdManager.stateReceiver, filter);

            // Register the BroadcastReceiver for Pairing Request
            filter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
            this.registerReceiver(this.obdManager.stateReceiver, filter);
        }
    }

    /**
     * Dispara tentativas de conexão Bluetooth após um evento do sistema.
     *
     * @param source rótulo descrevendo o motivo do trigger.
     */
    public void notifyService(String source) {
        // A connection is tried only when the adapter is enabled, at least one device is paired,
        // and fewer are connected than verified. For example, 1 connected of 2 verified triggers a
        // new attempt.
        if (this.obdManager == null || !this.obdManager.isAdapterEnabled()) return;
        // Refreshes the counts checked below.
        this.obdManager.verifyConfiguredDevices();
        if (this.obdManager.pairedCount <= 0) return;
        if (this.obdManager.connectedCount >= this.obdManager.verifiedCount) return;
        // The tag names the trigger, for example "SERVICE/BOOT".
        this.obdManager.initiateConnections("SERVICE/" + source);
    }

    // FUNÇÃO    : log()
    // PARAMETRO(S): message, level
    // RETORNO   : Not used
    // DESCRIÇÂO : Log de debug, atualmente não grava nada.
    // ########################################################################
    /**
     * Ponto único de log de debug; atualmente não faz nada.
     *
     * @param message texto a ser gravado.
     * @param level   nível do log (não utilizado atualmente).
     */
    private void log(String message, int level) {
        // Do nothing
    }
}
