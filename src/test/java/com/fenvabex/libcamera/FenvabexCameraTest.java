/*
 * Tests the camera screen. FenvabexCamera.showCamera starts CameraActivity, whose
 * Camera1BehaviorImp opens the camera on its surface and takes the picture after autofocus. It
 * then saves the picture on a background handler and hands the game the file's path. Robolectric
 * has no real camera or surface, so the tests register camera info with ShadowCamera, fire surface
 * callbacks by hand and feed the JPEG callback a small compressed bitmap. Private fields are read
 * by name through ReflectionHelpers, so renaming mCamera, mSurfaceView or mBackgroundHandler
 * breaks these tests.
 */
package com.fenvabex.libcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.Button;

import com.fenvabex.TestSupport;
import com.fenvabex.utils.permission.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FenvabexCameraTest {

    private Intent showCamera(List<String> answers) {
        // The game side is a bare activity; the returned intent is the one showCamera started, and
        // each path handed back is added to answers.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FenvabexCamera.getInstance().init(game);
        FenvabexCamera.getInstance().showCamera("shots/photo.jpg", answers::add);
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void photoTakenIsSavedAndItsPathHandedToTheGame() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as the back camera.
        ShadowCamera.addCameraInfo(0, back);
        // Granted up front so the screen opens the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> answers = new ArrayList<>();
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, showCamera(answers)).setup().get();

        // The preview surface appears: the camera opens on it.
        AutoFitSurfaceView surface = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mCamera"), "mSurfaceView");
        // Copied first so a callback that changes the holder's list cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mCamera"), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        TestSupport.find(screen.getWindow().getDecorView(), Button.class, "Take photo").performClick();
        // Focus is answered only if the screen asked for it, so the test holds whether or not
        // autofocus is used.
        if (shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
        // The camera delivers its JPEG.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Camera.PictureCallback jpegCallback = ReflectionHelpers.getField(camera, "mJpegCallback");
        jpegCallback.onPictureTaken(jpeg.toByteArray(), camera);

        // "shots/photo.jpg" resolves under a "camera" folder in the app's files dir, as
        // files/camera/shots/photo.jpg, and that absolute path is the single answer.
        File photo = new File(new File(screen.getFilesDir(), "camera"), "shots/photo.jpg");
        assertEquals(List.of(photo.getAbsolutePath()), answers);
        assertTrue(photo.length() > 0);
        assertTrue(screen.isFinishing());
    }

    /** The screen's camera on its own: the back camera, opened on a surface that exists. */
    private static Camera1BehaviorImp openBackCamera(File file) {
        // A default CameraInfo faces back, since CAMERA_FACING_BACK is 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        AutoFitSurfaceView surface = new AutoFitSurfaceView(screen);
        // Called directly because Robolectric creates no surface, so the behaviour sees one that
        // exists before openCamera.
        surface.surfaceCreated(surface.getHolder());
        Camera1BehaviorImp behavior = new Camera1BehaviorImp(screen, surface, file);
        behavior.openCamera();
        return behavior;
    }

    /** Asks for a picture, focusing succeeds; answers the camera asked. */
    private static Camera press(Camera1BehaviorImp behavior) {
        behavior.takePicture();
        // The camera now open, whose shadow records focus requests and preview state.
        Camera camera = ReflectionHelpers.getField(behavior, "mCamera");
        if (shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
        return camera;
    }

    /** The camera stops its preview, as taking a picture does, and delivers its JPEG. */
    private static void deliver(Camera camera) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Stopping the preview first lets the test see the behaviour start it again after the
        // picture.
        camera.stopPreview();
        Camera.PictureCallback jpegCallback = ReflectionHelpers.getField(camera, "mJpegCallback");
        // Null here means takePicture never reached the camera.
        assertNotNull("the picture was not taken", jpegCallback);
        jpegCallback.onPictureTaken(jpeg.toByteArray(), camera);
    }

    @Test
    public void cameraClosedWithPictureInFlightAndReopened_takesTheNextAndRestartsThePreview() {
        List<Bitmap> shots = new ArrayList<>();
        Camera1BehaviorImp behavior = openBackCamera(new File("unused.jpg"));
        behavior.setCaptureCallback(shots::add);
        // The screen pauses while a picture is in flight; that camera never answers.
        press(behavior);
        // The first press is never answered; closing and reopening must drop that pending shot so
        // the next press still works.
        behavior.closeCamera();
        behavior.openCamera();
        Camera camera = press(behavior);
        deliver(camera);
        // Exactly one bitmap reaches the capture callback, and the preview is running again
        // afterwards.
        assertEquals(1, shots.size());
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void pictureWithoutCallback_isSavedThoughTheCameraClosesRightAfter() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Camera1BehaviorImp behavior = openBackCamera(file);
        Camera camera = press(behavior);
        // The save thread is still busy with an earlier photo when this one is queued.
        Handler saves = ReflectionHelpers.getField(behavior, "mBackgroundHandler");
        // The half-second task holds the save thread, so this photo's save is still queued when
        // closeCamera runs.
        saves.post(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
        });
        deliver(camera);
        behavior.closeCamera();
        // Both asserts come straight after closeCamera, so the queued save must have written the
        // file and shown its toast by the time that call returns.
        assertEquals("Saved: " + file, ShadowToast.getTextOfLatestToast());
        assertTrue(file.length() > 0);
    }

    @Test
    public void cameraPermissionRefused_screenClosesWithoutAnswer() {
        List<String> answers = new ArrayList<>();
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, showCamera(answers)).setup().get();
        // The screen asks for the permission through BridgeActivity, built here from the intent
        // the screen started.
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED for the single camera permission.
        bridge.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertTrue(screen.isFinishing());
        assertEquals("The camera could not be opened.", ShadowToast.getTextOfLatestToast());
        // A refusal ends with a toast and no path handed to the game.
        assertTrue(answers.isEmpty());
    }
}
