package app.bluetooth;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Semaphore;

// Worker thread running its own Looper; tasks are posted through workerHandler.
public class LooperThread extends Thread {
    /**
     * Starts at zero and is released once, after workerHandler exists. Acquiring it waits until
     * postTask can succeed.
     */
    public Semaphore ready = new Semaphore(0);
    public Handler callbackHandler = null;
    public Handler workerHandler = null;

    public boolean postTask(Runnable task) {
        Handler handler = this.workerHandler;
        // Returns false before the thread has set up its looper, or when task is null.
        if (handler != null && task != null) {
            handler.post(task);
            return true;
        }
        return false;
    }

    // The worker's own looper; null until run has set it up.
    public Looper getLooper() {
        Handler handler = this.workerHandler;
        return handler != null ? handler.getLooper() : null;
    }

    @Override
    public void run() {
        // This check clears the interrupt flag. An interrupt before start ends the thread with no
        // looper, and ready is never released.
        if (Thread.interrupted()) {
            return;
        }
        Looper.prepare();
        this.workerHandler = new Handler(Looper.myLooper());
        ready.release();
        // Blocks, processing posted tasks, until the looper is quit.
        Looper.loop();
    }
}
