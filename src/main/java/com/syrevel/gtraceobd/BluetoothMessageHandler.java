/*
 * Turns Bluetooth connection status messages into short Toast notices over the dashboard. Each
 * message carries a status code in what and the device address as a String in obj. The connected,
 * connection error and not paired codes each get their own text.
 */
package com.syrevel.gtraceobd;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.bluetooth.AppState;

class BluetoothMessageHandler extends Handler {
    /**
     * Used only as the Context that shows the Toasts.
     */
    final ActivityOBDDashboard dashboard;

    BluetoothMessageHandler(final ActivityOBDDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void handleMessage(Message msg) {
        // Verifica qual status retornou
        String deviceAddress;
        // Codes are matched as plain ints, so a sender must post exactly these values; anything
        // else falls to default and is ignored.
        switch (msg.what) {
            // Conectado
            case 1002:
                // For these codes obj must hold a String, or the cast throws ClassCastException
                // before any Toast is built.
                deviceAddress = (String) msg.obj;
                // Toasts appear only while AppState.inForeground is set. The status is otherwise
                // dropped without notice.
                if (AppState.inForeground)
                    Toast.makeText(this.dashboard, "Sucesso conexão com dispositivo \"" + deviceAddress + "\"", Toast.LENGTH_SHORT).show();
                break;

            // Erro de conexão
            case 1003:
                deviceAddress = (String) msg.obj;
                if (AppState.inForeground)
                    Toast.makeText(this.dashboard, "*ERRO* conexão com dispositivo \"" + deviceAddress + "\"", Toast.LENGTH_SHORT).show();
                break;

            // Dispositivo não pareado
            case 1005:
                deviceAddress = (String) msg.obj;
                if (AppState.inForeground)
                    Toast.makeText(this.dashboard, "Dispositivo não pareado \"" + deviceAddress + "\"", Toast.LENGTH_SHORT).show();
                break;

            // Desconectado
            case 1007:
                deviceAddress                      = (String) msg.obj;
                SimpleDateFormat sdf               = new SimpleDateFormat("dd/MM/yyyy (HH:mm:ss) ");
                String dateFileName                = sdf.format(new Date());
                break;

            default:
                break;
        }
    }

}
