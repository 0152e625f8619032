/*
 * Stand-in for media3's DefaultHttpDataSource.Factory (not served by any registry here): request
 * properties, user agent (none of its own unless set), connect and read timeouts in ms, and
 * whether redirects may change protocol (kept only: the sources follow what HttpURLConnection
 * follows). Makes a DefaultStreamSource with them.
 */
package unnamed;

public final class DefaultHttpDataSourceFactory implements SourceFactory {
    public final RequestProperties requestProperties = new RequestProperties();
    public String userAgent;
    public int connectTimeoutMs = 8000;
    public int readTimeoutMs = 8000;
    public boolean allowCrossProtocolRedirects;

    @Override
    public StreamSource createDataSource() {
        return new DefaultStreamSource(userAgent, connectTimeoutMs, readTimeoutMs, requestProperties.getSnapshot());
    }
}
