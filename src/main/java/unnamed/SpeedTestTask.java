/*
 * Measures one mirror copy: downloads its first bytes with the request's headers, at most 1 MiB
 * and for at most three seconds, and returns the rate in Mbit/s, counted from the moment the
 * request is made so a slow answer also ranks lower. An HTTP error status throws, which
 * MirrorSpeedTask ranks as -1.
 */
package unnamed;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

public final class SpeedTestTask implements Callable<Double> {
    public final String url;
    public final Map<String, String> headers;

    public SpeedTestTask(String url, Map headers) {
        this.url = url;
        this.headers = headers;
    }

    @Override
    public final Double call() throws Exception {
        int limit = 1 << 20;
        // Wall time: the test runs on a pool thread and measures the network, not the app's clock.
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            connection.setRequestProperty("Range", "bytes=0-" + (limit - 1));
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new HttpStatusException(status);
            }
            long total = 0;
            byte[] buffer = new byte[16384];
            try (InputStream input = connection.getInputStream()) {
                while (total < limit && System.nanoTime() - start < 3_000_000_000L) {
                    int read = input.read(buffer, 0, (int) Math.min(buffer.length, limit - total));
                    if (read == -1) {
                        break;
                    }
                    total += read;
                }
            }
            // At least one microsecond, so a tiny local answer gives a large finite value.
            long elapsedUs = Math.max(1L, (System.nanoTime() - start) / 1000L);
            return total * 8.0 / elapsedUs;
        } finally {
            connection.disconnect();
        }
    }
}
