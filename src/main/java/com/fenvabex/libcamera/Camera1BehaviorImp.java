/*
 * Runs the legacy android.hardware.Camera API behind ICameraBehavior. It opens the camera that
 * faces mFacing, sets preview and picture sizes, rotation and focus, and previews into the given
 * surface view. If the surface is not ready yet, openCamera registers a SurfaceHolder callback
 * that opens the camera when the surface is created and closes it when the surface is destroyed. A
 * capture may wait for autofocus, then delivers JPEG bytes either to the capture callback as a
 * rotated Bitmap or to ImageSaver, which runs on a HandlerThread and writes mFile. openCamera
 * starts that thread and closeCamera stops it, so the two calls are meant to alternate.
 */
package com.fenvabex.libcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@Deprecated
public class Camera1BehaviorImp implements ICameraBehavior {
    private static final String TAG = "camera_1";
    private static final int INVALID_CAMERA_ID = -1;

    private AutoFitSurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceViewHolder;
    private File mFile;
    private Activity mActivity;
    /**
     * Starts on the back camera; switchCamera toggles this value, and chooseCameraId turns it into
     * an index.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Index passed to Camera.open, or INVALID_CAMERA_ID when no camera has the wanted facing.
     */
    private int cameraId;
    /**
     * One shared instance. chooseCameraId overwrites it for each camera it inspects, and
     * openCamera refills it for the chosen id before the orientation math reads it.
     */
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

    /**
     * Guards takePictureInternal so that only one still capture is pending at a time.
     */
    private final AtomicBoolean isPictureCaptureInProgress = new AtomicBoolean(false);
    private static final Point MAX_OUTPUT_SIZE = new Point(1920, 1080);
    private static final Point MAX_PREVIEW_SIZE = new Point(1920, 1080);

    private List<Size> mPreviewSizes = new ArrayList<>();

    private HandlerThread backgroundThread;
    private Handler mBackgroundHandler;
    /**
     * Set by closeCamera and cleared by openCamera. It stops a late picture callback from calling
     * unlockFocus on a camera that has been released and set to null.
     */
    private boolean closed;

