/*
 * Stand-in for Guava's UnmodifiableListIterator as media3 bundles it (not served by any registry
 * here): walks a StreamState forwards.
 */
package unnamed;

import java.util.NoSuchElementException;

public class GroupIterator {
    public final StreamState list;
    public int position;

    public GroupIterator(StreamState list, int position) {
        this.list = list;
        this.position = position;
    }

    public boolean hasNext() {
        return position < list.size();
    }

    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(position++);
    }
}
