/*
 * Acts as an entry activity that saves the launch intent's extras in a static field, then starts
 * AppActivity and finishes itself. When the activity is not the task root but was launched as a
 * launcher MAIN intent, it forwards only if extras exist and otherwise just finishes. onAction
 * handles the privacy-agreement callback: agreement leads to a runtime permission request for
 * permissionArray, or straight to forwarding when that array is empty or already granted, and any
 * other action exits the app. The navigation bar is hidden on create, resume and focus change, and
 * on every dialog window this class shows.
 */
package com.fenvabex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.dialog.PrivacyDialogFragment;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.permission.PermissionUtils;

public class PrivacyPageActivity extends FragmentActivity implements PrivacyDialogFragment.IPrivacyAgreementCallback {
    private static final String TAG = "PrivacyPageActivity";

    /**
     * Returns the extras saved by the latest onCreate; null before any creation or when the
     * launching intent carried none.
     */
    public static Bundle getIntentExtras(){
        return intentExtras;
    }

    /**
     * Static so the extras stay readable after this activity has finished; each onCreate
     * overwrites the value.
     */
    private static Bundle intentExtras;
    /**
     * When false, requestPermissions passes no rationale handler, and a denial still forwards to
     * AppActivity.
     */
    private boolean enableRationale;
    /**
     * An empty array makes an agreement forward at once without any permission request.
     */
    private String[] permissionArray = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the intent check so the extras are also kept on the early-return paths.
        intentExtras = getIntent().getExtras();

        // Resolve 'Task has root activity other than the launcher activity' problem.
        if (isInvalidIntent()) {
            LogUtils.D("app intent is invalid. ");
            // Forwarding is still worth doing when extras exist, because getIntentExtras keeps
            // them reachable for the next activity.
            if (intentExtras != null)
                toNextActivity();
            else
                finish();
            return;
        }

        hideNavigation(getWindow());

        toNextActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume so the bar stays hidden when the user returns to the activity.
        hideNavigation(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideNavigation(getWindow());
    }

    @Override
    public void onAction(int action) {
        // 1: the user agreed
        if (action == 1) {
            // Action 1 is agreement; any other value reaches exitGame.
            if (permissionArray.length > 0) {
                if (!PermissionUtils.hasPermissions(this, permissionArray)) {
                    requestPermissions();
                } else
                    toNextActivity();
            } else
                toNextActivity();
        } else
            exitGame();
    }

    /**
     * Returns true only when this activity is not the task root and the intent has both
     * ACTION_MAIN and CATEGORY_LAUNCHER; a root activity always gets false.
     */
    protected boolean isInvalidIntent() {
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            return intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN);
        }
        return false;
    }

    private void requestPermissions() {
        // With enableRationale set, a non-cancelable dialog explains the request first; OK resumes
        // it through executor.execute() and Cancel exits the app.
        PermissionUtils.with(this).runtime()
                .permission(permissionArray)
                .rationale(enableRationale ? (context, list, executor) -> hideNavigation(
                        new AlertDialog.Builder(PrivacyPageActivity.this)
                                .setCancelable(false)
                                .setTitle(R.string.dialog_rationale_title)
                                .setMessage(R.string.dialog_rationale_msg)
                                .setPositiveButton(R.string.ok_button_text, (dialog, which) -> executor.execute())
                                .setNegativeButton(R.string.cancel_button_text, (dialog, which) -> exitGame())
                                .show().getWindow()
                ) : null)
                .onDenied(list -> {
                    // A denial forwards anyway without rationale; with rationale, a permanently
                    // denied permission opens a settings prompt, and other denials ask again.
                    if (!enableRationale)
                        toNextActivity();
                    else if (PermissionUtils.hasAlwaysDeniedPermission(this, list))
                        hideNavigation(
                                new AlertDialog.Builder(PrivacyPageActivity.this)
                                        .setCancelable(false)
                                        .setTitle(R.string.dialog_rationale_title)
                                        .setMessage(R.string.dialog_rationale_setting_msg)
                                        .setPositiveButton(R.string.dialog_button_setting, (dialog, which) ->
                                                PermissionUtils.with(this).runtime().setting()
                                                        .onComeback(() -> {
                                                            // Only the denied list is rechecked after returning
                                                            // from settings; if any are still missing, the whole
                                                            // request runs again.
                                                            if (PermissionUtils.hasPermissions(this, list.toArray(new String[0])))
                                                                toNextActivity();
                                                            else
                                                                requestPermissions();
                                                        }).start()
                                        )
                                        .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> exitGame())
                                        .show().getWindow()
                        );
                    else
                        requestPermissions();
                })
                .onGranted(list -> toNextActivity())
                .start();

    }

    private void exitGame() {
        AppHelper.exitApp();
    }

    private void toNextActivity() {
        // Stops a second start of AppActivity when more than one callback reaches here after
        // finish() has been called.
        if (isFinishing()) {
            return;
        }

        startActivity(new Intent(this, AppActivity.class));
        finish();
    }

    /**
     * Static and window-based so it works for the activity window and for dialog windows alike.
     */
    private static void hideNavigation(Window window) {
        GameUtils.hideWindowNavigationBar(window);
    }

}
