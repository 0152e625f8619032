/*
 * Stand-in for media3's Chunk and BaseMediaChunk (not served by any registry here): a piece of
 * media to load from dataSpec, read through a TrackedDataSource over the given source, covering
 * startTime to endTime (microseconds). Whoever loads it sets output first.
 */
package unnamed;

import java.io.IOException;

public abstract class BaseChunk {
    public final TrackedDataSource dataSource;
    public final ReadSpec dataSpec;
    public final StreamFormat format;
    public final int trackSelectionReason;
    public final Object trackSelectionData;
    public final long startTime;
    public final long endTime;
    /** Where the chunk is clipped to, or -9223372036854775807 (unset). */
    public final long clippedStartTime;
    public final long clippedEndTime;
    public final long chunkIndex;
    /** Where the samples go. */
    public SampleOutputs output;

    public BaseChunk(StreamSource dataSource, ReadSpec dataSpec, StreamFormat format, int trackSelectionReason,
                     Object trackSelectionData, long startTime, long endTime, long clippedStartTime,
                     long clippedEndTime, long chunkIndex) {
        this.dataSource = new TrackedDataSource(dataSource);
        this.dataSpec = dataSpec;
        this.format = format;
        this.trackSelectionReason = trackSelectionReason;
        this.trackSelectionData = trackSelectionData;
        this.startTime = startTime;
        this.endTime = endTime;
        this.clippedStartTime = clippedStartTime;
        this.clippedEndTime = clippedEndTime;
        this.chunkIndex = chunkIndex;
    }

    public abstract void load() throws IOException;

    public abstract boolean isLoadCompleted();

    public abstract void cancelLoad();
}
