package com.fenvabex.libcamera;

import android.content.Context;
import android.hardware.Camera;
import android.widget.Toast;

import java.util.List;

public class CameraUtils {

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Among the sizes within max, the smallest that covers the wanted size; when none covers it,
     * the largest within max; when none is within max, the smallest of all.
     */
    public static Camera.Size chooseOptimalSize(List<Camera.Size> choices, int width, int height, int maxWidth, int maxHeight) {
        Camera.Size bigEnough = null;
        Camera.Size notBigEnough = null;
        Camera.Size smallest = null;
        for (Camera.Size size : choices) {
            if (smallest == null || area(size) < area(smallest)) {
                smallest = size;
            }
            if (size.width > maxWidth || size.height > maxHeight) {
                continue;
            }
            if (size.width >= width && size.height >= height) {
                if (bigEnough == null || area(size) < area(bigEnough)) {
                    bigEnough = size;
                }
            } else if (notBigEnough == null || area(size) > area(notBigEnough)) {
                notBigEnough = size;
            }
        }
        if (bigEnough != null) {
            return bigEnough;
        }
        return notBigEnough != null ? notBigEnough : smallest;
    }

    private static long area(Camera.Size size) {
        return (long) size.width * size.height;
    }
}
