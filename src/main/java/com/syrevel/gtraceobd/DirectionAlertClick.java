/*
 * Previews the alert picked by stoppedBeep when clicked. Values 1 to 10 start polling with 3 as
 * the second argument, 11 speaks the stopped alert message field, and any other value does
 * nothing.
 */
package com.syrevel.gtraceobd;

import android.view.View;

import app.bluetooth.SpeechManager;

class DirectionAlertClick implements View.OnClickListener {
    final ActivitySettings settings;

    DirectionAlertClick(final ActivitySettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        if ((this.settings.stoppedBeep >= 1) && (this.settings.stoppedBeep <= 10)) {
            // pit, pit, ..., pit
            this.settings.startPolling(this.settings.stoppedBeep, 3, 100, 2500);
        } else if (this.settings.stoppedBeep == 11) {
            // fala mensagem
            this.settings.stoppedMessage = this.settings.stoppedAlertMessageField.getText().toString();
            // The text is read from the field, so an unsaved edit is heard and also replaces
            // stoppedMessage before any save.
            SpeechManager.speak(this.settings.stoppedMessage);
        }
    }
}
