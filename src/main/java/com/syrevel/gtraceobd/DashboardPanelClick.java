/*
 * Click listener that calls the dashboard's connectOBD on every click, whatever view was clicked.
 */
package com.syrevel.gtraceobd;

import android.view.View;

class DashboardPanelClick implements View.OnClickListener {
    final ActivityOBDDashboard dashboard;

    DashboardPanelClick(final ActivityOBDDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        this.dashboard.connectOBD();
    }
}
