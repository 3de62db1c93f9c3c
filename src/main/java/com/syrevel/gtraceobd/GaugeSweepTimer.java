package com.syrevel.gtraceobd;

import android.os.CountDownTimer;

/**
 * Timer que simula a varredura dos ponteiros do marcador.
 */
class GaugeSweepTimer extends CountDownTimer {

    private final ActivityOBDDashboard dashboard;
    private boolean down = false;
    private float speed = 0f;
    private float rpm = 0f;

    /**
     * Liga o timer ao Activity do dashboard recebido.
     */
    GaugeSweepTimer(ActivityOBDDashboard dashboard, long millisInFuture, long interval) {
        super(millisInFuture, interval);
        this.dashboard = dashboard;
    }

    /**
     * Restaura os marcadores e agenda o refresco normal do painel.
     */
    @Override
    public void onFinish() {
        // The sweep ends with the gauges reset and the normal 150 ms refresh started.
        this.dashboard.resetInfoBoxes();
        this.dashboard.refreshInfoBoxes();
        this.dashboard.refreshTimer.startRepeating(this.dashboard.refreshRunnable, 150);
    }

    /**
     * Atualiza os valores virtuais e redesenha as agulhas a cada intervalo.
     */
    @Override
    public void onTick(long millisecondsFuture) {
        // Each tick adds 10 to speed until it hits 210, and 380 to rpm while rpm is below 8000. On
        // tick 22 the sweep turns down with rpm at 8360, and both fall back by the same steps.
        if(!this.down) {
            if(this.speed < 210) this.speed += 10;
            else this.down = true;
            if(this.rpm < 8000) this.rpm += 380;
        } else {
            if(this.speed > 0) this.speed -= 10;
            else this.down = false;
            if(this.rpm > 0) this.rpm -= 380;
        }

        this.dashboard.dmdSpeedRPM.setReadings(this.speed, 0, this.rpm, 0);
    }

}
