/*
 * Builds the camera screen in code, owns a Camera1BehaviorImp for the activity's lifetime, and
 * saves the picture that behavior hands back. The camera opens only when the CAMERA permission is
 * granted and the activity is resumed, whichever of the two comes last, and it closes on pause. A
 * captured bitmap goes to savePhoto, which writes it to the target file, tells FenvabexCamera and
 * closes the screen. A failed write leaves the screen open.
 */
package com.fenvabex.libcamera;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.RuntimeDefaultRationale;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera screen: the preview with buttons to take the photo, switch cameras and cancel. The
 * photo is saved as JPEG to the file in {@link #EXTRA_FILE} and its path goes to
 * {@link FenvabexCamera}. Without the camera permission the screen closes.
 */
public class CameraActivity extends Activity {

    static final String EXTRA_FILE = "photo_file";

    /**
     * Set in onCreate before the method returns, so it is already assigned when any button click
     * is handled.
     */
    private ICameraBehavior mCamera;
    private File mFile;
    /**
     * mGranted and mResumed together decide when the camera may open: each event that sets one of
     * them opens the camera only if the other is already set.
     */
    private boolean mGranted;
    private boolean mResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mFile = new File(getIntent().getStringExtra(EXTRA_FILE));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        AutoFitSurfaceView surfaceView = new AutoFitSurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.addView(button(R.string.camera_take_photo, v -> mCamera.takePicture()));
        if (Camera.getNumberOfCameras() > 1) {
            buttons.addView(button(R.string.camera_switch, v -> mCamera.switchCamera()));
        }
        buttons.addView(button(R.string.camera_cancel, v -> finish()));
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL));
        setContentView(root);

        mCamera = new Camera1BehaviorImp(this, surfaceView, mFile);
        // Routes the taken picture to savePhoto, which owns the write to mFile.
        mCamera.setCaptureCallback(this::savePhoto);
        PermissionUtils.with(this).runtime()
                .permission(Manifest.permission.CAMERA)
                .rationale(new RuntimeDefaultRationale())
                .onGranted(permissions -> {
                    mGranted = true;
                    if (mResumed) {
                        mCamera.openCamera();
                    }
                })
                .onDenied(permissions -> {
                    CameraUtils.toast(getApplicationContext(), getString(R.string.failed_msg_open_camera));
                    finish();
                })
                .start();
    }

    private Button button(int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mGranted) {
            mCamera.openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        // Closing only after a grant matches how the camera is opened: both places that open it
        // require mGranted, so before the grant there is nothing to close.
        if (mGranted) {
            mCamera.closeCamera();
        }
    }

    private void savePhoto(Bitmap bitmap) {
        File dir = mFile.getParentFile();
        if (dir != null) {
            // If the folder still cannot be made, that shows up as the IOException handled below.
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            // This uses quality 90, unlike the 100 used by BitmapUtils.toByteArray.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("camera", "saving the photo failed", e);
            CameraUtils.toast(getApplicationContext(), getString(R.string.failed_msg_save_photo));
            return;
        } finally {
            // The bitmap is recycled after both success and failure, so nothing may use it once
            // this method has run.
            bitmap.recycle();
        }
        // Reached only after a successful write, so the game gets the path of a complete file.
        // FenvabexCamera drops its callback after this first answer.
        FenvabexCamera.getInstance().onPhotoSaved(mFile.getAbsolutePath());
        finish();
    }
}
