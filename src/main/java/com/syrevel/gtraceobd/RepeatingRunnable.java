/*
 * Runnable that runs a task and then posts itself back to its owner handler after delayMillis,
 * repeating until the owner removes it.
 */
package com.syrevel.gtraceobd;

class RepeatingRunnable implements Runnable {
    final DelayedRunnableHandler owner;
    final Runnable task;
    final long delayMillis;

    RepeatingRunnable(final DelayedRunnableHandler _owner, final Runnable _task, final long _delayMillis) {
        this.owner       = _owner;
        this.task        = _task;
        this.delayMillis = _delayMillis;
    }

    @Override
    public void run() {
        // The task runs before the repost, so an exception here stops the repeating.
        this.task.run();
        this.owner.postDelayed(this, this.delayMillis);
    }
}
