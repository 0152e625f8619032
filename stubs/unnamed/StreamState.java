/*
 * Stand-in for Guava's ImmutableList as media3 bundles it (not served by any registry here): a
 * fixed list of items; EMPTY has none. listIterator(i) walks it from i.
 */
package unnamed;

public class StreamState {
    public static final StreamState EMPTY = new StreamState(new Object[0]);

    public final Object[] items;

    public StreamState(Object[] items) {
        this.items = items;
    }

    public int size() {
        return items.length;
    }

    public boolean isEmpty() {
        return items.length == 0;
    }

    public Object get(int index) {
        return items[index];
    }

    public int indexOf(Object item) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public GroupIterator listIterator(int index) {
        return new GroupIterator(this, index);
    }
}
