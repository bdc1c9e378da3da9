/*
 * Stand-in for ExoPlayer 2's ExoPlayerFactory (no reachable registry serves ExoPlayer 2).
 */
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer();
    }
}
