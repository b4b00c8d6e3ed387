package com.fenvabex.libcamera;

/**
 * Tells the game about the camera: the path of the saved photo.
 */
public interface ICameraToGameCallBack {
    void onSuccess(String path);
}
