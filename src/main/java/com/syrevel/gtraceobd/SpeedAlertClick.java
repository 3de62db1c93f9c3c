/*
 * Previews the alert picked by speedBeep when clicked. Values 1 to 10 start polling with 1 as the
 * second argument, 11 speaks the speed alert message field, and any other value does nothing.
 */
package com.syrevel.gtraceobd;

import android.view.View;

import app.bluetooth.SpeechManager;

class SpeedAlertClick implements View.OnClickListener {
    final ActivitySettings settings;

    SpeedAlertClick(final ActivitySettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        if ((this.settings.speedBeep >= 1) && (this.settings.speedBeep <= 10)) {
            // pit, pit, ..., pit
            this.settings.startPolling(this.settings.speedBeep, 1, 100, 2500);
        } else if (this.settings.speedBeep == 11) {
            // fala mensagem
            this.settings.speedMessage = this.settings.speedAlertMessageField.getText().toString();
            // The text is read from the field, so an unsaved edit is heard and also replaces
            // speedMessage before any save.
            SpeechManager.speak(this.settings.speedMessage);
        }
    }
}
