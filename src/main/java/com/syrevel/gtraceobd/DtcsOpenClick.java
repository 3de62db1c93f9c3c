/*
 * Click listener that opens ActivityOBDDTCs from the dashboard.
 */
package com.syrevel.gtraceobd;

import android.content.Intent;
import android.view.View;

class DtcsOpenClick implements View.OnClickListener {
    final ActivityOBDDashboard dashboard;

    DtcsOpenClick(final ActivityOBDDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        Intent dtcs = new Intent(this.dashboard, ActivityOBDDTCs.class);
        // If ActivityOBDDTCs is already in the task, CLEAR_TOP closes the activities above it
        // instead of stacking a second copy.
        dtcs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.dashboard.startActivity(dtcs);
    }
}
