/*
 * Bridges native action calls to Java modules and returns results to Unity. The three
 * android_callaction_* methods forward unchanged to WJUtils, while android_callback turns results
 * into UnitySendMessage calls on the game object "_LBLibraryUnity_". The UnityPlayer method is
 * looked up once by reflection in the static initializer. If the class or method is absent the
 * field stays null, and every later send is logged and dropped.
 */
package wj.utils;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LBLibraryAndroidUnity {

    private static Method sUnitySendMessage;

    static {
        try {
            Class<?> cls = Class.forName("com.unity3d.player.UnityPlayer");
            sUnitySendMessage = cls.getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
        }
    }

    public static void android_callaction_void(int actionTag, String actionParam) {
        WJUtils.cpp_actionvoid(actionTag, actionParam);
    }

    public static void android_callaction_void_callback(int actionTag, int callbackTag, String actionParam) {
        WJUtils.cpp_actionvoid_callback(actionTag, callbackTag, actionParam);
    }

    public static String android_callaction_retstring(int actionTag, String actionParam) {
        return WJUtils.cpp_action_retstring(actionTag, actionParam);
    }

    public static void android_callback(int tag, String param, int platformTag) {
        // The two negative lifecycle codes (-1001, -1000) call a named Unity method with the
        // current epoch milliseconds as text; every other platformTag goes to Native_Callback.
        switch (platformTag) {
            case WJUtils._UNITY_ACTION_VOID_APP_ENTER_FOREGROUND:
                sendMessageToUnity("ApplicationWillEnterForeground", System.currentTimeMillis() + "");
                break;
            case WJUtils._UNITY_ACTION_VOID_APP_ENTER_BACKGROUND:
                sendMessageToUnity("ApplicationDidEnterBackground", System.currentTimeMillis() + "");
                break;
            default:
                sendMessageToUnity(platformTag, tag, param);
                break;
        }
    }

    private static void sendMessageToUnity(int tag, int callbackId, String msg) {
        // The payload is callbackId#$#msg#$#tag, where tag is the caller's platformTag and
        // callbackId its tag; e.g. callbackId 5, msg "ok", tag 12 gives "5#$#ok#$#12", and a msg
        // containing "#$#" yields extra fields.
        sendMessageToUnity("Native_Callback", callbackId + "#$#" + msg + "#$#" + tag);
    }

    private static void sendMessageToUnity(String methodName, String data) {
        try {
            // The receiver is null because UnitySendMessage is static; the arguments are game
            // object, method name and message.
            sUnitySendMessage.invoke(null, "_LBLibraryUnity_", methodName, data);
        } catch (IllegalAccessException e) {
            Log.e("WJUtilsAndroid", "Failed to send a message to Unity, method invoke error1.");
        } catch (InvocationTargetException e) {
            Log.e("WJUtilsAndroid", "Failed to send a message to Unity, method invoke error2.");
        } catch (NullPointerException e) {
            Log.e("WJUtilsAndroid", "Failed to send a message to Unity, method is null.");
        }
    }
}
