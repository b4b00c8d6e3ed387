package com.fenvabex.libcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent showCamera(List<String> answers) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FenvabexCamera.getInstance().init(game);
        FenvabexCamera.getInstance().showCamera("shots/photo.jpg", answers::add);
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void photoTakenIsSavedAndItsPathHandedToTheGame() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> answers = new ArrayList<>();
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, showCamera(answers)).setup().get();

        // The preview surface appears: the camera opens on it.
        AutoFitSurfaceView surface = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mCamera"), "mSurfaceView");
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "mCamera"), "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        findButton(screen.getWindow().getDecorView(), "Take photo").performClick();
        if (shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
        // The camera delivers its JPEG.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Camera.PictureCallback jpegCallback = ReflectionHelpers.getField(camera, "mJpegCallback");
        jpegCallback.onPictureTaken(jpeg.toByteArray(), camera);

        File photo = new File(new File(screen.getFilesDir(), "camera"), "shots/photo.jpg");
        assertEquals(List.of(photo.getAbsolutePath()), answers);
        assertTrue(photo.length() > 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cameraPermissionRefused_screenClosesWithoutAnswer() {
        List<String> answers = new ArrayList<>();
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, showCamera(answers)).setup().get();
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        bridge.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertTrue(screen.isFinishing());
        assertEquals("The camera could not be opened.", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());
    }
}
