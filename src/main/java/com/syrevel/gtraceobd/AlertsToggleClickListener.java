/*
 * Click handler for the alerts section of the settings screen. It keeps no state and decides each
 * click from the current visibility of the layout held by ActivitySettings, which must be set
 * before the first click.
 */
package com.syrevel.gtraceobd;

import android.view.View;

/**
 * Mostra ou oculta a seção de alertas.
 *
 * Delega a alteração de exibição ao layout associado.
 */
class AlertsToggleClickListener implements View.OnClickListener {

    /**
     * Only its alertsContentLayout field is read, on each click.
     */
    private final ActivitySettings activitySettings;

    AlertsToggleClickListener(ActivitySettings activitySettings) {
        this.activitySettings = activitySettings;
    }

    /**
     * Alterna o layout de alertas conforme o estado atual.
     */
    @Override
    public void onClick(View v) {
        // isShown is false when any ancestor is hidden. In that case the layout is set VISIBLE
        // even if it already was.
        if(this.activitySettings.alertsContentLayout.isShown()) {
            this.activitySettings.alertsContentLayout.setVisibility(View.GONE);
        } else {
            this.activitySettings.alertsContentLayout.setVisibility(View.VISIBLE);
        }
    }

}
