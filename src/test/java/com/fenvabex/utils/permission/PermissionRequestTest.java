/*
 * Robolectric tests of PermissionUtils runtime requests. When a permission is missing, start
 * launches a BridgeActivity whose intent carries only the missing permissions, and the outcome is
 * reported to the onGranted and onDenied callbacks. answerPrompt plays the user at the system
 * prompt. The tests cover a partial grant, the rationale dialog and its two buttons, requests made
 * from the application context (both already held and missing), and the round trip to the app
 * settings page with its comeback callback.
 */
package com.fenvabex.utils.permission;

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
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each onGranted or onDenied call adds its whole permission list as one element, so assertions
     * compare lists of lists.
     */
    private final List<List<String>> granted = new ArrayList<>();
    private final List<List<String>> denied = new ArrayList<>();

    /** The user answers the bridge's system prompt, allowing the given permissions. */
    private BridgeActivity answerPrompt(Intent bridgeIntent, String... allow) {
        // setup drives the bridge through create and resume, where it asks for its permissions;
        // the shadow records that request for the next line.
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, bridgeIntent).setup().get();
        String[] asked = shadowOf(bridge).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(allow);
        // Every entry of the results array is 0, which equals PERMISSION_GRANTED, yet in the first
        // test LOCATION still ends up denied. So the outcome follows the grants made on the line
        // above, not these codes.
        bridge.onRequestPermissionsResult(1, asked, new int[asked.length]);
        return bridge;
    }

    @Test
    public void onlyMissingPermissionsAreAsked_stillMissingOnesAreDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CAMERA is already held, so only AUDIO and LOCATION should reach the bridge intent.
        shadowOf(app).grantPermissions(CAMERA);
        PermissionUtils.with(activity).runtime().permission(CAMERA, AUDIO, LOCATION)
                .onGranted(granted::add).onDenied(denied::add).start();

        // start does not answer at once: it launches the bridge, whose intent holds the still
        // missing permissions under bridge_permissions.
        Intent bridgeIntent = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{AUDIO, LOCATION}, bridgeIntent.getStringArrayExtra("bridge_permissions"));
        BridgeActivity bridge = answerPrompt(bridgeIntent, AUDIO);

        // AUDIO and CAMERA are now held but LOCATION is not, so onGranted is never called and
        // onDenied gets only the refused LOCATION.
        assertTrue(bridge.isFinishing());
        assertTrue(granted.isEmpty());
        assertEquals(Collections.singletonList(Collections.singletonList(LOCATION)), denied);
        // No rationale from the system: "don't ask again", only the settings page helps.
        assertTrue(PermissionUtils.hasAlwaysDeniedPermission(activity, denied.get(0)));
        // Once the system would show a rationale for LOCATION, the same denied list no longer
        // counts as always denied.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
        assertFalse(PermissionUtils.hasAlwaysDeniedPermission(activity, denied.get(0)));
    }

    @Test
    public void rationaleComesFirst_cancelDeniesWithoutAsking_continueAsks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A rationale is due for CAMERA, so start shows the RuntimeDefaultRationale dialog before
        // any system prompt.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);

        PermissionUtils.with(activity).runtime().permission(CAMERA).rationale(new RuntimeDefaultRationale())
                .onGranted(granted::add).onDenied(denied::add).start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("The game needs the Camera permission. Please allow it.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets any work posted by the click run before the checks. Cancel
        // then leaves no bridge started and CAMERA reported denied.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Collections.singletonList(Collections.singletonList(CAMERA)), denied);

        // A second request with the same rationale: the positive button goes on to the bridge, and
        // granting CAMERA there gives the only onGranted call of this test.
        PermissionUtils.with(activity).runtime().permission(CAMERA).rationale(new RuntimeDefaultRationale())
                .onGranted(granted::add).onDenied(denied::add).start();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        answerPrompt(shadowOf(activity).getNextStartedActivity(), CAMERA);
        assertEquals(Collections.singletonList(Collections.singletonList(CAMERA)), granted);
    }

    @Test
    public void fromApplicationContext_heldAnswersAtOnce_missingGoesThroughNewTask_settingsComeBack() {
        shadowOf(app).grantPermissions(CAMERA);
        // With CAMERA already held, onGranted fires during start itself and no activity is
        // launched, even from the application context.
        PermissionUtils.with(app).runtime().permission(CAMERA).onGranted(granted::add).start();
        assertEquals(1, granted.size());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The two arrays are reported as one list in order, CAMERA then AUDIO, as granted.get(1)
        // checks; CAMERA is already held, so only AUDIO needs the prompt.
        PermissionUtils.with(app).runtime().permission(new String[]{CAMERA}, new String[]{AUDIO})
                .onGranted(granted::add).onDenied(denied::add).start();
        Intent bridgeIntent = shadowOf(app).getNextStartedActivity();
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, as here with the application.
        assertTrue((bridgeIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        answerPrompt(bridgeIntent, AUDIO);
        assertEquals(Arrays.asList(CAMERA, AUDIO), granted.get(1));

        boolean[] cameBack = {false};
        // setting() goes through the bridge to the app details settings page; onComeback is meant
        // to fire when the bridge gets that page's result.
        PermissionUtils.with(app).runtime().setting().onComeback(() -> cameBack[0] = true).start();
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent settings = shadowOf(bridge).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // The callback waits for the result, not for the launch. Even a canceled result counts as
        // coming back.
        assertFalse(cameBack[0]);
        shadowOf(bridge).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(cameBack[0]);
    }
}
