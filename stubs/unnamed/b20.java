/*
 * Stand-in for media3's DefaultLoadErrorHandlingPolicy made with a retry count (not served by any
 * registry here).
 */
package unnamed;

public final class b20 extends ua {
    public b20(int minimumLoadableRetryCount) {
        super(minimumLoadableRetryCount);
    }
}
