// Stand-in for ExoPlayer 2.0 (stubs/exoplayer): only what VideoViewActivity calls; it renders no video.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Reads the whole resource at uri; throws when it can not be had. */
    byte[] read(Uri uri) throws IOException;
}
