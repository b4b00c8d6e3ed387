package com.fenvabex.libcamera;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;

/**
 * The game's camera: opens the camera screen ({@link CameraActivity}) and hands the saved photo's
 * path to the game.
 */
public class FenvabexCamera {

    private static final FenvabexCamera INSTANCE = new FenvabexCamera();

    private Activity mActivity;
    private ICameraToGameCallBack mCallBack;

    public static FenvabexCamera getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param path where the photo goes: an absolute path, a path relative to the app's "camera"
     *             folder, or empty for a new file there
     */
    public void showCamera(String path, ICameraToGameCallBack callBack) {
        if (mActivity == null) {
            return;
        }
        mCallBack = callBack;
        File dir = new File(mActivity.getFilesDir(), "camera");
        File file;
        if (TextUtils.isEmpty(path)) {
            file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        } else if (new File(path).isAbsolute()) {
            file = new File(path);
        } else {
            file = new File(dir, path);
        }
        mActivity.startActivity(new Intent(mActivity, CameraActivity.class)
                .putExtra(CameraActivity.EXTRA_FILE, file.getAbsolutePath()));
    }

    /**
     * Called by the camera screen once the photo is saved; the callback answers once.
     */
    void onPhotoSaved(String path) {
        ICameraToGameCallBack callBack = mCallBack;
        mCallBack = null;
        if (callBack != null) {
            callBack.onSuccess(path);
        }
    }

    public void destroy() {
        mActivity = null;
        mCallBack = null;
    }
}
