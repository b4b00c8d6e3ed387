/*
 * Adapts a plain Context to the Source type that the permission requests are built on, so the same
 * request code can run from an activity or from another context such as a service. Each operation
 * checks whether the held context is an Activity. If it is, the activity API is used directly; if
 * not, the operation falls back to a form that works without an activity.
 */
package com.fenvabex.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class ContextSource extends Source {

    private Context mContext;

    public ContextSource(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void startActivity(Intent intent) {
        if (mContext instanceof Activity) { //normal
            mContext.startActivity(intent);
        } else { //service
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在intent没有指定全新的task的情况下，service启动activity需要显式指定，否则会抛出异常
            mContext.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, requestCode);
        } else { //service
            // Without an activity no result can come back, so this branch starts the intent
            // plainly in a new task and leaves requestCode unused.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//在intent没有指定全新的task的情况下，service启动activity需要显式指定，否则会抛出异常
            mContext.startActivity(intent);
        }
    }

    @Override
    public boolean isShowRationalePermission(String permission) {
        if (mContext instanceof Activity) {
            return ((Activity) mContext).shouldShowRequestPermissionRationale(permission);
        } else {
            // Outside an activity the method is looked up reflectively on the package manager's
            // runtime class. Any exception from the lookup, the call or unboxing its result falls
            // through to false.
            PackageManager packageManager = mContext.getPackageManager();
            Class clazz = packageManager.getClass();
            try {
                Method method = clazz.getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});
                if (!method.isAccessible()) method.setAccessible(true);
                return (Boolean) method.invoke(packageManager, permission);
            } catch (Exception e) {
            }
        }
        return false;
    }

}
