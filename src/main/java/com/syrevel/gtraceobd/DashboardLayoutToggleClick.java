/*
 * Click listener that shows or hides one layout each time it is clicked.
 */
package com.syrevel.gtraceobd;

import android.view.View;
import android.widget.LinearLayout;

class DashboardLayoutToggleClick implements View.OnClickListener {
    final ActivityOBDDashboard dashboard;
    final LinearLayout layout;

    DashboardLayoutToggleClick(final ActivityOBDDashboard dashboard, LinearLayout layout) {
        this.dashboard = dashboard;
        this.layout    = layout;
    }

    @Override
    public void onClick(View v) {
        // Any state other than VISIBLE, INVISIBLE included, becomes VISIBLE, so the first click on
        // an INVISIBLE layout shows it.
        layout.setVisibility(layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
