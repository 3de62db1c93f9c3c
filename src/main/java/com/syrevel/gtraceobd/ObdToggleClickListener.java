/*
 * Click handler for the OBD section of the settings screen. It holds no state and decides each
 * click from the current visibility of ActivitySettings.obdContentLayout, which must be set before
 * the first click.
 */
package com.syrevel.gtraceobd;

import android.view.View;

/**
 * Listener do botão que expande/contrai o bloco de configurações OBD.
 *
 * Apenas altera a visibilidade do layout correspondente.
 */
class ObdToggleClickListener implements View.OnClickListener {

    /**
     * Only obdContentLayout is read from it, on each click.
     */
    private final ActivitySettings activitySettings;

    ObdToggleClickListener(ActivitySettings activitySettings) {
        this.activitySettings = activitySettings;
    }

    /**
     * Exibe ou oculta o bloco de configurações OBD.
     */
    @Override
    public void onClick(View v) {
        // isShown is false when any ancestor is hidden. In that case the layout is set VISIBLE
        // even if it already was.
        if(this.activitySettings.obdContentLayout.isShown()) {
            this.activitySettings.obdContentLayout.setVisibility(View.GONE);
        } else {
            this.activitySettings.obdContentLayout.setVisibility(View.VISIBLE);
        }
    }

}
