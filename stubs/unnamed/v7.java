/*
 * Stand-in for media3's Tracks (not served by any registry here): a Holder whose groups are also a.
 */
package unnamed;

public final class v7 extends Holder {
    public final ru a;

    public v7(ru groups) {
        super(groups);
        this.a = groups;
    }
}
