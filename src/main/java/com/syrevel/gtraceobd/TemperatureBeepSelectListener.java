/*
 * Keeps ActivitySettings.temperatureBeep and the visibility of temperatureAlertMessageField in
 * step with the temperature spinner. TemperatureAlertClick reads the same value, treating 0 as
 * silent, 1 to 10 as a value for startPolling and 11 as the spoken message.
 */
package com.syrevel.gtraceobd;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener de seleção de um segundo spinner da tela de ajustes.
 *
 * Espelha o comportamento de {@link BatteryBeepSelectListener}, porém
 * controlando outro campo de mensagem.
 */
class TemperatureBeepSelectListener implements AdapterView.OnItemSelectedListener {

    /**
     * The settings screen this listener writes into; TemperatureAlertClick reads the same fields.
     */
    private final ActivitySettings activitySettings;

    /**
     * Vincula o listener à tela de ajustes.
     */
    TemperatureBeepSelectListener(ActivitySettings activitySettings) {
        this.activitySettings = activitySettings;
    }

    /**
     * Mantém o estado coerente entre o spinner e o campo de mensagem custom.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is stored directly as the temperature beep value, so the item order defines
        // what is saved.
        this.activitySettings.temperatureBeep = position;
        // Position 11 is the only one that shows the custom temperature message field. Every other
        // position hides it.
        if (this.activitySettings.temperatureBeep == 11) {
            // Android also calls onItemSelected for the initial selection, so this visibility is
            // already right when the screen first lays out.
            this.activitySettings.temperatureAlertMessageField.setVisibility(View.VISIBLE);
        } else {
            this.activitySettings.temperatureAlertMessageField.setVisibility(View.GONE);
        }
        return;
    }

    /**
     * Nenhum ajuste adicional necessário para este caso.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // We don't use this method
    }

}
