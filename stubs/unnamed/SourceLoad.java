/*
 * Stand-in for one media3 load of a source (not served by any registry here): run first on a loader
 * thread, it reads the source and works out its tracks and duration (or keeps the failure), then
 * posts itself to the session's handler, where its second run hands the result to the session.
 * id tells a load of a later setSources, prepare or stop apart.
 */
package unnamed;

public final class SourceLoad implements Runnable {
    public final PlaybackSession session;
    public final MediaSourceItem source;
    public final int id;
    public boolean done;
    public Holder tracks;
    public long durationMs;
    public Exception error;

    public SourceLoad(PlaybackSession session, MediaSourceItem source, int id) {
        this.session = session;
        this.source = source;
        this.id = id;
    }

    @Override
    public void run() {
        if (done) {
            session.loaded(this);
            return;
        }
        try {
            String body = source.read();
            tracks = source.tracksOf(body);
            durationMs = source.durationOf(body);
        } catch (Exception e) {
            error = e;
        }
        done = true;
        session.handler.post(this);
    }
}
