/*
 * Stand-in for media3's DefaultTrackSelector.Parameters.Builder (not served by any registry here):
 * starts from given parameters (or none); the preferred audio languages; e(value) sets the
 * switch k.
 */
package unnamed;

public final class ParametersBuilder {
    public StreamState preferredAudioLanguages = StreamState.EMPTY;
    public boolean k;

    public ParametersBuilder() {
    }

    public ParametersBuilder(TrackSelectorParameters from) {
        this.preferredAudioLanguages = from.preferredAudioLanguages;
        this.k = from.k;
    }

    public ParametersBuilder e(boolean value) {
        this.k = value;
        return this;
    }
}
