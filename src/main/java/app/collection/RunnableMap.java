/*
 * Backed by a HashMap keyed by the task's equals and hashCode. Putting the same task again
 * replaces its wrapper, and remove returns null for a task never put or already removed.
 */
package app.collection;

import java.util.HashMap;

/**
 * Maps each task given to a repeating handler to the wrapper that the handler posts, so the
 * wrapper can be found again from the task.
 */
public class RunnableMap {
    private final HashMap<Runnable, Runnable> wrappers = new HashMap<>();

    public void put(Runnable task, Runnable wrapper) {
        wrappers.put(task, wrapper);
    }

    public Runnable remove(Runnable task) {
        return wrappers.remove(task);
    }
}
