/*
 * Stand-in for the "no value" marker media3's builder checks against (not served by any registry
 * here): a is null, so a meter compared with it must be present.
 */
package unnamed;

public final class z3 {
    public static final Object a = null;
}
