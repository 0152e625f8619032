/*
 * Stand-in for media3's DefaultTrackSelector (not served by any registry here): keeps the context
 * and the selection parameters; setParameters(builder) replaces them with what the builder holds.
 */
package unnamed;

import android.content.Context;

public final class DefaultTrackSelector {
    public final Context context;
    public TrackSelectorParameters parameters = new TrackSelectorParameters(new ParametersBuilder());

    public DefaultTrackSelector(Context context) {
        this.context = context;
    }

    public void setParameters(ParametersBuilder builder) {
        this.parameters = new TrackSelectorParameters(builder);
    }
}
