/*
 * Runs a task again and again at a fixed delay and stops it on request. startRepeating wraps the
 * task in a RepeatingRunnable that reposts itself. The wrapper is kept under the original task so
 * stopRepeating can cancel its pending post.
 */
package com.syrevel.gtraceobd;

import android.os.Handler;

import app.collection.RunnableMap;

class DelayedRunnableHandler extends Handler {
    final ActivityOBDDashboard dashboard;
    private RunnableMap runnables = new RunnableMap();

    DelayedRunnableHandler(final ActivityOBDDashboard dashboard) {
        this.dashboard = dashboard;
    }

    public void startRepeating(final Runnable task, final long delayMillis) {
        final Runnable repeatingTask = new RepeatingRunnable(this, task, delayMillis);
        this.runnables.put(task, repeatingTask);
        // The first run happens at once on the calling thread, not after the delay.
        repeatingTask.run();
    }

    public void stopRepeating(final Runnable task) {
        // The lookup uses the original task object, so callers must pass the same instance given
        // to startRepeating; an unknown task does nothing.
        final Runnable repeatingTask = this.runnables.remove(task);
        if (repeatingTask != null)
            this.removeCallbacks(repeatingTask);
    }
}
