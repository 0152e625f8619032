/*
 * Stand-in for media3's DefaultHlsPlaylistTracker (not served by any registry here): the
 * data-source factory a, load error policy b and playlist parser factory c it loads playlists with.
 */
package unnamed;

public final class la {
    public final d3 a;
    public final ua b;
    public final gi c;

    public la(d3 dataSourceFactory, ua loadErrorPolicy, gi parserFactory) {
        this.a = dataSourceFactory;
        this.b = loadErrorPolicy;
        this.c = parserFactory;
    }
}
