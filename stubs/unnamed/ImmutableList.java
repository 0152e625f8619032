/*
 * Stand-in for Guava's ImmutableList as media3 bundles it (not served by any registry here): builder()
 * starts a list builder.
 */
package unnamed;

public final class ImmutableList {
    public static ImmutableListBuilder builder() {
        return new ImmutableListBuilder();
    }
}
