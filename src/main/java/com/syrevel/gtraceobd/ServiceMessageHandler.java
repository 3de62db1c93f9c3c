package com.syrevel.gtraceobd;

import android.os.Handler;
import android.os.Message;

/**
 * Handler exclusivo do serviço em background.
 *
 * Responsável por interceptar mensagens vindas do gerenciador OBD e repassá-las
 * ao handler de UI apenas quando ele está definido.
 */
class ServiceMessageHandler extends Handler {

    /**
     * service.dh is read on every message, so a handler set later by onBind or onRebind is picked
     * up.
     */
    private final MyService service;

    ServiceMessageHandler(MyService service) {
        this.service = service;
    }

    /**
     * Encaminha mensagens para o dashboard usando identificadores conhecidos.
     */
    @Override
    public void handleMessage(Message msg) {
        int defaultIdentifier = 1003;
        // Only what values 1003, 1005 and 1007 are forwarded, with the same what and a String obj.
        // Any other value is dropped.
        switch (msg.what) {
            case 1003:
                // obj must be a String, or the cast throws.
                String toastLabel = (String) msg.obj;
                defaultIdentifier = 1003;
                // With no UI handler the message is discarded, not queued.
                if (this.service.dh == null) return;
                this.service.dh.obtainMessage(defaultIdentifier, toastLabel).sendToTarget();
                break;
            case 1005:
                String statusLabel = (String) msg.obj;
                defaultIdentifier = 1005;
                if (this.service.dh == null) return;
                this.service.dh.obtainMessage(defaultIdentifier, statusLabel).sendToTarget();
                break;
            case 1007:
                String rssiLabel = (String) msg.obj;
                defaultIdentifier = 1007;
                if (this.service.dh == null) return;
                this.service.dh.obtainMessage(defaultIdentifier, rssiLabel).sendToTarget();
                break;
        }
    }
}
