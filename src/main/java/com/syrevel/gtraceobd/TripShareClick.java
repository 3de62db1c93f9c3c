/*
 * Sends the trip records' text through the system share chooser, or shows a Toast when there is no
 * text to send.
 */
package com.syrevel.gtraceobd;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

class TripShareClick implements View.OnClickListener {
    final ActivityTripRecords records;

    TripShareClick(final ActivityTripRecords records) {
        this.records = records;
    }

    @Override
    public void onClick(View v) {
        // TextUtils.isEmpty accepts null, so a null shareText and an empty one both lead to the
        // Toast.
        if (TextUtils.isEmpty(records.shareText) == false) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, records.shareText);
            try {
                // If no activity can take the chooser, ActivityNotFoundException is caught with no
                // message shown, so the click does nothing visible.
                this.records.startActivity(Intent.createChooser(sendIntent, "Como enviar este texto?"));
            } catch (ActivityNotFoundException ex) {
            }
        } else {
            Toast.makeText(this.records, "Sem registro de viagens!", Toast.LENGTH_SHORT).show();
        }
    }
}
