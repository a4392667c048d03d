package com.google.android.gms.ads;

import com.google.android.gms.internal.tp;

/**
 * Options relevant to video playback in the Google Mobile Ads SDK.
 */
@tp
public final class VideoOptions {

    /**
     * Whether videos start muted. See {@link Builder#setStartMuted(boolean)}.
     */
    private final boolean a;

    /**
     * Creates a {@link VideoOptions} using options given by a {@code VideoOptions.Builder}.
     */
    private VideoOptions(Builder builder) {
        // The value is copied at build time, so later builder changes do not affect this object.
        a = builder.a;
    }

    /**
     * Returns whether videos must start muted.
     */
    public boolean getStartMuted() {
        return a;
    }

    /**
     * Builds an {@link VideoOptions} with the options set on this class.
     */
    public static final class Builder {

        /**
         * Whether videos start muted; false by default.
         */
        private boolean a = false;

        /**
         * A builder for a {@link VideoOptions}.
         */
        public Builder() {
        }

        /**
         * Sets whether videos must start muted or not.
         *
         * @param startMuted Whether videos start with their volume muted. By default, videos
         *                   start with their volume unmuted.
         * @return This builder.
         */
        public Builder setStartMuted(boolean startMuted) {
            this.a = startMuted;
            return this;
        }

        /**
         * Builds an {@link VideoOptions} with the values in this builder.
         */
        public VideoOptions build() {
            // Each build produces a new immutable VideoOptions; the builder can be reused.
            return new VideoOptions(this);
        }
    }
}
