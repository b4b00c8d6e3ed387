package com.fenvabex;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import wj.utils.WJUtils;

/**
 * The game's activity: its content is the Unity player's view, and it tells the game when the
 * app comes to the foreground or goes to the background.
 */
public class GameActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WJUtils.sendMessageToCpp(WJUtils._UNITY_ACTION_VOID_APP_ENTER_FOREGROUND, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        WJUtils.sendMessageToCpp(WJUtils._UNITY_ACTION_VOID_APP_ENTER_BACKGROUND, "");
    }
}
