/*
 * Robolectric tests of the actions the game sends through TestSupport.call, each with an action
 * number, a numeric tag and a pipe-separated argument string. Every test starts from a freshly
 * launched AppActivity, with UnityPlayer's recorded messages cleared and the intents started
 * during launch drained. It then checks what the action produced: started intents, dialog
 * fragments, toasts, vibrations, views in the SDK frame, and the exact callback strings that
 * reached UnityPlayer. Intents started from the application are read through started(); those
 * started for a result from the game activity are read through the activity's own shadow.
 */
package com.fenvabex.modules;

import static com.fenvabex.TestSupport.await;
import static com.fenvabex.TestSupport.call;
import static com.fenvabex.TestSupport.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvabex.Album;
import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.TestSupport;
import com.fenvabex.libcamera.CameraActivity;
import com.fenvabex.media.WJMoviePlayer;
import com.fenvabex.utils.permission.BridgeActivity;
import com.unity3d.player.UnityPlayer;

import org.OpenUDID.OpenUDID_manager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** The game's MainModule actions, sent over the bridge to the launched game. */
@RunWith(RobolectricTestRunner.class)
public class MainModuleActionsTest {
    /**
     * The application whose shadow collects intents started outside an activity; started() reads
     * them from here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppActivity> controller;
    private AppActivity game;

    @Before
    public void setUp() {
        // The message record is static, so it is cleared before launch or a previous test's
        // answers would match.
        UnityPlayer.clearMessages();
        controller = TestSupport.launchGame();
        game = controller.get();
        // Drained after launch so intents started during launch are not taken for an action's
        // output.
        drain();
    }

    /** Forgets what was started so far. */
    private void drain() {
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // needs no body.
        while (started() != null) {
            // only what the next actions start counts
        }
    }

    /** The game calls action with its callback tag. */
    private static boolean answered(String callback) {
        // Matches a whole recorded message, so the payload must be exact, not a prefix.
        return UnityPlayer.messages().contains("_LBLibraryUnity_ Native_Callback " + callback);
    }

