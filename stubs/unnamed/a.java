/*
 * Stand-in for the iterator of media3's bundled RegularImmutableList (not served by any registry
 * here): a GroupIterator over an ru.
 */
package unnamed;

public final class a extends GroupIterator {
    public a(ru list, int position) {
        super(list, position);
    }
}
