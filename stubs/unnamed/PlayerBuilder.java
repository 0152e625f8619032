/*
 * Stand-in for media3's ExoPlayer.Builder (not served by any registry here): the context, the
 * renderers factory, and the suppliers of the track selector, load control and bandwidth meter;
 * buildCalled is set once the player is built.
 */
package unnamed;

import android.content.Context;

public final class PlayerBuilder {
    public final Context context;
    public final DefaultRenderersFactory renderersFactory;
    public ValueSupplier trackSelectorSupplier;
    public ValueSupplier loadControlSupplier;
    public ValueSupplier bandwidthMeterSupplier;
    public boolean buildCalled;

    public PlayerBuilder(Context context, DefaultRenderersFactory renderersFactory) {
        this.context = context;
        this.renderersFactory = renderersFactory;
    }
}
