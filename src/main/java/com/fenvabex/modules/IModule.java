package com.fenvabex.modules;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * A game module: the application and the game activity hand it their lifecycle, and the game's
 * native calls reach it by action id.
 */
public interface IModule {

    /**
     * Called once the application has loaded and ordered the modules.
     */
    default void onApplicationCreate() {
    }

    void onActivityCreate();

    void onActivityResume();

    void onActivityPause();

    void onActivityDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);

    void onRestart();

    void onConfigurationChanged(Configuration newConfig);

    void onTerminate();

    void onReceiveCppMessage(int action, String params);

    /**
     * Null when this module does not answer the action.
     */
    String onReceiveCppMessageAndReturn(int action, String params);
}
