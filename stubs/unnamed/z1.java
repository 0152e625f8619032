/*
 * Stand-in for media3's Assertions (not served by any registry here): y(state) and x(message,
 * state) throw IllegalStateException when state is false, g(argument) IllegalArgumentException.
 */
package unnamed;

public final class z1 {
    public static void y(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }

    public static void g(boolean argument) {
        if (!argument) {
            throw new IllegalArgumentException();
        }
    }

    public static void x(String message, boolean state) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }
}
