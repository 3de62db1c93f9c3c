/*
 * Runnable that asks the mode 12 info screen to refresh, skipping that run whenever its refreshing
 * flag is set.
 */
package com.syrevel.gtraceobd;

class Mode12PollTask implements Runnable {
    final ActivityOBDMode12Infos infos;

    Mode12PollTask(final ActivityOBDMode12Infos infos) {
        this.infos = infos;
    }

    @Override
    public void run() {
        // Atualiza itens de interface com informações repassadas
        if (this.infos.refreshing == false)
            this.infos.refresh();
    }
}
