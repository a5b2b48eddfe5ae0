// Stand-in for ExoPlayer 2.0 (stubs/exoplayer): only what VideoViewActivity calls; it renders no video.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.io.IOException;

public interface MediaSource {

    Uri getUri();

    /** Fetches the media; throws when it can not be had. */
    void load() throws IOException;
}
