// Stand-in for ExoPlayer's DefaultTrackSelector and its ParametersBuilder: selects nothing; keeps the chosen audio and text languages.
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector {
    public ParametersBuilder parameters = new ParametersBuilder();

    public DefaultTrackSelector(Context context) {
    }

    /** A builder starting from the current parameters. */
    public ParametersBuilder buildUponParameters() {
        ParametersBuilder builder = new ParametersBuilder();
        builder.preferredAudioLanguage = parameters.preferredAudioLanguage;
        builder.preferredTextLanguage = parameters.preferredTextLanguage;
        return builder;
    }

    public void setParameters(ParametersBuilder builder) {
        parameters = builder;
    }

    public static final class ParametersBuilder {
        public String preferredAudioLanguage;
        public String preferredTextLanguage;

        public ParametersBuilder setPreferredAudioLanguage(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            return this;
        }

        public ParametersBuilder setPreferredTextLanguage(String preferredTextLanguage) {
            this.preferredTextLanguage = preferredTextLanguage;
            return this;
        }

        /**
         * Called before the languages are set, result unused; the code shows no more of it than
         * this, so it keeps the name it came with. There is no other choice here to clear.
         */
        public ParametersBuilder d() {
            return this;
        }
    }
}
