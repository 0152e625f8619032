/*
 * Stand-in for media3's DefaultHttpDataSource.Factory (not served by any registry here): request
 * properties e, user agent f (none of its own unless set), connect and read timeouts g and h in ms,
 * i whether redirects may change protocol (kept only: the sources follow what HttpURLConnection
 * follows). Makes a DefaultStreamSource with them.
 */
package unnamed;

public final class na implements SourceFactory {
    public final h0 e = new h0();
    public String f;
    public int g = 8000;
    public int h = 8000;
    public boolean i;

    @Override
    public StreamSource createDataSource() {
        return new DefaultStreamSource(f, g, h, e.a());
    }
}
