/*
 * Stand-in for media3's HlsMediaSource.Factory (not served by any registry here): a the HLS
 * data-source factory (over the given one), b the extractor factory (none until set), c and d what
 * the extractor factory is given, e the playlist parser factory, f the playlist tracker factory,
 * g and h the DRM parts, i the load error policy, j chunkless preparation, k session keys, l the
 * elapsed real time offset (unset).
 */
package androidx.media3.exoplayer.hls;

import unnamed.SourceFactory;
import unnamed.d3;
import unnamed.ea;
import unnamed.gi;
import unnamed.ha;
import unnamed.u9;
import unnamed.ua;

public final class HlsMediaSource$Factory {
    public final d3 a;
    public ha b;
    public boolean c = true;
    public int d;
    public gi e = new gi();
    public ea f = new ea((byte) 7);
    public u9 g = u9.g;
    public u9 h = u9.g;
    public ua i = new ua(-1);
    public boolean j;
    public boolean k;
    public long l = -9223372036854775807L;

    public HlsMediaSource$Factory(SourceFactory dataSourceFactory) {
        this.a = new d3(dataSourceFactory);
    }
}
