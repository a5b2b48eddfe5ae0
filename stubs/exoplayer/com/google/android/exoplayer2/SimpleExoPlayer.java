// Stand-in for ExoPlayer 2.0 (stubs/exoplayer): only what VideoViewActivity calls; it renders no video.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Logs what it prepares and fetches it over HTTP; a failed fetch reaches every listener on the main looper. */
public class SimpleExoPlayer {

    private static final String TAG = "SimpleExoPlayer";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ExoPlayer.EventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile int playbackState = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;

    /**
     * Unlike ExoPlayer, logs each prepare under this tag, and reaching READY notifies no listener.
     */
    public void prepare(final MediaSource source) {
        Log.i(TAG, "prepare " + source.getUri());
        playbackState = ExoPlayer.STATE_BUFFERING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    source.load();
                    if (!released) {
                        playbackState = ExoPlayer.STATE_READY;
                    }
                } catch (final IOException e) {
                    playbackState = ExoPlayer.STATE_IDLE;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (ExoPlayer.EventListener listener : listeners) {
                                listener.onPlayerError(new ExoPlaybackException(e));
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public void addListener(ExoPlayer.EventListener listener) {
        if (!released) {
            listeners.add(listener);
        }
    }

    public void removeListener(ExoPlayer.EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Unlike ExoPlayer, changing this notifies no listener.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void release() {
        released = true;
        playbackState = ExoPlayer.STATE_IDLE;
        listeners.clear();
    }
}
