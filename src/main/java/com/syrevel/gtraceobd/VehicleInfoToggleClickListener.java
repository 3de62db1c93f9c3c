/*
 * Click handler for the vehicle information section of the settings screen. It holds no state and
 * decides each click from the current visibility of ActivitySettings.vehicleInfoContentLayout,
 * which must exist before the first click.
 */
package com.syrevel.gtraceobd;

import android.view.View;

/**
 * Listener que abre e fecha o painel de informações do veículo.
 *
 * Utiliza visibilidade do layout para não precisar recriar views.
 */
class VehicleInfoToggleClickListener implements View.OnClickListener {

    /**
     * Only vehicleInfoContentLayout is read from it, on each click, so the listener never goes
     * stale.
     */
    private final ActivitySettings activitySettings;

    VehicleInfoToggleClickListener(ActivitySettings activitySettings) {
        this.activitySettings = activitySettings;
    }

    /**
     * Inverte o estado do bloco de informações do veículo.
     */
    @Override
    public void onClick(View v) {
        // isShown is false when any ancestor is hidden. In that case the block is set VISIBLE even
        // if it already was.
        if(this.activitySettings.vehicleInfoContentLayout.isShown()) {
            this.activitySettings.vehicleInfoContentLayout.setVisibility(View.GONE);
        } else {
            this.activitySettings.vehicleInfoContentLayout.setVisibility(View.VISIBLE);
        }
    }

}
