/*
 * Single-method factory that builds a MediaProvider from context, options and key state.
 */
package unnamed;

import android.content.Context;

/** Creates a {@link MediaProvider} instance. */

public interface ProviderFactory {
    MediaProvider create(Context context, ProviderOptions options, KeyState keyState) throws ProviderException;
}
