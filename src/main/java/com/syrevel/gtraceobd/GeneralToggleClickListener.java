/*
 * Click handler for the general section of the settings screen. It holds no state and decides each
 * click from the current visibility of ActivitySettings.generalContentLayout, which must exist
 * before the first click.
 */
package com.syrevel.gtraceobd;

import android.view.View;

/**
 * Expande/contrai o bloco de configurações gerais.
 *
 * A ação manipula apenas a visibilidade do layout.
 */
class GeneralToggleClickListener implements View.OnClickListener {

    /**
     * Only generalContentLayout is read from it, on each click.
     */
    private final ActivitySettings activitySettings;

    GeneralToggleClickListener(ActivitySettings activitySettings) {
        this.activitySettings = activitySettings;
    }

    /**
     * Alterna a visibilidade da área de configurações gerais.
     */
    @Override
    public void onClick(View v) {
        // isShown is false when any ancestor is hidden. In that case the area is set VISIBLE even
        // if it already was.
        if(this.activitySettings.generalContentLayout.isShown()) {
            this.activitySettings.generalContentLayout.setVisibility(View.GONE);
        } else {
            this.activitySettings.generalContentLayout.setVisibility(View.VISIBLE);
        }
    }

}
