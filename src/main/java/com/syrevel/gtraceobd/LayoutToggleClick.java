package com.syrevel.gtraceobd;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Flips the given layout between VISIBLE and GONE. An INVISIBLE layout becomes VISIBLE.
 */
class LayoutToggleClick implements View.OnClickListener {
    final ActivityOBDDashboard dashboard;
    final LinearLayout layout;

    LayoutToggleClick(final ActivityOBDDashboard _maper, LinearLayout _tmp) {
        this.dashboard = _maper;
        this.layout    = _tmp;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
