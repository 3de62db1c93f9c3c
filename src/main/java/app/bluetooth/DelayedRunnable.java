/*
 * Repeating wrapper: each run executes the task and then reposts itself on the handler after
 * delayMillis, so it repeats until it is removed from that handler.
 */
package app.bluetooth;

class DelayedRunnable implements Runnable {
    final Mode12InfosHandler handler;
    final Runnable task;
    final long delayMillis;

    DelayedRunnable(Mode12InfosHandler handler, Runnable task, long delayMillis) {
        this.handler = handler;
        this.task = task;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        // The task runs before the repost, so an exception from the task ends the repetition.
        this.task.run();
        this.handler.postDelayed(this, this.delayMillis);
    }
}
