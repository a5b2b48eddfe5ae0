// Stand-in for ExoPlayer 2.0 (stubs/exoplayer): only what VideoViewActivity calls; it renders no video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** A plain view: no video surface and no controls. */
public final class SimpleExoPlayerView extends FrameLayout {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored; ExoPlayer attaches the player here.
     */
    public void setPlayer(SimpleExoPlayer player) {
    }

    public void setUseController(boolean useController) {
    }

    public void setResizeMode(int resizeMode) {
    }
}
