/*
 * Stand-in for media3's VideoFrameProcessingTaskExecutor.ErrorListener (not served by any registry
 * here): told of failed tasks; no caller here tells it anything.
 */
package unnamed;

public interface ExecutorCallback {
}
