/*
 * Stand-in for media3's Assertions (not served by any registry here).
 */
package unnamed;

public final class Checks {
    public static <T> T checkNotNull(T reference, String message) {
        if (reference == null) throw new NullPointerException(message);
        return reference;
    }

    /** For a state that cannot be. */
    public static void fail() {
        throw new IllegalStateException();
    }
}
