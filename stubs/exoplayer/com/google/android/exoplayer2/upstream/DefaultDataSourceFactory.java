// Stand-in for ExoPlayer 2.0 (stubs/exoplayer): only what VideoViewActivity calls; it renders no video.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the uri over HTTP with the user agent it is given. */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    /**
     * The context and bandwidthMeter are ignored and only HTTP URIs can be read, unlike ExoPlayer,
     * which also opens local files, assets and content URIs.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public byte[] read(Uri uri) throws IOException {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                } finally {
                    connection.disconnect();
                }
            }
        };
    }
}
