/*
 * Stand-in for Guava's RegularImmutableList as media3 bundles it (not served by any registry here):
 * a StreamState; i is the empty one. As a timeline of periods: p() is empty, b(uid) the index of a
 * period, o() the period count.
 */
package unnamed;

public final class ru extends StreamState {
    public static final ru i = new ru(new Object[0]);

    public ru(Object[] items) {
        super(items);
    }

    @Override
    public a listIterator(int index) {
        return new a(this, index);
    }

    public boolean p() {
        return isEmpty();
    }

    public int b(Object uid) {
        return indexOf(uid);
    }

    public int o() {
        return size();
    }
}
