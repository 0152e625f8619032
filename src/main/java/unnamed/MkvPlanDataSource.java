/*
 * Passes reads through to an upstream source while overwriting byte ranges with patches looked up
 * by URL in a shared static cache. open starts a background PlanTask when the URL has no cached
 * patches, opens upstream meanwhile, and waits up to four seconds before going on with no patches.
 * read overlays each patch range that overlaps the bytes just read, tracking the stream position
 * in readPosition.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps an upstream source and overwrites the bytes it reads with the byte
 * patches known for the URL. Patches are looked up per URL; when none are
 * known, they are computed on a background thread while the upstream opens.
 */
public final class MkvPlanDataSource implements StreamSource {

    public static final ExecutorService planExecutor =
        Executors.newCachedThreadPool(new NamedThreadFactory((byte) 1));
    // byte patches by URL
    public static final ConcurrentHashMap<String, List<BytePatch>> planCache = new ConcurrentHashMap<>();

    public final StreamSource upstream;
    public final SourceFactory sourceFactory;

    public List cues = Collections.emptyList();
    public long readPosition;

    public MkvPlanDataSource(StreamSource upstream, SourceFactory sourceFactory) {
        this.upstream = upstream;
        this.sourceFactory = sourceFactory;
    }

    @Override
    public long open(ReadSpec dataSpec) throws IOException {
        String url = dataSpec.uri.toString();
        List<BytePatch> cached = planCache.get(url);
        Future planFuture = null;
        if (cached == null) {
            final ReadSpec spec = dataSpec;
            // The task runs on the shared cached pool while upstream.open below proceeds, so plan
            // work and connection setup overlap.
            planFuture = planExecutor.submit(new PlanTask(this, spec, url));
        }
        long contentLength = upstream.open(dataSpec);
        // Wait up to 4 seconds for a plan started by this open; play without
        // it if it arrives later.
        List<BytePatch> result;
        if (planFuture != null) {
            try {
                // A timeout or any other failure yields an empty list, so reads are left
                // unpatched; the future is not cancelled. An interrupt stays set for the caller.
                result = (List<BytePatch>) planFuture.get(4000, TimeUnit.MILLISECONDS);
            } catch (TimeoutException te) {
                Log.i("BrironexTV", "mkv plan late: playing without it for now");
                result = Collections.emptyList();
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                result = Collections.emptyList();
            } catch (Exception e) {
                Log.w("BrironexTV", "mkv plan failed: " + e);
                result = Collections.emptyList();
            }
        } else {
            result = cached;
        }
        cues = result;
        // readPosition starts at the spec's position so it lines up with patch offsets, which read
        // compares against it.
        readPosition = dataSpec.position;
        return contentLength;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int count = upstream.read(buffer, offset, readLength);
        if (count > 0 && !cues.isEmpty()) {
            long start = readPosition;
            for (BytePatch r : (List<BytePatch>) cues) {
                long rStart = r.offset;
                byte[] data = r.bytes;
                // lo and hi bound the overlap of the read window [start, start+count) with the
                // patch [rStart, rStart+length). For 50 bytes read at 100 and a 10-byte patch at
                // 120, bytes 120 to 129 land at buffer offsets 20 to 29; with no overlap lo >= hi
                // and nothing is copied.
                long lo = Math.max(start, rStart);
                long hi = Math.min(start + count, rStart + data.length);
                for (long pos = lo; pos < hi; pos++) {
                    buffer[offset + (int)(pos - start)] = data[(int)(pos - rStart)];
                }
            }
        }
        // Only positive counts advance the position, so end of input (-1) leaves it unchanged.
        if (count > 0) {
            readPosition += count;
        }
        return count;
    }

    /**
     * Reads up to length bytes at position through a new source from the factory. It returns fewer
     * bytes if input ends early and an empty array on any IOException, and the source is always
     * closed.
     */
    public byte[] readBytes(Uri uri, long position, int length) {
        StreamSource ds = sourceFactory.createDataSource();
        try {
            Checks.checkNotNull(uri, "The uri must be set.");
            ReadSpec spec = new ReadSpec(uri, 1, null, Collections.emptyMap(), position, length, null, 0);
            DefaultStreamSource source = (DefaultStreamSource) ds;
            source.open(spec);
            byte[] buf = new byte[length];
            int total = 0;
            while (total < length) {
                int r = source.read(buf, total, length - total);
                if (r == -1) break;
                total += r;
            }
            return total == length ? buf : Arrays.copyOf(buf, total);
        } catch (IOException e) {
            return new byte[0];
        } finally {
            try { ((DefaultStreamSource) ds).close(); } catch (IOException ignored) {}
        }
    }

    @Override
    public Map getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public void close() throws StreamSourceException {
        upstream.close();
    }

    @Override
    public void addTransferListener(TransferObserver transferListener) {
        upstream.addTransferListener(transferListener);
    }
}
