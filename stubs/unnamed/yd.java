/*
 * Stand-in for media3's ExoPlayer.Builder (not served by any registry here): the context a, the
 * renderers factory b, and the suppliers d (track selector), e (load control) and f (bandwidth
 * meter); m is set once the player is built.
 */
package unnamed;

import android.content.Context;

public final class yd {
    public final Context a;
    public final w0 b;
    public t1 d;
    public t1 e;
    public t1 f;
    public boolean m;

    public yd(Context context, w0 renderersFactory) {
        this.a = context;
        this.b = renderersFactory;
    }
}
