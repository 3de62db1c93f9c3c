/*
 * Handles the settings screen's save button. It reads every field into the settings activity and
 * parses the numeric ones. It then checks them in a fixed order, and only if all pass does it
 * write them to SharedPreferences, copy them into AppState and AlertConfig, and restart the
 * dashboard. On the first failing field it shows an error and moves focus there, and nothing is
 * stored, although values already parsed into the settings object stay changed. The beep choices
 * are not read from any view here; they are saved as the settings object holds them.
 */
package com.syrevel.gtraceobd;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.bluetooth.AppState;

class SaveSettingsClick implements View.OnClickListener {
    final ActivitySettings settings;

    SaveSettingsClick(final ActivitySettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        // ========================================= //
        // Obtem conteúdo visual dos campos de texto //
        // ========================================= //
        this.settings.obdName = this.settings.obdNameField.getText().toString();
        this.settings.obdName = this.settings.obdName.trim();

        // The PIN is read from obdPidField and kept in obdPin.
        this.settings.obdPin = this.settings.obdPidField.getText().toString();
        this.settings.obdPin = this.settings.obdPin.trim();

        // The odometer text is kept as a String so a parse failure can blank it and make its check
        // below fail.
        String hodômetroStr = this.settings.hodometerField.getText().toString();
        // The checkbox reference may be null; then autoStart keeps whatever value it already had.
        if (this.settings.autoStartCheckBox != null)
            this.settings.autoStart = this.settings.autoStartCheckBox.isChecked();

        String speedStr = this.settings.speedAlertField.getText().toString();
        String rpmStr = this.settings.rpmAlertField.getText().toString();
        String directionStr = this.settings.directionAlertField.getText().toString();
        String stopStr = this.settings.stoppedAlertField.getText().toString();
        String battery1Str = this.settings.batteryAlert1Field.getText().toString();
        String battery2Str = this.settings.batteryAlert2Field.getText().toString();
        String temperatureStr = this.settings.temperatureAlertField.getText().toString();

        // Alert messages are not trimmed, so a message of only spaces passes the empty checks
        // below and is saved as typed.
        this.settings.speedMessage = this.settings.speedAlertMessageField.getText().toString();
        this.settings.rpmMessage = this.settings.rpmAlertMessageField.getText().toString();
        this.settings.directionMessage = this.settings.directionAlertMessageField.getText().toString();
        this.settings.stoppedMessage = this.settings.stoppedAlertMessageField.getText().toString();
        this.settings.batteryMessage = this.settings.batteryAlertMessageField.getText().toString();
        this.settings.temperatureMessage = this.settings.temperatureAlertMessageField.getText().toString();

        // ====================================================================== //
        // Converte texto de cada campo para o seu valor como tipo numérico final //
        // ====================================================================== //
        hodômetroStr = hodômetroStr.trim();
        // An empty field leaves the previous value in settings. The empty string is still rejected
        // below, so that old value is never saved from this click. A number that does not parse
        // counts as empty, so its field is flagged below.
        if (TextUtils.isEmpty(hodômetroStr) == false) {
            try {
                this.settings.hodometer = Double.parseDouble(hodômetroStr);
            } catch (NumberFormatException e) {
                hodômetroStr = "";
            }
            // The entered value is multiplied by 1000, so 12.5 becomes 12500.0, which the later
            // %.0f format saves as 12500.
            this.settings.hodometer *= 1000.0d;
        }

        speedStr = speedStr.trim();
        if (TextUtils.isEmpty(speedStr) == false)
            try {
                // Integer fields reject decimals: an entry of 80.5 throws NumberFormatException,
                // blanks speedStr and makes the speed check fail.
                this.settings.maxSpeed = Integer.parseInt(speedStr);
            } catch (NumberFormatException e) {
                speedStr = "";
            }

        rpmStr = rpmStr.trim();
        if (TextUtils.isEmpty(rpmStr) == false)
            try {
                this.settings.maxRpm = Integer.parseInt(rpmStr);
            } catch (NumberFormatException e) {
                rpmStr = "";
            }

        directionStr = directionStr.trim();
        if (TextUtils.isEmpty(directionStr) == false)
            try {
                this.settings.maxDirection = Integer.parseInt(directionStr);
            } catch (NumberFormatException e) {
                directionStr = "";
            }

        stopStr = stopStr.trim();
        if (TextUtils.isEmpty(stopStr) == false)
            try {
                this.settings.maxStopped = Integer.parseInt(stopStr);
            } catch (NumberFormatException e) {
                stopStr = "";
            }

        battery1Str = battery1Str.trim();
        if (TextUtils.isEmpty(battery1Str) == false)
            try {
                // Battery limits parse as doubles, so an entry such as 11.8 is accepted here,
                // unlike the integer fields above.
                this.settings.maxBattery1 = Double.parseDouble(battery1Str);
            } catch (NumberFormatException e) {
                battery1Str = "";
            }

        battery2Str = battery2Str.trim();
        if (TextUtils.isEmpty(battery2Str) == false)
            try {
                this.settings.maxBattery2 = Double.parseDouble(battery2Str);
            } catch (NumberFormatException e) {
                battery2Str = "";
            }

        temperatureStr = temperatureStr.trim();
        if (TextUtils.isEmpty(temperatureStr) == false)
            try {
                this.settings.maxTemperature = Integer.parseInt(temperatureStr);
            } catch (NumberFormatException e) {
                temperatureStr = "";
            }

        // ================================================ //
        // Valida o valor de cada campo para garantir sanity //
        // ================================================ //
        View focusView = null;

        // A name of one character fails: "A" is rejected and "AB" passes.
        if (TextUtils.isEmpty(this.settings.obdName) || this.settings.obdName.length() < 2) {
            this.settings.obdNameField.setError("Nome OBD muito pequeno ou inválido!");
            focusView = this.settings.obdNameField;
        } else if (TextUtils.isEmpty(this.settings.obdPin) || this.settings.obdPin.length() < 2) {
            this.settings.obdPidField.setError("Senha OBD muito pequena ou inválida!");
            focusView = this.settings.obdPidField;
        } else if (TextUtils.isEmpty(hodômetroStr)) {
            this.settings.hodometerField.setError("Hodômetro inválido!");
            focusView = this.settings.hodometerField;
        } else if (TextUtils.isEmpty(speedStr) || this.settings.maxSpeed > 300) {
            this.settings.speedAlertField.setError("Velocidade inválida! Valor 0 desativa alerta.");
            focusView = this.settings.speedAlertField;
        } else if (TextUtils.isEmpty(rpmStr) || this.settings.maxRpm > 9000 || ((this.settings.maxRpm != 0) && (this.settings.maxRpm > 10) && (this.settings.maxRpm < 100))) {
            this.settings.rpmAlertField.setError("RPM inválido! Valor 0 desativa alerta.");
            focusView = this.settings.rpmAlertField;
        } else if (TextUtils.isEmpty(directionStr)) {
            this.settings.directionAlertField.setError("Tempo de direção inválido!");
            focusView = this.settings.directionAlertField;
        } else if (TextUtils.isEmpty(stopStr)) {
            this.settings.stoppedAlertField.setError("Tempo de parada inválido!");
            focusView = this.settings.stoppedAlertField;
        } else if (TextUtils.isEmpty(battery1Str)) {
            this.settings.batteryAlert1Field.setError("Valor mínimo de Bateria inválida!");
            focusView = this.settings.batteryAlert1Field;
        } else if (TextUtils.isEmpty(battery2Str)) {
            this.settings.batteryAlert2Field.setError("Valor máximo de Bateria inválido!");
            focusView = this.settings.batteryAlert2Field;
        } else if ((this.settings.maxBattery1 != 0) && (this.settings.maxBattery2 != 0) && (this.settings.maxBattery1 > this.settings.maxBattery2)) {
            this.settings.batteryAlert1Field.setError("Valor mínimo de Bateria deve ser menor que valor máximo!");
            focusView = this.settings.batteryAlert1Field;
        } else if (TextUtils.isEmpty(temperatureStr)) {
            this.settings.temperatureAlertField.setError("Valor de Temperatura inválido!");
            focusView = this.settings.temperatureAlertField;
        } else if (TextUtils.isEmpty(this.settings.speedMessage)) {
            this.settings.speedAlertMessageField.setError("Informe a mensagem!");
            focusView = this.settings.speedAlertMessageField;
        } else if (TextUtils.isEmpty(this.settings.rpmMessage)) {
            this.settings.rpmAlertMessageField.setError("Informe a mensagem!");
            focusView = this.settings.rpmAlertMessageField;
        } else if (TextUtils.isEmpty(this.settings.directionMessage)) {
            this.settings.directionAlertMessageField.setError("Informe a mensagem!");
            focusView = this.settings.directionAlertMessageField;
        } else if (TextUtils.isEmpty(this.settings.stoppedMessage)) {
            this.settings.stoppedAlertMessageField.setError("Informe a mensagem!");
            focusView = this.settings.stoppedAlertMessageField;
        } else if (TextUtils.isEmpty(this.settings.batteryMessage)) {
            this.settings.batteryAlertMessageField.setError("Informe a mensagem!");
            focusView = this.settings.batteryAlertMessageField;
        } else if (TextUtils.isEmpty(this.settings.temperatureMessage)) {
            this.settings.temperatureAlertMessageField.setError("Informe a mensagem!");
            focusView = this.settings.temperatureAlertMessageField;
        }

        // ======================================================== //
        // Se tudo ok, salva no storage, chama dashboard e encerra! //
        // ======================================================== //
        if (focusView != null) {
            // ================= //
            // Erro de validação //
            // ================= //
            focusView.requestFocus();
        } else {
            // ======================================================= //
            // RPM informado em milhares (1 a 10) vira o valor completo //
            // ======================================================= //
            if ((this.settings.maxRpm != 0) && (this.settings.maxRpm <= 10))
                this.settings.maxRpm *= 1000;

            // ========================================================= //
            // Salva as opções no storage e redireciona para o dashboard //
            // ========================================================= //
            this.settings.prefsEditor = this.settings.prefs.edit();
            // If edit gives no editor, nothing is stored or copied into the global state, yet the
            // dashboard below is still restarted.
            if (this.settings.prefsEditor != null) {
                // Limits are stored as Strings but beep choices with putInt, so readers must use
                // the matching getter for each key or SharedPreferences throws ClassCastException.
                this.settings.prefsEditor.putString("bt_dev4_name", this.settings.obdName);
                this.settings.prefsEditor.putString("bt_dev4_pin", this.settings.obdPin);
                // The protocol key is always written as the fixed value OBD.
                this.settings.prefsEditor.putString("bt_dev4_proto", "OBD");
                // The odometer is saved rounded and with no decimals, so 12345.6 is stored as
                // 12346.
                this.settings.prefsEditor.putString("can_hodometer", String.format("%.0f", this.settings.hodometer));
                this.settings.prefsEditor.putBoolean("auto_start", this.settings.autoStart);
                this.settings.prefsEditor.putString("max_speed", String.valueOf(this.settings.maxSpeed));
                this.settings.prefsEditor.putInt("max_speed_beep", this.settings.speedBeep);
                this.settings.prefsEditor.putString("max_speed_msg", this.settings.speedMessage);
                // maxRpm is already scaled at this point, so an entry of 3 is stored as 3000.
                this.settings.prefsEditor.putString("max_rpm", String.valueOf(this.settings.maxRpm));
                this.settings.prefsEditor.putInt("max_rpm_beep", this.settings.rpmBeep);
                this.settings.prefsEditor.putString("max_rpm_msg", this.settings.rpmMessage);
                this.settings.prefsEditor.putString("max_dir", String.valueOf(this.settings.maxDirection));
                this.settings.prefsEditor.putInt("max_dir_beep", this.settings.directionBeep);
                this.settings.prefsEditor.putString("max_dir_msg", this.settings.directionMessage);
                this.settings.prefsEditor.putString("max_stop", String.valueOf(this.settings.maxStopped));
                this.settings.prefsEditor.putInt("max_stop_beep", this.settings.stoppedBeep);
                this.settings.prefsEditor.putString("max_stop_msg", this.settings.stoppedMessage);
                // String.valueOf on a double keeps the decimal point, so an entry of 12 is stored
                // as 12.0.
                this.settings.prefsEditor.putString("max_bat1", String.valueOf(this.settings.maxBattery1));
                this.settings.prefsEditor.putString("max_bat2", String.valueOf(this.settings.maxBattery2));
                this.settings.prefsEditor.putInt("max_bat_beep", this.settings.batteryBeep);
                this.settings.prefsEditor.putString("max_bat_msg", this.settings.batteryMessage);
                this.settings.prefsEditor.putString("max_temp", String.valueOf(this.settings.maxTemperature));
                this.settings.prefsEditor.putInt("max_temp_beep", this.settings.temperatureBeep);
                this.settings.prefsEditor.putString("max_temp_msg", this.settings.temperatureMessage);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, reporting no result.
                this.settings.prefsEditor.apply();

                // ============================================ //
                // Copia também pra memória global do App State //
                // ============================================ //
                AppState.autoStart      = this.settings.autoStart;
                // The static AppState and AlertConfig fields get the same values, so code that
                // reads them sees the new limits at once; this copy only happens inside the editor
                // branch.
                AppState.hodometer      = this.settings.hodometer;
                AlertConfig.speedLimit           = this.settings.maxSpeed;
                AlertConfig.speedAlertType          = this.settings.speedBeep;
                AlertConfig.speedAlertText       = this.settings.speedMessage;
                AlertConfig.rpmLimit             = this.settings.maxRpm;
                AlertConfig.rpmAlertType            = this.settings.rpmBeep;
                AlertConfig.rpmAlertText         = this.settings.rpmMessage;
                // maxDirection feeds driveHoursLimit and maxStopped feeds engineHoursLimit, passed
                // on exactly as entered.
                AlertConfig.driveHoursLimit       = this.settings.maxDirection;
                AlertConfig.driveAlertType      = this.settings.directionBeep;
                AlertConfig.driveAlertText   = this.settings.directionMessage;
                AlertConfig.engineHoursLimit         = this.settings.maxStopped;
                AlertConfig.engineHoursAlertType        = this.settings.stoppedBeep;
                AlertConfig.engineHoursAlertText     = this.settings.stoppedMessage;
                AlertConfig.minVoltage        = this.settings.maxBattery1;
                AlertConfig.maxVoltage        = this.settings.maxBattery2;
                AlertConfig.voltageAlertType        = this.settings.batteryBeep;
                AlertConfig.voltageAlertText     = this.settings.batteryMessage;
                AlertConfig.coolantLimit     = this.settings.maxTemperature;
                AlertConfig.coolantAlertType    = this.settings.temperatureBeep;
                AlertConfig.coolantAlertText = this.settings.temperatureMessage;
            }

            // The dashboard starts with the RECONFIG extra; NEW_TASK together with CLEAR_TASK
            // clears every activity already in that task, so a fresh dashboard is created rather
            // than an old one resumed.
            Intent dashboard = new Intent(this.settings.getApplicationContext(), ActivityOBDDashboard.class);
            dashboard.putExtra("OPTION", "RECONFIG");
            dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.settings.startActivity(dashboard);
            // Closes the settings screen after launching the dashboard.
            this.settings.finish();
        }
    }
}
