/*
 * Stand-in for media3's DefaultTrackSelector.Parameters (not served by any registry here): the
 * preferred audio languages, first preferred first, and the switch k, as built by a
 * ParametersBuilder.
 */
package unnamed;

public final class TrackSelectorParameters {
    public final StreamState preferredAudioLanguages;
    public final boolean k;

    public TrackSelectorParameters(ParametersBuilder builder) {
        this.preferredAudioLanguages = builder.preferredAudioLanguages;
        this.k = builder.k;
    }
}
