/*
 * Adapts an ExecutorService to the plain Executor interface by passing each task straight to it.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * An {@link Executor} that runs tasks on a wrapped {@link ExecutorService}.
 */
public final class ExecutorWrapper implements Executor {

    public final ExecutorCallback callback;
    public final ExecutorService delegate;

    public ExecutorWrapper(ExecutorService delegate, ExecutorCallback callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public void execute(Runnable queuedTransaction) {
        // Threading, queuing and rejection are whatever the delegate does; nothing wraps the task.
        delegate.execute(queuedTransaction);
    }
}