    /**
     * True for 90 and 270 degree display rotations. openCamera sets it and
     * calcCameraOutputRotation reads it.
     */
    private boolean mLandscape = false;
    private Camera mCamera;
    private Camera.Parameters mCameraParameters;
    private boolean mAutoFocus;
    private ICaptureCallback<Bitmap> mCaptureCallback;
    /**
     * Registered by openCamera only while the surface is not ready, and removed again in
     * closeCamera.
     */
    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            openCamera(mSurfaceView.getWidth(), mSurfaceView.getHeight());
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            closeCamera();
        }
    };

    /**
     * Keeps the holder so the camera can preview into it and so the surface callback can be added
     * or removed later.
     */
    public Camera1BehaviorImp(Activity activity, AutoFitSurfaceView surfaceView, File file) {
        this.mFile = file;
        this.mActivity = activity;
        this.mSurfaceView = surfaceView;
        this.mSurfaceViewHolder = surfaceView.getHolder();
    }

    /**
     * Flips between back and front, then does a full close and reopen so the new camera id, sizes
     * and orientation are applied.
     */
    @Override
    public void switchCamera() {
        if (mFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        chooseCameraId();
        closeCamera();
        openCamera();
    }

    /**
     * Marks the camera closed first, then stops the save thread. Saves already posted still finish
     * before the camera is released.
     */
    @Override
    public void closeCamera() {
        closed = true;
        stopBackgroundThread();
        if (mCamera != null) {
            // Preview is stopped and the preview callback is cleared before release. Afterwards
            // mCamera is null, so takePicture does nothing until the camera is reopened.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }

        if (mSurfaceViewHolder != null) {
            mSurfaceViewHolder.removeCallback(mSurfaceCallback);
        }

        mAutoFocus = false;
        // A released camera never delivers the picture in flight, so the next capture may start.
        isPictureCaptureInProgress.set(false);
    }

    /**
     * Does nothing when no camera is open. In continuous focus mode it cancels any running focus
     * and starts one autofocus pass. The picture is taken in that callback whether or not focus
     * succeeded.
     */
    @Override
    public void takePicture() {
        if (mCamera != null) {
            if (isAutoFocus()) {
                mCamera.cancelAutoFocus();
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        takePictureInternal();
                    }
                });
            } else {
                takePictureInternal();
            }
        }
    }

    @Override
    public void setCaptureCallback(ICaptureCallback<Bitmap> captureCallback) {
        this.mCaptureCallback = captureCallback;
    }

    private void takePictureInternal() {
        // Only one capture may be in flight; a second call while the flag is set is only logged.
        // The flag is cleared as soon as the JPEG arrives, before any decoding, or when the camera
        // closes.
        if (!isPictureCaptureInProgress.getAndSet(true)) {
            // Only the JPEG callback is supplied, so no shutter, raw or postview data is handled.
            mCamera.takePicture(null, null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // if set call back
                    // 放弃保存，
                    isPictureCaptureInProgress.set(false);
                    if (mCaptureCallback != null) {
                        // The rotation is read from the JPEG bytes. The decode is given the screen
                        // size taken from the default display.
                        int rotateDegree = BitmapUtils.getRotateDegree(data);
                        Point point = new Point();
                        mActivity.getWindowManager().getDefaultDisplay()
                                .getSize(point);
                        Bitmap bitmap = BitmapUtils.rotate(BitmapUtils.fromByteArray(data, point.x, point.y), rotateDegree);
                        // The front camera's image is mirrored after rotation, so it matches what
                        // the preview showed.
                        if (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            bitmap = BitmapUtils.mirror(bitmap);
                            mCaptureCallback.onCaptureCompleted(bitmap);
                        } else {
                            mCaptureCallback.onCaptureCompleted(bitmap);
                        }
                    } else {
                        CameraUtils.toast(mActivity, "Saved: " + mFile);
                        // The facing value is copied into ImageSaver when the task is posted, so a
                        // later switchCamera does not change how this picture is rotated.
                        mBackgroundHandler.post(new ImageSaver(mFacing, data, mFile));
                    }
                    // Preview stops after a still capture, so unlockFocus restarts it, but only
                    // while the camera is still open.
                    if (!closed) {
                        unlockFocus();
                    }
                }
            });
        } else {
            Log.w(TAG, "filter duplicate action. ");
        }
    }

    /**
     * Starts the save thread before the camera opens. The camera opens now if the surface view
     * reports it is ready, otherwise in surfaceCreated.
     */
    @Override
    public void openCamera() {
        closed = false;
        startBackgroundThread();
        if (mSurfaceView.isReady()) {
            Log.e(TAG, "openCamera: is ready");
            openCamera(mSurfaceView.getWidth(), mSurfaceView.getHeight());
        } else {
            Log.e(TAG, "openCamera: is not ready");
            mSurfaceViewHolder.addCallback(mSurfaceCallback);
        }
    }

    /**
     * Any exception while opening or configuring is caught here, logged and shown as a toast,
     * leaving mCamera in whatever state it reached.
     */
    private void openCamera(int width, int height) {
        try {
            chooseCameraId();
            // A camera that is already held is released before opening again, because Camera.open
            // of an id that is still held fails.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }

            if (cameraId == INVALID_CAMERA_ID) {
                Log.e(TAG, "openCamera failed. cameraId is invalid.");
                return;
            }

            mCamera = Camera.open(cameraId);
            mCameraParameters = mCamera.getParameters();
            mCameraParameters.setPreviewFormat(ImageFormat.NV21);
            mCameraParameters.setPictureFormat(ImageFormat.JPEG);

            // displayOrientation stays 0 for an unknown rotation value.
            int displayOrientation = 0;
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            mLandscape = false;
            switch (rotation) {
                case Surface.ROTATION_0:
                    displayOrientation = 0;
                    break;
                case Surface.ROTATION_90:
                    mLandscape = true;
                    displayOrientation = 90;

                    break;
                case Surface.ROTATION_180:
                    displayOrientation = 180;
                    break;
                case Surface.ROTATION_270:
                    mLandscape = true;
                    displayOrientation = 270;
                    break;
                default:
                    Log.e(TAG, "Display rotation is invalid: " + rotation);
            }

            int x;
            int y;

            // In portrait the view's width and height are swapped so they are compared in the
            // camera's sensor order. For example, a 1080x1920 portrait view gives x=1920 and
            // y=1080.
            if (!mLandscape) {
                x = height;
                y = width;
            } else {
                x = width;
                y = height;
            }
            // The same x and y pair fills both size argument pairs of chooseOptimalSize.
            Camera.Size size = CameraUtils.chooseOptimalSize(mCameraParameters.getSupportedPreviewSizes(),
                    x, y,
                    x, y);
            mCameraParameters.setPreviewSize(size.width, size.height);

            // Picture size uses MAX_OUTPUT_SIZE, 1920x1080, as the first pair and twice that,
            // 3840x2160, as the second.
            Camera.Size pictureSize = CameraUtils.chooseOptimalSize(mCameraParameters.getSupportedPictureSizes(),
                    MAX_OUTPUT_SIZE.x, MAX_OUTPUT_SIZE.y,
                    MAX_OUTPUT_SIZE.x * 2, MAX_OUTPUT_SIZE.y * 2);

            mCameraParameters.setPictureSize(pictureSize.width, pictureSize.height);
            Log.d(TAG, "setUpCameraOutputs: surfaceView " + width + "*" + height);
            Log.e(TAG, "setUpCameraOutputs: final preview size: " + size.width + "x" + size.height);
            Log.e(TAG, "setUpCameraOutputs: final output size: " + pictureSize.width + "x" + pictureSize.height);

            // Refreshes mCameraInfo for the opened id, because chooseCameraId may have left it
            // holding another camera's data.
            Camera.getCameraInfo(cameraId, mCameraInfo);
            mCameraParameters.setRotation(calcCameraOutputRotation(displayOrientation));
            // auto focus mode.
            setAutoFocus(true);
            // Parameters are applied in one setParameters call, after rotation and focus mode are
            // both set on mCameraParameters.
            mCamera.setParameters(mCameraParameters);
            mCamera.setDisplayOrientation(calcCameraPreviewOrientation(displayOrientation));
            mCamera.setPreviewDisplay(mSurfaceViewHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "openCamera failed" + e);
            CameraUtils.toast(mActivity.getApplicationContext(),mActivity.getString(R.string.failed_msg_open_camera));
        }

    }

    private void unlockFocus() {
        mCamera.cancelAutoFocus();
        mCamera.startPreview();
    }

    private boolean isCameraOpened() {
        return mCamera != null;
    }

    /**
     * For the front camera the angle is negated to undo the mirrored preview. For example, sensor
     * 270 with display 90 gives (270+90)%360=0, then (360-0)%360=0. For the back camera, sensor 90
     * with display 0 gives (90-0+360)%360=90.
     */
    private int calcCameraPreviewOrientation(int screenOrientationDegrees) {
        int result;
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (mCameraInfo.orientation + screenOrientationDegrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (mCameraInfo.orientation - screenOrientationDegrees + 360) % 360;
        }
        return result;
    }

    /**
     * Computes the JPEG rotation tag. For the back camera in landscape a further 180 is added. For
     * example, sensor 90 with display 90 gives (90+90+180)%360=0, while the front camera at sensor
     * 270 with display 0 gives 270.
     */
    private int calcCameraOutputRotation(int screenOrientationDegrees) {
        int result;
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (mCameraInfo.orientation + screenOrientationDegrees) % 360;
        } else {  // back-facing
            int landscapeFlip = mLandscape ? 180 : 0;
            result = (mCameraInfo.orientation + screenOrientationDegrees + landscapeFlip) % 360;
        }
        return result;
    }

    /**
     * initialize focus mode
     *
     * @param autoFocus
     */
    private void setAutoFocus(boolean autoFocus) {
        mAutoFocus = autoFocus;
        if (isCameraOpened()) {
            List<String> modes = mCameraParameters.getSupportedFocusModes();
            if (autoFocus && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mCameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (modes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                mCameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
            } else if (modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                mCameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
            } else {
                mCameraParameters.setFocusMode(modes.get(0));
            }
        }
    }

    /**
     * When open, the answer comes from the focus mode actually set. Any mode containing
     * "continuous" counts as autofocus here.
     */
    private boolean isAutoFocus() {
        if (!isCameraOpened()) {
            return mAutoFocus;
        }
        String focusMode = mCameraParameters.getFocusMode();
        return focusMode != null && focusMode.contains("continuous");
    }

    /**
     * Picks the lowest-numbered camera whose facing matches mFacing.
     */
    private void chooseCameraId() {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, mCameraInfo);
            if (mCameraInfo.facing == mFacing) {
                cameraId = i;
                return;
            }
        }

        cameraId = INVALID_CAMERA_ID;
    }

    /**
     * Creates a fresh thread on each call. stopBackgroundThread nulls the old references, so
     * openCamera and closeCamera need to alternate.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("camera1");
        backgroundThread.start();
        mBackgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    private void stopBackgroundThread() {
        try {
            if (backgroundThread != null) {
                // quitSafely() lets the saves already queued run first, and join() waits for
                // them to finish.
                backgroundThread.quitSafely();
                backgroundThread.join();
                backgroundThread = null;
                mBackgroundHandler = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the JPEG and turns it upright by a fixed angle: 90 for the back camera, or 270
     * followed by a mirror for the front camera. The decoded source is recycled.
     */
    private Bitmap rotate(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (mFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            Bitmap ret = BitmapUtils.rotate(bitmap, 90);
            bitmap.recycle();
            return ret;
        } else if (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Bitmap ret = BitmapUtils.mirror(BitmapUtils.rotate(bitmap, 270));
            bitmap.recycle();
            return ret;
        } else {
            Log.e(TAG, "rotate picture failed.");
            return bitmap;
        }
    }

    /**
     * Runs on the background handler. It decodes, rotates, re-encodes and writes one captured JPEG
     * to the target file.
     */
    private static class ImageSaver implements Runnable {
        private int mFacing;
        private final byte[] mImageBytes;
        private final File mFile;

        ImageSaver(int facing, byte[] bytes, File file) {
            this.mFacing = facing;
            mImageBytes = bytes;
            mFile = file;
        }

        @Override
        public void run() {
            Bitmap ret;
            Bitmap bitmap = BitmapFactory.decodeByteArray(mImageBytes, 0, mImageBytes.length);
            // Uses fixed angles, not the EXIF rotation, and mirrors front-camera images after
            // rotating them by 270.
            if (mFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                ret = BitmapUtils.rotate(bitmap, 90);
            } else if (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                ret = BitmapUtils.mirror(BitmapUtils.rotate(bitmap, 270));
            } else {
                Log.e(TAG, "rotate picture failed.");
                ret = bitmap;
            }
            byte[] bytes = BitmapUtils.toByteArray(ret);
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(mFile);
                output.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // When no rotation was applied, ret and bitmap are the same object. The isRecycled
                // checks stop it from being recycled twice.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                if (!ret.isRecycled()) {
                    ret.recycle();
                }
                // The stream is null if opening the file failed, in which case there is nothing to
                // close.
                if (null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


}
