/*
 * Previews the alert picked by directionBeep when clicked. Values 1 to 10 start polling with 4 as
 * the second argument, 11 speaks the direction alert message field, and any other value does
 * nothing.
 */
package com.syrevel.gtraceobd;

import android.view.View;

import app.bluetooth.SpeechManager;

class StopAlertClick implements View.OnClickListener {
    final ActivitySettings settings;

    StopAlertClick(final ActivitySettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        if ((this.settings.directionBeep >= 1) && (this.settings.directionBeep <= 10)) {
            // pit, pit, ..., pit
            this.settings.startPolling(this.settings.directionBeep, 4, 100, 2500);
        } else if (this.settings.directionBeep == 11) {
            // fala mensagem
            this.settings.directionMessage = this.settings.directionAlertMessageField.getText().toString();
            // The text is read from the field, so an unsaved edit is heard and also replaces
            // directionMessage before any save.
            SpeechManager.speak(this.settings.directionMessage);
        }
    }
}
