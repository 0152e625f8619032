/*
 * Stand-in for media3's Assertions (not served by any registry here): checkState(state) and
 * checkState(message, state) throw IllegalStateException when state is false,
 * checkArgument(argument) IllegalArgumentException.
 */
package unnamed;

public final class Assertions {
    public static void checkState(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }

    public static void checkArgument(boolean argument) {
        if (!argument) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(String message, boolean state) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }
}
