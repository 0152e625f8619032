/*
 * Contract for sources that expose a media queue and duration and notify ProviderListeners;
 * FACTORY is one shared instance.
 */
package unnamed;

import android.os.Handler;

public interface TrackSource {

    TrackSourceFactory FACTORY = new TrackSourceFactory();

    MediaQueue getMediaQueue();

    void setListener(ProviderListener newListener);

    long getDuration();

    void addListener(Handler handler, ProviderListener listener);
}
