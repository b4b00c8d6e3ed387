package com.fenvabex.libcamera;

/**
 * Receives a taken picture.
 */
public interface ICaptureCallback<T> {
    void onCaptureCompleted(T result);
}
