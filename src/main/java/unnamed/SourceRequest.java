/*
 * One stream to play: its name, address, type (see SourceTypes), request headers, the language the
 * user asked for and the mirror copies to fall back to.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class SourceRequest {
    public final String name;
    public final String url;
    public final int type;
    public final Map<String, String> headers;
    public final int preferredLanguage;
    public final List<String> mirrors;

    public SourceRequest(String name, String url, int type, Map headers, int preferredLanguage, List mirrors) {
        this.name = name;
        this.url = url;
        this.type = type;
        this.headers = headers;
        this.preferredLanguage = preferredLanguage;
        this.mirrors = mirrors;
    }
}
