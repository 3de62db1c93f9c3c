/*
 * Binder carrying the MyService instance given at construction, which getService returns
 * unchanged.
 */
package app.bluetooth;

import android.os.Binder;

import com.syrevel.gtraceobd.MyService;

public class ServiceBinder extends Binder {
    final MyService service;

    public ServiceBinder(MyService aService) {
        super();
        service = aService;
    }

    public MyService getService() {
        return service;
    }
}
