/*
 * Handler bound to the looper of the thread that constructs it. schedule wraps a task in a
 * DelayedRunnable, records the wrapper in the map under the original task, and runs it at once;
 * every later run is posted again after the delay.
 */
package app.bluetooth;

import android.os.Handler;

import app.collection.RunnableMap;

import com.syrevel.gtraceobd.ActivityOBDMode12Infos;

public class Mode12InfosHandler extends Handler {
    final ActivityOBDMode12Infos infos;
    private RunnableMap runnables;

    public Mode12InfosHandler(ActivityOBDMode12Infos infos) {
        super();
        runnables = new RunnableMap();
        this.infos = infos;
    }

    public void schedule(Runnable task, long delayMillis) {
        Runnable r = new DelayedRunnable(this, task, delayMillis);
        this.runnables.put(task, r);
        // The first run happens synchronously on the caller's thread, not through the handler.
        r.run();
    }
}
