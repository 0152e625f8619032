/*
 * Stand-in for media3's LoadEventInfo (not served by any registry here): named values that go with
 * a channel's connection.
 */
package unnamed;

import java.util.Map;

public final class Attributes {
    public final Map<String, String> values;

    public Attributes(Map values) {
        this.values = values;
    }
}
