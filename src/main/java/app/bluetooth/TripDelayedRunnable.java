/*
 * Repeating wrapper for TripHandler: each run executes the task and then reposts itself after
 * delayMillis.
 */
package app.bluetooth;

class TripDelayedRunnable implements Runnable {
    final TripHandler handler;
    final Runnable task;
    final long delayMillis;

    TripDelayedRunnable(TripHandler handler, Runnable task, long delayMillis) {
        this.handler = handler;
        this.task = task;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        // An exception from the task skips the repost and ends the repetition.
        this.task.run();
        this.handler.postDelayed(this, this.delayMillis);
    }
}
