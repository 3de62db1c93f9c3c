package com.syrevel.gtraceobd;

import android.view.View;
import android.widget.Toast;

/**
 * Listener do botão "Enviar comando" dentro da tela de falhas.
 *
 * Marca o comando para envio quando o OBD está conectado.
 */
class CommandSendClickListener implements View.OnClickListener {

    private final ActivityOBDDTCs parentActivity;

    CommandSendClickListener(ActivityOBDDTCs parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * Marca o envio do comando para execução futura ou orienta o usuário a
     * conectar o OBD.
     */
    @Override
    public void onClick(View v) {
        // While monitoring is off, no flag is set.
        if(!AlertConfig.monitorEnabled) {
            Toast.makeText(this.parentActivity, "*ATENÇÃO* OBD não conectado!", Toast.LENGTH_SHORT).show();
        } else {
            // This only sets the flag. Nothing is sent from this listener.
            AlertConfig.clearCodesRequested = true;
            Toast.makeText(this.parentActivity, "Comando programado para envio...", Toast.LENGTH_SHORT).show();
        }
    }

}
