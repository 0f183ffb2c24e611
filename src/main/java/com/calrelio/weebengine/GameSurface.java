/*
 * A GLSurfaceView subclass, built from XML through its two-argument constructor, that holds a tap
 * callback set via setOnTap and a swipe flag, though it never invokes or reads either itself.
 */
package com.calrelio.weebengine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

public class GameSurface extends GLSurfaceView {
    public OnTapListener onTapListener;
    /**
     * The one-element array lets code holding this final reference, lambdas included, change the
     * flag in place.
     */
    public final boolean[] swiped = {false};

    public interface OnTapListener {
        void onTap();
    }

    public GameSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTap(OnTapListener listener) {
        this.onTapListener = listener;
    }

    /**
     * Only delegates to GLSurfaceView and adds no cleanup of its own.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }
}
