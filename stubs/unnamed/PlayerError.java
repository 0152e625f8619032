/*
 * Stand-in for media3's PlaybackException (not served by any registry here): an errorCode
 * (2001 connection failed, 2002 timeout, 2004 bad HTTP status, ...) and the failure as cause.
 */
package unnamed;

public final class PlayerError extends Exception {
    public final int errorCode;

    public PlayerError(int errorCode, Throwable cause) {
        super("Playback error " + errorCode, cause);
        this.errorCode = errorCode;
    }
}
