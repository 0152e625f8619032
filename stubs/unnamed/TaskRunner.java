/*
 * Stand-in for media3's VideoFrameProcessingTaskExecutor (not served by any registry here): runs a
 * renderer's tasks one after another on its own thread, or at once on the caller's thread, and
 * keeps the last failure of a task in error.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskRunner {
    public final ExecutorService service = Executors.newSingleThreadExecutor();
    public volatile Exception error;

    public void execute(ThrowingRunnable task, boolean inBackground) {
        if (inBackground) {
            service.execute(() -> run(task));
        } else {
            run(task);
        }
    }

    public void run(ThrowingRunnable task) {
        try {
            task.run();
        } catch (TaskException | RuntimeException e) {
            error = e;
        }
    }
}
