/*
 * Collects a deduplicated list of runtime permissions and the callbacks. start then works out
 * which are missing, may route the ones the system wants explained through the rationale, and asks
 * the system through BridgeActivity. The request is its own executor, so the rationale's answer
 * comes back through execute or cancel. Every path ends in dispatch, which checks the permissions
 * afresh and calls onGranted or onDenied.
 */
package com.fenvabex.utils.permission.runtime;

import android.content.Context;

import com.fenvabex.utils.permission.Action;
import com.fenvabex.utils.permission.BridgeActivity;
import com.fenvabex.utils.permission.PermissionUtils;
import com.fenvabex.utils.permission.Rationale;
import com.fenvabex.utils.permission.RequestExecutor;
import com.fenvabex.utils.permission.Source;

import java.util.ArrayList;
import java.util.List;

/**
 * One request for runtime permissions. Held ones are not asked for again; where the system gives
 * a rationale for a missing one, the rationale (if any) comes first. Ends in onGranted with all
 * the permissions, or onDenied with the ones still missing.
 */
public class PermissionRequest implements RequestExecutor {

    private final Source mSource;
    private final List<String> mPermissions = new ArrayList<>();
    private Rationale<List<String>> mRationale;
    private Action<List<String>> mGranted;
    private Action<List<String>> mDenied;

    PermissionRequest(Source source) {
        mSource = source;
    }

    /**
     * Keeps the first occurrence and its order, and successive calls add up: permission("A", "B",
     * "A") leaves [A, B].
     */
    public PermissionRequest permission(String... permissions) {
        for (String permission : permissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        return this;
    }

    public PermissionRequest rationale(Rationale<List<String>> rationale) {
        mRationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        mGranted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        mDenied = denied;
        return this;
    }

    public void start() {
        // With nothing missing, which includes an empty list, onGranted runs at once with no
        // prompt.
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            dispatch();
            return;
        }
        List<String> rationale = new ArrayList<>();
        for (String permission : denied) {
            if (mSource.isShowRationalePermission(permission)) {
                rationale.add(permission);
            }
        }
        // A rationale is shown only if one is set and the system flags at least one missing
        // permission; otherwise the prompt opens straight away.
        if (mRationale != null && !rationale.isEmpty()) {
            mRationale.showRationale(mSource.getContext(), rationale, this);
        } else {
            execute();
        }
    }

    @Override
    public void execute() {
        // The missing list is worked out again here, so anything granted while the rationale
        // showed is not asked for.
        BridgeActivity.requestPermissions(mSource, getDeniedPermissions().toArray(new String[0]), this::dispatch);
    }

    @Override
    public void cancel() {
        // Ends without prompting; dispatch then reports the ones still missing to onDenied.
        dispatch();
    }

    private List<String> getDeniedPermissions() {
        Context context = mSource.getContext();
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!PermissionUtils.hasPermissions(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void dispatch() {
        List<String> denied = getDeniedPermissions();
        if (denied.isEmpty()) {
            if (mGranted != null) {
                // Passes the whole requested list itself, while onDenied gets only the missing
                // subset.
                mGranted.onAction(mPermissions);
            }
        } else if (mDenied != null) {
            mDenied.onAction(denied);
        }
    }
}
