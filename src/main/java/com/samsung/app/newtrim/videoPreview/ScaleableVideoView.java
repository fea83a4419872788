package com.samsung.app.newtrim.videoPreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The preview's drawing surface. VideoFilePreview hands its holder to the MediaPlayer and sizes
 * it to the video through its layout parameters.
 */
public class ScaleableVideoView extends SurfaceView {

    public ScaleableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
