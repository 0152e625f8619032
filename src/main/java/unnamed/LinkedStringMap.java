/*
 * Insertion-ordered String map that drops its eldest entry past 200, so the audio track names
 * recorded from every master playlist cannot grow without end.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LinkedStringMap extends LinkedHashMap<String, String> {
    @Override
    public final boolean removeEldestEntry(Map.Entry<String, String> eldest) {
        return size() > 200;
    }
}
