package com.fenvabex.utils.permission;

import android.content.Context;
import android.content.Intent;

/**
 * Where a permission request comes from: an activity, or any other context.
 */
public abstract class Source {

    public abstract Context getContext();

    public abstract void startActivity(Intent intent);

    public abstract void startActivityForResult(Intent intent, int requestCode);

    public abstract boolean isShowRationalePermission(String permission);
}
