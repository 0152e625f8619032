/*
 * Stand-in for media3's HttpDataSource.InvalidResponseCodeException (not served by any registry
 * here): the server answered with an HTTP error status.
 */
package unnamed;

public final class HttpStatusException extends StreamSourceException {
    public final int statusCode;

    public HttpStatusException(int statusCode) {
        super("Response code: " + statusCode, null);
        this.statusCode = statusCode;
    }
}
