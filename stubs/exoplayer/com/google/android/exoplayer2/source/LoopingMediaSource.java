// Stand-in for ExoPlayer 2.0 (stubs/exoplayer): only what VideoViewActivity calls; it renders no video.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

public final class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    @Override
    public Uri getUri() {
        return childSource.getUri();
    }

    @Override
    public void load() throws IOException {
        // Loads once; ExoPlayer repeats playback.
        childSource.load();
    }
}