    private Intent started() {
        // Consumes one intent per call; two calls in a row return two different intents, or null
        // once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    private Dialog fragmentDialog(String tag) {
        // Throws a NullPointerException if no fragment carries that tag.
        return ((DialogFragment) game.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The URL the web window shows under this title. */
    private String webPage(String title) {
        View page = fragmentDialog("WebDialogFragment").getWindow().getDecorView();
        // Fails unless the window shows a TextView with the given title; the URL comes from the
        // WebView's last load.
        assertTrue(find(page, TextView.class, title) != null);
        return shadowOf(find(page, WebView.class, null)).getLastLoadedUrl();
    }

    private void closeWebPage() {
        find(fragmentDialog("WebDialogFragment").getWindow().getDecorView(), Button.class, "Close").performClick();
        // Idled so the dismissal completes before the next action opens a window under the same
        // fragment tag.
        ShadowLooper.idleMainLooper();
    }

    /** A picture the game wrote in its files. */
    private File picture(String name) throws Exception {
        File file = new File(game.getFilesDir(), name);
        // Three arbitrary bytes; the actions only need a file that exists.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }

    @Test
    public void link1_opensTheWebTheMarketOrTheInnerWindow() {
        call(1, 1, "https://frozen.example/news");
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://frozen.example/news", web.getDataString());

        call(1, 1, "appmarket://details?id=com.fenvabex.icecastle");
        // The appmarket scheme comes out as a market URI started as an intent.
        assertEquals("market://details?id=com.fenvabex.icecastle", started().getDataString());

        call(1, 1, "https://frozen.example/help|||https://frozen.example/else");
        // With several addresses joined by "|||", nothing is started and only the first address
        // opens in the inner window.
        assertNull(started());
        assertEquals("https://frozen.example/help", webPage(""));
    }

    @Test
    public void webPages29And63AddTheirParameters_75Answers76OnClose() {
        call(29, 2, "frozen|https://award.example/show?x=1");
        // The parameters are joined with "&" because the address already has a query, "?x=1".
        assertEquals("https://award.example/show?x=1&appId=frozen&platform=googleplay&likeInfo.udid="
                + OpenUDID_manager.getOpenUDID() + "&likeInfo.mac=02:00:00:00:00:00&lang=en", webPage("Award Show"));
        closeWebPage();
        call(29, 2, "https://award.example/plain");
        // Without a leading name and "|", the address is shown unchanged.
        assertEquals("https://award.example/plain", webPage("Award Show"));
        closeWebPage();

        call(63, 2, "frozen|https://parents.example/");
        // This address has no query, so the parameters start with "?".
        assertEquals("https://parents.example/?appId=frozen&devicetype=googleplay&os_lang=en", webPage("For Parents"));
        closeWebPage();
        // Closing the window of action 63 sends no 76 answer; only action 75 answers 76, and only
        // on close.
        assertFalse(answered("2#$##$#76"));

        call(75, 3, "https://candy.example/story");
        assertEquals("https://candy.example/story", webPage("Candy Story"));
        assertFalse(answered("3#$##$#76"));
        closeWebPage();
        assertTrue(answered("3#$##$#76"));
    }

    @Test
    public void mail2AttachesThePicture_share8AnswersToTheGame_shortMailSendsWhatItHas() throws Exception {
        File shot = picture("shot.png");
        call(2, 4, "help@studio.example|Feedback|It froze|" + shot);
        // Arguments here are address, subject, text and picture path; the send intent arrives
        // wrapped in a chooser.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Choose an app", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"help@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It froze", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", mail.getType());
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is attached as a content URI from a file provider, not as a file path.
        assertEquals("content://com.fenvabex.frozenworld.game.files.provider/files/shot.png", attached.toString());

        call(8, 4, "x|" + shot + "|Look at my castle");
        // Share is started for a result from the game activity, with request code 8, so it is read
        // from the activity's shadow.
        ShadowActivity.IntentForResult share = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(8, share.requestCode);
        Intent shared = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at my castle", shared.getStringExtra(Intent.EXTRA_TEXT));
        // The share reuses the same content URI the mail attached.
        assertEquals(attached, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        call(2, 4, "help@studio.example|Feedback");
        // With only two fields, the mail has a subject but no text and is typed text/plain.
        Intent shortMail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feedback", shortMail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(shortMail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", shortMail.getType());
    }

    @Test
    public void saveToAlbum6And17_aMissingFileSavesNothing() throws Exception {
        // Album.install sets up the album that records inserted rows and written bytes.
        Album album = Album.install();
        call(6, 5, picture("castle.png").getPath());
        // Saving finishes asynchronously, so the test waits for the first toast.
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("The picture was saved to the album.", ShadowToast.getTextOfLatestToast());
        ContentValues row = album.rows.get(0);
        assertEquals("castle.png", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/jpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // Published once written.
        assertEquals(Integer.valueOf(0), row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertTrue(album.bytes(0) > 0);

        call(17, 5, picture("shared.png").getPath());
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("shared.png", album.rows.get(1).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));

        call(6, 5, new File(game.getFilesDir(), "gone.png").getPath());
        // Nothing observable happens for a missing file, so a short sleep and one idle stand in
        // for waiting before the counts are checked.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(2, album.rows.size());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void haptics133TakeDurationAndStrength_vibrate117Lasts500ms() {
        // Checks that the manifest requests VIBRATE, without which the vibrations below could not
        // run.
        assertTrue(Arrays.asList(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .requestedPermissions).contains(Manifest.permission.VIBRATE));
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        call(133, 6, "30|2");
        // "30|2" vibrates for 30 ms, and a strength of 2 gives an amplitude of 200 out of 255.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        // ShadowVibrator keeps the segments in a private static field, reached by reflection.
        List<?> segments = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
        assertEquals(200 / 255f, (float) ReflectionHelpers.callInstanceMethod(segments.get(0), "getAmplitude"), 0.001f);
        call(133, 6, "7");
        // A single field "7" yields 40 ms at full amplitude.
        assertEquals(40, shadowOf(vibrator).getMilliseconds());
        assertEquals(1f, (float) ReflectionHelpers.callInstanceMethod(segments.get(0), "getAmplitude"), 0.001f);

        call(117, 6, "");
        // Action 117 vibrates for 500 ms regardless of its argument.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void video90PlaysInTheSdkFrame_followsTheActivity_endAnswers90() {
        // Arguments are path, skip label, skip rect and player frame; this frame gives a player as
        // wide as its parent.
        call(90, 7, "/sdcard/intro.mp4|Skip|700,10,80,40|0,0,0,0");
        ViewGroup frame = game.findViewById(R.id.sdk_frame);
        WJMoviePlayer player = find(frame, WJMoviePlayer.class, null);
        ShadowVideoView video = shadowOf(find(player, VideoView.class, null));
        assertEquals("/sdcard/intro.mp4", video.getVideoPath());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);

        controller.pause();
        // The player follows the activity: pausing the controller pauses the video, and resuming
        // restarts it.
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        find(player, Button.class, "Skip").performClick();
        // Skip answers action 90 with "0" as the first field and removes the player from the
        // frame.
        assertTrue(answered("0#$##$#90"));
        assertNull(find(frame, WJMoviePlayer.class, null));
    }

    @Test
    public void camera30AnswersThePhotosPathWithTheTagOfItsRequest() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // A registered camera and a granted permission let the camera screen open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        call(30, 8, "shots/e2e.jpg");
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, started()).setup().get();
        // Another call in between, with tag 9, checks that the photo answer still carries the tag
        // 8 of its own request.
        call(43, 9, "another call meanwhile");

        Object behavior = ReflectionHelpers.getField(screen, "mCamera");
        SurfaceView surface = ReflectionHelpers.getField(behavior, "mSurfaceView");
        // Iterates over a copy, because a callback may change the holder's callback list while it
        // runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        find(screen.getWindow().getDecorView(), Button.class, "Take photo").performClick();
        Camera camera = ReflectionHelpers.getField(behavior, "mCamera");
        // The auto-focus callback is completed only when the screen asked for focus.
        if (shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ((Camera.PictureCallback) ReflectionHelpers.getField(camera, "mJpegCallback")).onPictureTaken(jpeg.toByteArray(), camera);

        // The photo is written under files/camera at the relative path given in the call.
        File photo = new File(new File(game.getFilesDir(), "camera"), "shots/e2e.jpg");
        assertTrue(photo.length() > 0);
        // The answer carries tag 8, the photo's absolute path and -1.
        assertTrue(answered("8#$#" + photo.getAbsolutePath() + "#$#-1"));
    }

    /** The user answers the system prompt the bridge shows, allowing what is given. */
    private void answerPrompt(String... allow) {
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, started()).setup().get();
        // The bridge activity reports the permissions it requested; they are answered below with
        // request code 1.
        String[] asked = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(allow);
        // A new int array is all zeros, which equals PERMISSION_GRANTED for every entry, so only
        // the shadow's granted set separates allowed from refused.
        bridge.onRequestPermissionsResult(1, asked, new int[asked.length]);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void permission6001Answers6002_aRefusalGoesThroughSettings_anEmptyListAsksNothing() {
        call(6001, 10, Manifest.permission.CAMERA);
        answerPrompt(Manifest.permission.CAMERA);
        assertTrue(answered("10#$#Y#$#6002"));

        // Refused for good: only the settings page can allow it now.
        call(6001, 11, Manifest.permission.RECORD_AUDIO);
        answerPrompt();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // Refusing everything brings up a dialog that names the permission as Microphone.
        assertTrue(shadowOf(settings).getMessage().toString().contains("Microphone"));
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, started()).setup().get();
        Intent page = shadowOf(bridge).getNextStartedActivityForResult().intent;
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission is granted while on the settings page; the answer is still Y although the
        // result is RESULT_CANCELED.
        shadowOf(bridge).receiveResult(page, Activity.RESULT_CANCELED, null);
        assertTrue(answered("11#$#Y#$#6002"));
        assertFalse(answered("11#$#N#$#6002"));
        // Drained so intents left by the settings flow do not leak into the next call.
        drain();

        call(6001, 12, "");
        // An empty permission argument starts no bridge and sends no answer under tag 12.
        assertNull(started());
        assertTrue(UnityPlayer.messages().stream().noneMatch(m -> m.contains(" 12#$#")));
    }

    @Test
    public void giftCode108RedeemedAnswers109_anEmptyCodeIsNotSent() {
        call(108, 13, "");
        AlertDialog gift = (AlertDialog) fragmentDialog("GiftCodeDialogFragment");
        EditText field = find(gift.getWindow().getDecorView(), EditText.class, null);
        gift.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please enter a gift code.", ShadowToast.getTextOfLatestToast());
        assertTrue(gift.isShowing());
        // An empty code shows a toast, keeps the dialog open and never shows the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        field.setText("FROZEN2024");
        gift.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog verifying = ShadowDialog.getLatestDialog();
        assertTrue(verifying.isShowing());
        // A valid code shows the verifying dialog until the answer arrives; both dialogs close
        // after answer 109.
        assertEquals("Verifying the gift code…", shadowOf((AlertDialog) verifying).getMessage().toString());
        await(() -> answered("13#$##$#109"));
        assertFalse(verifying.isShowing());
        assertFalse(gift.isShowing());
    }

    @Test
    public void updateDialogOpensFiveSecondsAfterLaunch_itsButtonOpensTheStore() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        // idleFor advances the main looper's clock; at 4,900 ms no dialog exists, and the next 100
        // ms completes the five seconds.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version (1.3.13) is available. Update now?", shadowOf(update).getMessage().toString());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button starts the store for the game's own package from the application.
        assertEquals("market://details?id=com.fenvabex.frozenworld", started().getDataString());
    }
}
