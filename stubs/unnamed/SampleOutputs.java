/*
 * Stand-in for media3's BaseMediaChunkOutput (not served by any registry here): the sample queues
 * a chunk writes to, one per track.
 */
package unnamed;

public final class SampleOutputs {
    public final SampleBuffer[] queues;

    public SampleOutputs(SampleBuffer... queues) {
        this.queues = queues;
    }

    public SampleSink trackOutput(int trackIndex) {
        return queues[trackIndex];
    }
}
