/*
 * Keeps ActivitySettings.batteryBeep and the visibility of batteryAlertMessageField in step with
 * the battery spinner. BatteryAlertClick later reads the same value, treating 0 as silent, 1 to 10
 * as a value for startPolling and 11 as the spoken message.
 */
package com.syrevel.gtraceobd;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener de seleção de um spinner da tela de ajustes.
 *
 * Guarda o índice escolhido e mostra o campo de mensagem apenas quando o
 * item 11 é selecionado.
 */
class BatteryBeepSelectListener implements AdapterView.OnItemSelectedListener {

    /**
     * The settings screen this listener writes into; BatteryAlertClick reads the same fields.
     */
    private final ActivitySettings activitySettings;

    /**
     * Cria o listener associado à {@link ActivitySettings}.
     */
    BatteryBeepSelectListener(ActivitySettings activitySettings) {
        this.activitySettings = activitySettings;
    }

    /**
     * Atualiza o índice selecionado e mostra o campo de mensagem quando o
     * item 11 é escolhido.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position is stored directly as the battery beep value, so the item order
        // defines what is saved.
        this.activitySettings.batteryBeep = position;
        // Position 11 is the only one that shows the custom message field. Any other position
        // hides it.
        if (this.activitySettings.batteryBeep == 11) {
            // Android also calls onItemSelected for the spinner's initial selection, so this
            // visibility is right from the first layout, not only after a user pick.
            this.activitySettings.batteryAlertMessageField.setVisibility(View.VISIBLE);
        } else {
            this.activitySettings.batteryAlertMessageField.setVisibility(View.GONE);
        }
        return;
    }

    /**
     * Nenhuma ação específica é necessária quando nada é selecionado.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        // We don't use this method
    }
}
