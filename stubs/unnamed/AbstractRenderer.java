/*
 * Stand-in for media3's BaseRenderer (not served by any registry here): enable, start, stop,
 * disable and release move a renderer between state 0 (disabled), 1 (enabled) and 2 (started) and
 * call the matching hook, which does nothing unless a renderer overrides it. executor runs the
 * renderer's tasks.
 */
package unnamed;

public abstract class AbstractRenderer {
    public final RendererConfig config;
    public final TaskRunner executor = new TaskRunner();
    public int state;

    public AbstractRenderer(RendererConfig config) {
        this.config = config;
    }

    /** Enables the renderer for a stream of the given format. */
    public final void enable(StreamFormat format) {
        state = 1;
        onFormatChanged(format);
    }

    public final void start() {
        state = 2;
        onStarted();
    }

    public final void stop() {
        state = 1;
        onStopped();
    }

    public final void disable() throws ProviderException {
        state = 0;
        onDisable();
    }

    /** Releases the renderer; the tasks already given to executor still run. */
    public final void release() {
        onReleased();
        executor.service.shutdown();
    }

    public void onFormatChanged(StreamFormat format) {
    }

    public void onStarted() {
    }

    public void onStopped() {
    }

    public void onDisable() throws ProviderException {
    }

    public void onReleased() {
    }
}
