/*
 * Stand-in for media3's DefaultLoadErrorHandlingPolicy (not served by any registry here): the retry
 * count for loads, -1 for the default.
 */
package unnamed;

public class LoadErrorHandlingPolicy {
    public final int minimumLoadableRetryCount;

    public LoadErrorHandlingPolicy(int minimumLoadableRetryCount) {
        this.minimumLoadableRetryCount = minimumLoadableRetryCount;
    }
}
