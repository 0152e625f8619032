/*
 * Stand-in for media3's ids with a uid (PlayerId, MediaPeriodId) (not served by any registry here):
 * the uid; UNSET is the default id, whose uid is the empty name.
 */
package unnamed;

public final class PlayerId {
    public static final PlayerId UNSET = new PlayerId("");

    public final Object uid;

    public PlayerId(Object uid) {
        this.uid = uid;
    }
}
