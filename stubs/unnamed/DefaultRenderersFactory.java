/*
 * Stand-in for media3's DefaultRenderersFactory (not served by any registry here): the context,
 * the codec adapter factory, and whether decoder fallback is on. The stand-in builds no renderers.
 */
package unnamed;

import android.content.Context;

public final class DefaultRenderersFactory {
    public boolean enableDecoderFallback;
    public Context context;
    public DefaultMediaCodecAdapterFactory codecAdapterFactory;
}
