// Stand-in for Google Play services App Set (AppSet.getClient): a per-install id, made once and
// kept in the app's preferences, handed out app-scoped; the task completes on the main thread.
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public final class AppSet {
    private static final String PREFS = "gms_appset";
    private static final String KEY_ID = "app_set_id";

    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        final Context app = context.getApplicationContext();
        return () -> {
            TaskCompletionSource<AppSetIdInfo> source = new TaskCompletionSource<>();
            new Handler(Looper.getMainLooper()).post(() -> {
                SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String id = prefs.getString(KEY_ID, null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString(KEY_ID, id).apply();
                }
                source.setResult(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
            });
            return source.getTask();
        };
    }
}
