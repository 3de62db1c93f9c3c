/*
 * Handler bound to the looper of the thread that constructs it. schedule wraps a task in a
 * TripDelayedRunnable, stores the wrapper in the map under the original task, and runs it once at
 * once, so later runs repeat every delayMillis.
 */
package app.bluetooth;

import android.os.Handler;

import app.collection.RunnableMap;

import com.syrevel.gtraceobd.ActivityTrip;

public class TripHandler extends Handler {
    final ActivityTrip trip;
    private RunnableMap runnables;

    public TripHandler(ActivityTrip trip) {
        super();
        runnables = new RunnableMap();
        this.trip = trip;
    }

    public void schedule(Runnable task, long delayMillis) {
        Runnable r = new TripDelayedRunnable(this, task, delayMillis);
        this.runnables.put(task, r);
        // The first run is synchronous on the calling thread, not posted.
        r.run();
    }
}
