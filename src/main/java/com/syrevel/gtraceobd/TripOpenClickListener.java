package com.syrevel.gtraceobd;

import android.content.Intent;
import android.view.View;

/**
 * Listener que abre a tela de viagens a partir do dashboard.
 */
class TripOpenClickListener implements View.OnClickListener {

    private final ActivityOBDDashboard dashboard;

    TripOpenClickListener(ActivityOBDDashboard dashboard) {
        this.dashboard = dashboard;
    }

    /**
     * Dispara um intent limpando a pilha para abrir {@link ActivityTrip}.
     */
    @Override
    public void onClick(View v) {
        Intent general = new Intent(this.dashboard, ActivityTrip.class);
        // If ActivityTrip is already in the task, the activities above it are closed instead of
        // another copy being stacked on top.
        general.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.dashboard.startActivity(general);
    }

}
