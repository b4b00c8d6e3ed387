/*
 * Looks up Unity's player class by reflection once, at class load, and forwards ad events to a
 * fixed Unity object and callback method. When the class is missing, the failure is logged at load
 * time and sendMessage does nothing.
 */
package com.fenvabex.libpromo.utils;

import com.fenvabex.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UnityMessageUtils {

    private static final String TAG = "UnityMessageUtils";
    private static Class<?> sUnityPlayerClass;

    static {
        try {
            sUnityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
        } catch (ClassNotFoundException e) {
            LogUtils.W("Promo Init Unity Message Utils failed.");
            e.printStackTrace();
        }
    }

    public static void sendMessage(int time, int adId, String name) {
        try {
            if (sUnityPlayerClass != null) {
                // The fields are joined in the order adId, name, time, which differs from the
                // parameter order. For example, time 30, adId 5 and name "reward" give
                // "5#$#reward#$#30".
                String sendParam = adId + "#$#" + name + "#$#" + time;
                // The method is looked up again on every call. It is invoked with a null target
                // because UnitySendMessage is static.
                Method unitySendMessageMethod = sUnityPlayerClass.getMethod("UnitySendMessage",
                        String.class, String.class, String.class);

                unitySendMessageMethod.invoke(null, "_LBLibraryUnity_", "Native_Callback", sendParam);
                LogUtils.W("Promo Send Unity Message success.");
            }
        } catch (NoSuchMethodException e) {
            LogUtils.W("Promo Send Unity Message failed.");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LogUtils.W("Promo Send Unity Message failed.");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtils.W("Promo Send Unity Message failed.");
            e.printStackTrace();
        }
    }
}
