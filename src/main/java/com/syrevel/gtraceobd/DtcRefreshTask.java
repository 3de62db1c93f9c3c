package com.syrevel.gtraceobd;

/**
 * Tarefa de atualização das listas de DTC.
 *
 * Agendada pelo botão de consultar códigos.
 */
class DtcRefreshTask implements Runnable {

    private final DtcRequestClickListener parentListener;

    DtcRefreshTask(DtcRequestClickListener parentListener) {
        this.parentListener = parentListener;
    }

    /**
     * Solicita ao Activity que preencha os rótulos de DTC.
     */
    @Override
    public void run() {
        // Runs on the activity handler's thread after the click listener's delay, using
        // ActivityOBDDTCs static state.
        ActivityOBDDTCs.refreshLists();
    }

}
