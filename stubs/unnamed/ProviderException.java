/*
 * Stand-in for media3's VideoFrameProcessingException (not served by any registry here): a media
 * provider or renderer failed; timeUs is the media time it failed at, or -9223372036854775807
 * (unset).
 */
package unnamed;

public class ProviderException extends Exception {
    public final long timeUs;

    public ProviderException(Throwable cause, long timeUs) {
        super(cause);
        this.timeUs = timeUs;
    }

    /** The exception itself when it is a ProviderException already, else one wrapping it. */
    public static ProviderException wrap(Exception e, long timeUs) {
        if (e instanceof ProviderException) return (ProviderException) e;
        return new ProviderException(e, timeUs);
    }
}
