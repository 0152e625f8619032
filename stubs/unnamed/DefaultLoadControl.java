/*
 * Stand-in for media3's DefaultLoadControl (not served by any registry here): takes the allocator,
 * the buffer durations, the target buffer size, whether time wins over size, and the target sizes
 * per player name, none of which a player without buffers uses. assertGreaterOrEqual checks that value1 is not
 * less than value2.
 */
package unnamed;

import java.util.HashMap;

public final class DefaultLoadControl {
    public DefaultLoadControl(DefaultAllocator allocator, int minBufferAudioMs, int minBufferVideoMs, int maxBufferAudioMs, int maxBufferVideoMs,
              int bufferForPlaybackMs, int bufferForPlaybackVideoMs, int bufferAfterRebufferMs,
              int bufferAfterRebufferVideoMs, int targetBufferBytes, boolean prioritizeTimeOverSize, HashMap targetBytesByPlayer) {
    }

    public static void assertGreaterOrEqual(int value1, int value2, String name1, String name2) {
        if (value1 < value2) {
            throw new IllegalArgumentException(name1 + " cannot be less than " + name2);
        }
    }
}
