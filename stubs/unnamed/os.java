/*
 * Stand-in for media3's PlaybackInfo (not served by any registry here): timeline a (the period
 * uids of the sources), playing period b, loading period k, playback state e (1 idle, 2 buffering,
 * 3 ready, 4 ended), buffered position q and total buffered duration r (us), and the position s,
 * also kept as positionUs, taken at elapsed real time u (ms); p while the position moves on with
 * real time. a() gives a copy with the position estimated now, c(id) one with a loading period.
 */
package unnamed;

import android.os.SystemClock;

public final class os {
    public ru a;
    public ht b;
    public ht k;
    public int e = 1;
    public boolean p;
    public long q;
    public long r;
    public long s;
    public long positionUs;
    public long u;

    public os(ru timeline, ht period) {
        this.a = timeline;
        this.b = period;
        this.k = period;
        this.u = SystemClock.elapsedRealtime();
    }

    public os copy() {
        os copy = new os(a, b);
        copy.k = k;
        copy.e = e;
        copy.p = p;
        copy.q = q;
        copy.r = r;
        copy.s = s;
        copy.positionUs = positionUs;
        copy.u = u;
        return copy;
    }

    public long estimateUs() {
        return p ? s + (SystemClock.elapsedRealtime() - u) * 1000L : s;
    }

    public void setPosition(long us) {
        s = us;
        positionUs = us;
        u = SystemClock.elapsedRealtime();
    }

    public os a() {
        os copy = copy();
        copy.setPosition(estimateUs());
        return copy;
    }

    public os c(ht loadingPeriod) {
        os copy = copy();
        copy.k = loadingPeriod;
        return copy;
    }

    /** A copy in the given state, its position taken now and no longer moving. */
    public os withState(int state) {
        os copy = a();
        copy.e = state;
        copy.p = false;
        return copy;
    }
}
