package com.syrevel.gtraceobd;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.bluetooth.ServiceBinder;

/**
 * Conector utilizado para bindar o serviço principal ao dashboard.
 *
 * Armazena uma referência ao binder e ao objeto de serviço recebidos e atualiza
 * flags de conexão, permitindo que a UI saiba se o serviço está vivo.
 */
class DashboardServiceConnection implements ServiceConnection {

    private final ActivityOBDDashboard dashboard;

    DashboardServiceConnection(ActivityOBDDashboard dashboard) {
        this.dashboard = dashboard;
    }

    /**
     * Marca o Activity como conectado e guarda os ponteiros do serviço.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.dashboard.isBound = true;
        // The cast holds because MyService returns a ServiceBinder from onBind, in the same
        // process.
        this.dashboard.serviceBinder = (ServiceBinder) service;
        this.dashboard.service = this.dashboard.serviceBinder.getService();
    }

    /**
     * Zera as referências quando o serviço foi desligado.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The system calls this when the service dies unexpectedly, not on a normal unbind.
        // serviceBinder is left unchanged.
        this.dashboard.isBound = false;
        this.dashboard.service = null;
    }

}
