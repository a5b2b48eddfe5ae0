// Stand-in for ExoPlayer 2.0 (stubs/exoplayer): only what VideoViewActivity calls; it renders no video.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
    }

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    /**
     * The extractors factory, handler and listener are ignored here; ExoPlayer uses them to parse
     * the media and report load events.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void load() throws IOException {
        dataSourceFactory.createDataSource().read(uri);
    }
}
