/*
 * Loads a chunk by streaming its whole data range into one track's sample queue, then commits it
 * as a single sample at the chunk start time. bytesLoaded persists across calls, so a repeated
 * load opens the source from where it stopped.
 */
package unnamed;

import java.io.IOException;
import java.util.Objects;

/**
 * A {@link BaseChunk} that writes its whole data range to one track as a
 * single sample.
 */
public final class ProgressiveChunkLoader extends BaseChunk {

    public final StreamFormat trackFormat;
    public final int trackIndex;
    public long bytesLoaded;
    public boolean finished;

    public ProgressiveChunkLoader(StreamSource dataSource, ReadSpec dataSpec, StreamFormat format,
                                  int trackSelectionReason, Object trackSelectionData,
                                  long startTimeUs, long endTimeUs, long chunkIndex,
                                  int trackIndex, StreamFormat trackFormat) {
        super(dataSource, dataSpec, format, trackSelectionReason, trackSelectionData,
              startTimeUs, endTimeUs, PlaybackSession.TIME_UNSET,
              PlaybackSession.TIME_UNSET, chunkIndex);
        this.trackIndex = trackIndex;
        this.trackFormat = trackFormat;
    }

    @Override
    public void load() throws IOException {
        TrackedDataSource dataSource = this.dataSource;
        SampleOutputs sampleQueueOutput = this.output;
        // getClass() is called only to throw NullPointerException when output is not set.
        Objects.requireNonNull(sampleQueueOutput);

        // Clear any non-zero offset on every queue before writing.
        SampleBuffer[] queues = (SampleBuffer[]) sampleQueueOutput.queues;
        for (SampleBuffer q : queues) {
            if (q.offset != 0L) {
                q.offset = 0L;
                q.offsetChanged = true;
            }
        }

        SampleSink sampleQueue = sampleQueueOutput.trackOutput(trackIndex);
        sampleQueue.setFormat(trackFormat);

        try {
            long length = dataSource.open(dataSpec.startingAt(bytesLoaded));
            // A known length counts from bytesLoaded, so adding it gives the end position: 1000
            // remaining after 200 loaded gives 1200. -1 means unknown and is kept.
            if (length != -1L) {
                length += bytesLoaded;
            }
            StreamInput extractorInput =
                    new StreamInput(dataSource, bytesLoaded, length);

            int bytesRead = 0;
            while (bytesRead != -1) {
                // The count is added before the next append, so the -1 that ends the loop is never
                // added.
                bytesLoaded += bytesRead;
                bytesRead = sampleQueue.appendData(extractorInput, Integer.MAX_VALUE, /* allowEndOfInput= */ true);
            }

            sampleQueue.commitSample(
                    startTime,
                    1,
                    (int) bytesLoaded,
                    0,
                    null);
        } finally {
            ProxyFactory.closeQuietly(dataSource);
        }
        // This runs after the finally block, so an exception from open or append leaves the chunk
        // unfinished.
        finished = true;
    }

    @Override
    public boolean isLoadCompleted() {
        return finished;
    }

    // Nothing to cancel.
    @Override
    public void cancelLoad() {}
}
