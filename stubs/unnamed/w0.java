/*
 * Stand-in for media3's DefaultRenderersFactory (not served by any registry here): f the context,
 * g the codec adapter factory, e whether decoder fallback is on. The stand-in builds no renderers.
 */
package unnamed;

import android.content.Context;

public final class w0 {
    public boolean e;
    public Context f;
    public w4 g;
}
