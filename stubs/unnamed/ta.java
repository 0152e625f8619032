/*
 * Stand-in for media3's DefaultLoadControl (not served by any registry here): keeps the allocator,
 * the buffer durations (audio and video minimum, maximum, for playback and after a rebuffer), the
 * target buffer size, whether time wins over size, and the target sizes per player name.
 * a(...) checks that value1 is not less than value2.
 */
package unnamed;

import java.util.HashMap;

public final class ta {
    public final u6 a;
    public final int b;
    public final int c;
    public final int d;
    public final int e;
    public final int f;
    public final int g;
    public final int h;
    public final int i;
    public final int j;
    public final boolean k;
    public final HashMap l;

    public ta(u6 allocator, int minBufferAudioMs, int minBufferVideoMs, int maxBufferAudioMs, int maxBufferVideoMs,
              int bufferForPlaybackMs, int bufferForPlaybackVideoMs, int bufferAfterRebufferMs,
              int bufferAfterRebufferVideoMs, int targetBufferBytes, boolean prioritizeTimeOverSize, HashMap targetBytesByPlayer) {
        this.a = allocator;
        this.b = minBufferAudioMs;
        this.c = minBufferVideoMs;
        this.d = maxBufferAudioMs;
        this.e = maxBufferVideoMs;
        this.f = bufferForPlaybackMs;
        this.g = bufferForPlaybackVideoMs;
        this.h = bufferAfterRebufferMs;
        this.i = bufferAfterRebufferVideoMs;
        this.j = targetBufferBytes;
        this.k = prioritizeTimeOverSize;
        this.l = targetBytesByPlayer;
    }

    public static void a(int value1, int value2, String name1, String name2) {
        if (value1 < value2) {
            throw new IllegalArgumentException(name1 + " cannot be less than " + name2);
        }
    }
}
