/*
 * Stand-in for Guava's ImmutableList.Builder as media3 bundles it (not served by any registry
 * here): b(item) adds in order, f() builds the list.
 */
package unnamed;

import java.util.ArrayList;

public final class uj {
    public final ArrayList<Object> items = new ArrayList<>();

    public uj b(Object item) {
        items.add(item);
        return this;
    }

    public ru f() {
        return new ru(items.toArray());
    }
}
