/*
 * Previews the alert picked by rpmBeep when clicked. Values 1 to 10 start polling with 2 as the
 * second argument, 11 speaks the RPM alert message field, and any other value does nothing.
 */
package com.syrevel.gtraceobd;

import android.view.View;

import app.bluetooth.SpeechManager;

class RpmAlertClick implements View.OnClickListener {
    final ActivitySettings settings;

    RpmAlertClick(final ActivitySettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        if ((this.settings.rpmBeep >= 1) && (this.settings.rpmBeep <= 10)) {
            // pit, pit, ..., pit
            this.settings.startPolling(this.settings.rpmBeep, 2, 100, 2500);
        } else if (this.settings.rpmBeep == 11) {
            // fala mensagem
            this.settings.rpmMessage = this.settings.rpmAlertMessageField.getText().toString();
            // The text is read from the field, so an unsaved edit is heard and also replaces
            // rpmMessage before any save.
            SpeechManager.speak(this.settings.rpmMessage);
        }
    }
}
