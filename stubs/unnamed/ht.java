/*
 * Stand-in for media3's ids with a uid (PlayerId, MediaPeriodId) (not served by any registry here):
 * a is the uid; c is the default id, whose uid is the empty name.
 */
package unnamed;

public final class ht {
    public static final ht c = new ht("");

    public final Object a;

    public ht(Object uid) {
        this.a = uid;
    }
}
