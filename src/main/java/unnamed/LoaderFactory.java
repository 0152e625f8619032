/*
 * Makes the SourceRequest for a stream that the Loader found. Kind 1, the only one the app uses:
 * the stream as it is, its type told from its address, without mirrors.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

public final class LoaderFactory {
    public final byte kind;

    public LoaderFactory(byte kind) {
        this.kind = kind;
    }

    public SourceRequest create(String name, String url, Map<String, String> headers, int preferredLanguage) {
        return new SourceRequest(name, url, SourceTypes.typeOf(url), headers, preferredLanguage, new ArrayList<String>());
    }
}
