/*
 * Refreshes the dashboard's info boxes on every broadcast it receives, ignoring the intent's
 * action and extras. Whatever filter it is registered with decides which events cause a refresh.
 */
package com.syrevel.gtraceobd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receptor de broadcasts da tela: atualiza o painel a cada evento recebido.
 */
class DashboardReceiver extends BroadcastReceiver {
    final ActivityOBDDashboard dashboard;

    DashboardReceiver(final ActivityOBDDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.dashboard.refreshInfoBoxes();
    }
}
