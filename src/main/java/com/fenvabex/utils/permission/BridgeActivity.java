package com.fenvabex.utils.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * A transparent activity that asks the system on behalf of any context (an application context
 * too): the permission prompt, or a settings page it waits to come back from. The caller's
 * callback runs once the answer is in, then the bridge closes.
 */
public final class BridgeActivity extends Activity {
    private static final String KEY_ID = "bridge_id";
    private static final String KEY_PERMISSIONS = "bridge_permissions";
    private static final String KEY_INTENT = "bridge_intent";
    private static final SparseArray<Runnable> sCallbacks = new SparseArray<>();
    private static int sNextId;

    public static void requestPermissions(Source source, String[] permissions, Runnable callback) {
        source.startActivity(newIntent(source, callback).putExtra(KEY_PERMISSIONS, permissions));
    }

    public static void startForResult(Source source, Intent target, Runnable callback) {
        source.startActivity(newIntent(source, callback).putExtra(KEY_INTENT, target));
    }

    private static Intent newIntent(Source source, Runnable callback) {
        int id = ++sNextId;
        sCallbacks.put(id, callback);
        return new Intent(source.getContext(), BridgeActivity.class).putExtra(KEY_ID, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated (e.g. turned): the request is already with the system.
        if (savedInstanceState != null) {
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (permissions != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, 1);
            } else {
                finishRequest();
            }
            return;
        }
        try {
            startActivityForResult((Intent) getIntent().getParcelableExtra(KEY_INTENT), 2);
        } catch (ActivityNotFoundException e) {
            finishRequest();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finishRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        finishRequest();
    }

    private void finishRequest() {
        int id = getIntent().getIntExtra(KEY_ID, 0);
        Runnable callback = sCallbacks.get(id);
        sCallbacks.remove(id);
        finish();
        if (callback != null) {
            callback.run();
        }
    }
}
