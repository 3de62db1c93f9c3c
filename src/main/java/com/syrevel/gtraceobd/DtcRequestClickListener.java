package com.syrevel.gtraceobd;

import android.view.View;
import android.widget.Toast;

/**
 * Listener do botão para atualizar todas as listas de códigos.
 *
 * Valida se o monitoramento OBD está ativo e, em caso afirmativo, exibe os
 * placeholders e agenda a rotina de refresh.
 */
class DtcRequestClickListener implements View.OnClickListener {

    private final ActivityOBDDTCs parentActivity;

    DtcRequestClickListener(ActivityOBDDTCs parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * Dispara a atualização das listas após validar a conexão OBD.
     */
    @Override
    public void onClick(View v) {
        // Nothing is scheduled while monitoring is off.
        if(!AlertConfig.monitorEnabled) {
            Toast.makeText(this.parentActivity, "*ATENÇÃO* OBD não conectado!", Toast.LENGTH_SHORT).show();
        } else {
            // Placeholders show progress during the 4000 ms wait before the lists are rebuilt.
            ActivityOBDDTCs.currentLabel.setText("Consultando informações...");
            ActivityOBDDTCs.pendingLabel.setText("Consultando informações...");
            ActivityOBDDTCs.permanentLabel.setText("Consultando informações...");
            Toast.makeText(this.parentActivity, "Atualizando informações...", Toast.LENGTH_SHORT).show();
            final DtcRefreshTask dtcRefreshTask = new DtcRefreshTask(DtcRequestClickListener.this);
            // Each click posts its own task, so several clicks within 4 seconds queue several
            // refreshes.
            this.parentActivity.handler.postDelayed(dtcRefreshTask, 4000);
        }
    }

}
