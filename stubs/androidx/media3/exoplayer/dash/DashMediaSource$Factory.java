/*
 * Stand-in for media3's DashMediaSource.Factory (not served by any registry here): a the manifest
 * data-source factory and b the chunk source factory, both over the given one; c and d the DRM
 * parts, e the load error policy, f the fallback target live offset (ms), g the minimum live start
 * position (us).
 */
package androidx.media3.exoplayer.dash;

import unnamed.SourceFactory;
import unnamed.h0;
import unnamed.p8;
import unnamed.u9;
import unnamed.ua;

public final class DashMediaSource$Factory {
    public final h0 a;
    public final p8 b;
    public u9 c = u9.g;
    public u9 d = u9.g;
    public ua e = new ua(-1);
    public long f = 30_000L;
    public long g = 5_000_000L;

    public DashMediaSource$Factory(SourceFactory dataSourceFactory) {
        this.a = new h0(dataSourceFactory);
        this.b = new p8(dataSourceFactory);
    }
}
