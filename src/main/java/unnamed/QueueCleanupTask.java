/*
 * Performs one of three maintenance steps on a MessageRenderer, chosen by kind; the arrow-style
 * switch never falls through. Kind 0 flushes the format and calls Platform.init only when no
 * messages are pending, kind 1 counts a reported error, and any other kind releases the decoder
 * and empties the pending queue.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;

public final class QueueCleanupTask implements ThrowingRunnable {
    public final MessageRenderer queue;
    public final byte kind;

    public QueueCleanupTask(MessageRenderer renderer, byte kind) {
        this.kind = kind;
        this.queue = renderer;
    }


    @Override
    public final void run() throws TaskException {
        byte b = this.kind;


        MessageRenderer targetQueue = this.queue;
        switch (b) {

            case 0 -> {
                LinkedBlockingQueue pendingQueue = targetQueue.pendingMessages;
                if (pendingQueue.isEmpty()) {
                    Flusher queueFormat = targetQueue.format;
                    queueFormat.flush();
                    Platform.init();
                }
            }

            case 1 -> {
                // The count is raised before the queue is checked, so it grows even when nothing
                // is thrown.
                int reportedErrorCount = targetQueue.reportedErrorCount + 1;
                targetQueue.reportedErrorCount = reportedErrorCount;

                LinkedBlockingQueue pendingQueue = targetQueue.pendingMessages;
                if (!pendingQueue.isEmpty() && reportedErrorCount != 0) {
                    // A pending element here is never of a type this task can handle.
                    pendingQueue.element();
                    throw new ClassCastException();
                }
            }
            default -> {
                // A null decoder is skipped, but the pending queue is still cleared afterwards.
                Releasable decoder = targetQueue.decoder;
                if (decoder != null) {
                    decoder.release();
                }

                targetQueue.pendingMessages.clear();

            }
        }
    }

}
