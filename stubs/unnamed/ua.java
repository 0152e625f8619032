/*
 * Stand-in for media3's DefaultLoadErrorHandlingPolicy (not served by any registry here): a is the
 * retry count for loads, -1 for the default.
 */
package unnamed;

public class ua {
    public final int a;

    public ua(int minimumLoadableRetryCount) {
        this.a = minimumLoadableRetryCount;
    }
}
