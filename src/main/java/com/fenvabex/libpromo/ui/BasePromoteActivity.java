package com.fenvabex.libpromo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenvabex.libpromo.utils.PromoteUtils;

/**
 * Full-screen base of the promote screens: no title, no status bar, navigation bar hidden.
 */
public class BasePromoteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        PromoteUtils.hideWindowNavigationBar(getWindow());
    }
}
