/*
 * Click listener that calls the dashboard's openMode12Infos on every click, whatever view was
 * clicked.
 */
package com.syrevel.gtraceobd;

import android.view.View;

class DashboardCommandClick implements View.OnClickListener {
    final ActivityOBDDashboard dashboard;

    DashboardCommandClick(final ActivityOBDDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        this.dashboard.openMode12Infos();
    }
}
