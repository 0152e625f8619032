/*
 * Stand-in for media3's DefaultHttpDataSource.Factory (not served by any registry here): makes
 * DefaultStreamSources with no user agent of its own, 8 s connect and read timeouts and no extra
 * headers.
 */
package unnamed;

import java.util.HashMap;

public final class DefaultStreamFactory implements SourceFactory {
    @Override
    public StreamSource createDataSource() {
        return new DefaultStreamSource(null, 8000, 8000, new HashMap<>());
    }
}
