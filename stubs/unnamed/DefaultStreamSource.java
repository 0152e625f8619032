/*
 * Stand-in for media3's DefaultHttpDataSource (not served by any registry here): reads a resource
 * over HTTP with HttpURLConnection, sending the factory's and the spec's headers, the user agent
 * and a Range header for the spec's position and length. An HTTP error status raises
 * HttpStatusException; other I/O failures come as StreamSourceException with the failure as cause.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads one HTTP resource per open() call: open() connects, skips to the spec's position when a
 * 200 reply ignored the range, and sets bytesLeft from the spec length or the reply length; read()
 * counts bytes down from it; close() drops the connection.
 */
public class DefaultStreamSource implements StreamSource {
    public final String userAgent;
    public final int connectTimeoutMs;
    public final int readTimeoutMs;
    public final Map<String, String> requestProperties;

    public HttpURLConnection connection;
    public InputStream input;
    public ReadSpec spec;
    public long bytesLeft;

    public DefaultStreamSource(String userAgent, int connectTimeoutMs, int readTimeoutMs, Map requestProperties) {
        this.userAgent = userAgent;
        this.connectTimeoutMs = connectTimeoutMs;
        this.readTimeoutMs = readTimeoutMs;
        this.requestProperties = new HashMap<>(requestProperties);
    }

    @Override
    public long open(ReadSpec spec) throws IOException {
        this.spec = spec;
        try {
            connection = (HttpURLConnection) new URL(spec.uri.toString()).openConnection();
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            for (Map.Entry<String, String> header : requestProperties.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (spec.httpRequestHeaders != null) {
                for (Map.Entry<String, String> header : spec.httpRequestHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (userAgent != null) connection.setRequestProperty("User-Agent", userAgent);
            if (spec.position != 0 || spec.length != -1) {
                connection.setRequestProperty("Range", "bytes=" + spec.position + "-"
                        + (spec.length == -1 ? "" : String.valueOf(spec.position + spec.length - 1)));
            }
            int status = connection.getResponseCode();
            if (status >= 400) {
                connection.disconnect();
                throw new HttpStatusException(status);
            }
            input = connection.getInputStream();
            long contentLength = connection.getContentLengthLong();
            // A server that ignores the Range header sends the whole resource: skip to the position.
            if (status == 200 && spec.position > 0) {
                input.skipNBytes(spec.position);
                if (contentLength != -1) contentLength -= spec.position;
            }
            bytesLeft = spec.length != -1 ? spec.length : contentLength;
        } catch (StreamSourceException e) {
            throw e;
        } catch (IOException e) {
            throw new StreamSourceException("Unable to connect to " + spec.uri, e);
        }
        return bytesLeft;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) return 0;
        if (bytesLeft == 0) return -1;
        int wanted = bytesLeft == -1 ? length : (int) Math.min(length, bytesLeft);
        int read;
        try {
            read = input.read(buffer, offset, wanted);
        } catch (IOException e) {
            throw new StreamSourceException("Read failed on " + spec.uri, e);
        }
        if (read > 0 && bytesLeft != -1) bytesLeft -= read;
        return read;
    }

    @Override
    public Map getResponseHeaders() {
        return connection == null ? new HashMap<>() : connection.getHeaderFields();
    }

    @Override
    public Uri getUri() {
        return spec == null ? null : spec.uri;
    }

    @Override
    public void close() throws StreamSourceException {
        HttpURLConnection open = connection;
        if (open == null) return;
        connection = null;
        try {
            if (input != null) input.close();
        } catch (IOException e) {
            throw new StreamSourceException("Close failed", e);
        } finally {
            input = null;
            open.disconnect();
        }
    }

    /**
     * The observer is dropped, unlike in media3's DefaultHttpDataSource, which keeps each added
     * listener and tells it when a transfer starts, how many bytes arrive and when it ends.
     */
    @Override
    public void addTransferListener(TransferObserver observer) {
        // nothing here watches transfers
    }
}
