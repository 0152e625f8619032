/*
 * Stand-in for Guava's ImmutableList as media3 bundles it (not served by any registry here): i()
 * starts a list builder.
 */
package unnamed;

public final class wj {
    public static uj i() {
        return new uj();
    }
}
