// Stand-in for OpenUDID (org.OpenUDID.OpenUDID_manager): sync makes a random 64-bit hex id once
// and keeps it in preferences; getOpenUDID answers null until the first sync.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public final class OpenUDID_manager {
    private static final String PREFS = "openudid_prefs";
    private static final String KEY_ID = "openudid";
    private static volatile String openUDID;

    private OpenUDID_manager() {
    }

    public static synchronized void sync(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = String.format("%016x", new SecureRandom().nextLong());
            prefs.edit().putString(KEY_ID, id).apply();
        }
        openUDID = id;
    }

    public static String getOpenUDID() {
        return openUDID;
    }
}
