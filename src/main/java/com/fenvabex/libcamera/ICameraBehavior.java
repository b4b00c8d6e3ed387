package com.fenvabex.libcamera;

import android.graphics.Bitmap;

/**
 * A camera behind the camera screen: preview on a surface, take a picture, switch facing.
 */
public interface ICameraBehavior {

    void openCamera();

    void closeCamera();

    void switchCamera();

    void takePicture();

    /**
     * With a callback the picture is handed over instead of being saved by the camera.
     */
    void setCaptureCallback(ICaptureCallback<Bitmap> captureCallback);
}
