/*
 * Stand-in for media3's VideoFrameProcessingTaskExecutor.Task (not served by any registry here): a
 * task that may fail with a TaskException.
 */
package unnamed;

public interface ThrowingRunnable {
    void run() throws TaskException;
}
