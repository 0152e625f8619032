/*
 * Stand-in for Guava's ImmutableList.of as media3 bundles it (not served by any registry here):
 * of(item) makes a one-item StreamState. CURRENT is the source of a session that has none.
 */
package unnamed;

public final class Registry {
    public static final MediaSource CURRENT = new MediaSourceItem(null, null);

    public static StreamState of(Object item) {
        return new StreamState(new Object[]{item});
    }
}
