package com.fenvabex.utils.permission;

import android.content.Context;

/**
 * Explains why the permissions are needed before they are asked for again.
 */
public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
