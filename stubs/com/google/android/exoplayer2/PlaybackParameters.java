/*
 * Stand-in for ExoPlayer 2's PlaybackParameters (no reachable registry serves ExoPlayer 2).
 */
package com.google.android.exoplayer2;

public final class PlaybackParameters {

    public final float speed;

    public PlaybackParameters(float speed) {
        if (speed <= 0) throw new IllegalArgumentException("speed must be positive");
        this.speed = speed;
    }
}
