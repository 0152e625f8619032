/*
 * Renderer holding the current StreamFormat, an optional decoder and a queue of pending messages.
 * It hands lifecycle work to QueueCleanupTask variants on executor: 2 on start, 1 on stop and 0 on
 * release.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;

public final class MessageRenderer extends AbstractRenderer {

    public StreamFormat format;
    public Releasable decoder;
    public int reportedErrorCount;
    public final LinkedBlockingQueue pendingMessages = new LinkedBlockingQueue<>();

    public MessageRenderer(MessageOutput formats, RendererConfig config) {
        super(config);
    }

    /**
     * Clears the queue and error count before releasing the decoder. A TaskException from release
     * is rethrown as ProviderException, which leaves decoder set and skips super.onDisable.
     */
    @Override
    public final void onDisable() throws ProviderException {
        this.pendingMessages.clear();
        this.reportedErrorCount = 0;
        Releasable releasable = this.decoder;
        if (releasable != null) {
            try {
                releasable.release();
            } catch (TaskException e) {
                throw ProviderException.wrap(e, PlaybackSession.TIME_UNSET);
            }
            this.decoder = null;
        }
        super.onDisable();
    }

    @Override
    public final void onStarted() {
        QueueCleanupTask task = new QueueCleanupTask(this, (byte) 2);
        executor.execute(task, true);
    }

    /**
     * A new format restarts the reported error count.
     */
    @Override
    public final void onFormatChanged(StreamFormat newFormat) {
        this.reportedErrorCount = 0;
        this.format = newFormat;
    }

    @Override
    public final void onStopped() {
        QueueCleanupTask task = new QueueCleanupTask(this, (byte) 1);
        executor.execute(task, true);
    }

    @Override
    public final void onReleased() {
        QueueCleanupTask task = new QueueCleanupTask(this, (byte) 0);
        executor.execute(task, true);
    }
}
