/*
 * Stand-in for media3's Chunk and BaseMediaChunk (not served by any registry here): a piece of
 * media to load from dataSpec, read through a TrackedDataSource over the given source, starting at
 * startTime (microseconds). Whoever loads it sets output first.
 */
package unnamed;

import java.io.IOException;

public abstract class BaseChunk {
    public final TrackedDataSource dataSource;
    public final ReadSpec dataSpec;
    public final long startTime;
    /** Where the samples go. */
    public SampleOutputs output;

    public BaseChunk(StreamSource dataSource, ReadSpec dataSpec, StreamFormat format, int trackSelectionReason,
                     Object trackSelectionData, long startTime, long endTime, long clippedStartTime,
                     long clippedEndTime, long chunkIndex) {
        this.dataSource = new TrackedDataSource(dataSource);
        this.dataSpec = dataSpec;
        this.startTime = startTime;
    }

    public abstract void load() throws IOException;

    public abstract boolean isLoadCompleted();

    public abstract void cancelLoad();
}
