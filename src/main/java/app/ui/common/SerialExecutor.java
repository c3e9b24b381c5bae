package app.ui.common;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Runs the submitted tasks one after another on the wrapped executor (the merged copy of
 * AppCompatDelegate's serial executor). Each task is wrapped in a BackgroundTask of kind 0, which
 * calls scheduleNext when the task ends, even if it throws.
 */
public final class SerialExecutor implements Executor {
    public final Object lock = new Object();
    public final Queue<Runnable> tasks = new ArrayDeque<>();
    public final Executor executor;
    public Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public final void execute(Runnable runnable) {
        synchronized (lock) {
            tasks.add(new BackgroundTask(this, 0, runnable));
            if (active == null) {
                scheduleNext();
            }
        }
    }

    public final void scheduleNext() {
        synchronized (lock) {
            active = tasks.poll();
            if (active != null) {
                executor.execute(active);
            }
        }
    }
}
