/*
 * Stand-in for ExoPlayer 2's DefaultExtractorsFactory (no reachable registry serves ExoPlayer 2):
 * the ExtractorMediaSource stand-in always takes constant-bitrate durations.
 */
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {

    /**
     * The flag is ignored here, unlike the library, where it turns constant-bitrate seeking on or
     * off.
     */
    public DefaultExtractorsFactory setConstantBitrateSeekingEnabled(boolean enabled) {
        return this;
    }
}
