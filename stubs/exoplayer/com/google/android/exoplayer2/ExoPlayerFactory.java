// Stand-in for ExoPlayer 2.0 (stubs/exoplayer): only what VideoViewActivity calls; it renders no video.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
                                                    DefaultLoadControl loadControl) {
        // Ignores all its arguments, unlike ExoPlayer.
        return new SimpleExoPlayer();
    }
}
