/*
 * Stand-in for media3's DataSourceException (not served by any registry here).
 */
package unnamed;

import java.io.IOException;

public class StreamSourceException extends IOException {
    public StreamSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
