/*
 * Click listener that opens the dashboard's options menu on every click, whatever view was
 * clicked.
 */
package com.syrevel.gtraceobd;

import android.view.View;

class MenuOpenClick implements View.OnClickListener {
    final ActivityOBDDashboard dashboard;

    MenuOpenClick(final ActivityOBDDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onClick(View v) {
        this.dashboard.openOptionsMenu();
    }
}
