// Stand-in for the Unity engine's player (the engine host is not rebuilt here). It is the game's
// view, a plain FrameLayout, and UnitySendMessage prints each message the native layer sends to
// the game as "unity> object method message" and keeps them in order for a run or a test to read.
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final List<String> MESSAGES = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        synchronized (MESSAGES) {
            MESSAGES.add(line);
        }
        System.out.println("unity> " + line);
    }

    /** The messages sent so far, oldest first. */
    public static List<String> messages() {
        synchronized (MESSAGES) {
            return new ArrayList<>(MESSAGES);
        }
    }

    public static void clearMessages() {
        synchronized (MESSAGES) {
            MESSAGES.clear();
        }
    }
}
