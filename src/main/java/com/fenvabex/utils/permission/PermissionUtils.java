package com.fenvabex.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

/**
 * Entry point of the permission requests.
 */
public class PermissionUtils {

    /**
     * A request from any context; from a non-activity context the system prompt is shown by
     * {@link BridgeActivity} in a new task.
     */
    public static Options with(Context context) {
        return new Options(new ContextSource(context));
    }

    /**
     * True when every permission is held.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when one of the denied permissions may no longer be asked for ("don't ask again"):
     * the system gives no rationale for it, so only the settings page can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        Source source = new ContextSource(context);
        for (String permission : deniedPermissions) {
            if (!source.isShowRationalePermission(permission)) {
                return true;
            }
        }
        return false;
    }
}
