/*
 * Flags whether the view's drawing surface currently exists, so camera code can check it before
 * attaching a preview.
 */
package com.fenvabex.libcamera;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The preview surface; ready while its surface exists.
 */
public class AutoFitSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private boolean mReady;

    public AutoFitSurfaceView(Context context) {
        super(context);
        // Registering itself on its own holder is what lets the surface callbacks below update the
        // flag; without it isReady stays false.
        getHolder().addCallback(this);
    }

    public boolean isReady() {
        return mReady;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mReady = false;
    }
}
