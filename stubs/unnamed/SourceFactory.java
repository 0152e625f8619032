/*
 * Stand-in for media3's DataSource.Factory (not served by any registry here).
 */
package unnamed;

public interface SourceFactory {
    StreamSource createDataSource();
}
