/*
 * Stand-in for Guava's ImmutableList.Builder as media3 bundles it (not served by any registry
 * here): add(item) adds in order, build() builds the list.
 */
package unnamed;

import java.util.ArrayList;

public final class ImmutableListBuilder {
    public final ArrayList<Object> items = new ArrayList<>();

    public ImmutableListBuilder add(Object item) {
        items.add(item);
        return this;
    }

    public StreamState build() {
        return new StreamState(items.toArray());
    }
}
