/*
 * Turns permission strings into names for showing to the user. groupName maps each listed
 * permission to the string resource of its group, and transformText uses it to build a list
 * without repeats.
 */
package com.fenvabex.utils.permission;

import android.content.Context;

import com.fenvabex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the permissions as the user knows them.
 */
public class Permission {

    /**
     * The display name of each permission's group, each name once, in the order first met. A
     * permission of no known group shows its own short name, e.g. "BLUETOOTH_CONNECT".
     */
    public static List<String> transformText(Context context, List<String> permissions) {
        // Output order follows the input order, so the first permission of each group fixes where
        // its name appears.
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            int res = groupName(permission);
            // lastIndexOf gives -1 when there is no dot, so the +1 keeps the whole string; e.g.
            // "custom" stays "custom".
            String name = res != 0 ? context.getString(res) : permission.substring(permission.lastIndexOf('.') + 1);
            // Repeats are checked by display name, so READ_CONTACTS and WRITE_CONTACTS give one
            // contacts entry.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * 0 means no known group, and 0 is never a valid resource id.
     */
    private static int groupName(String permission) {
        switch (permission) {
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                return R.string.permission_name_calendar;
            case "android.permission.CAMERA":
                return R.string.permission_name_camera;
            case "android.permission.READ_CONTACTS":
            case "android.permission.WRITE_CONTACTS":
            case "android.permission.GET_ACCOUNTS":
                return R.string.permission_name_contacts;
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
            // Background location shares the location name with fine and coarse location, so
            // asking for all three shows one entry.
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
                return R.string.permission_name_location;
            case "android.permission.RECORD_AUDIO":
                return R.string.permission_name_microphone;
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.CALL_PHONE":
            case "android.permission.READ_CALL_LOG":
            case "android.permission.WRITE_CALL_LOG":
            // All five telephony permissions map to the one phone name.
            case "android.permission.READ_PHONE_NUMBERS":
                return R.string.permission_name_phone;
            case "android.permission.BODY_SENSORS":
                return R.string.permission_name_sensors;
            case "android.permission.SEND_SMS":
            case "android.permission.RECEIVE_SMS":
            case "android.permission.READ_SMS":
                return R.string.permission_name_sms;
            // Storage also covers the newer per-media permissions, so READ_MEDIA_IMAGES and
            // READ_MEDIA_VIDEO together show one storage name.
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VIDEO":
            case "android.permission.READ_MEDIA_AUDIO":
                return R.string.permission_name_storage;
            case "android.permission.POST_NOTIFICATIONS":
                return R.string.permission_name_notifications;
            default:
                // Every other permission, including any not listed above, falls back to its short
                // name in transformText.
                return 0;
        }
    }
}
