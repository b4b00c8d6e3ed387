package com.fenvabex.utils;

import android.widget.RelativeLayout;

import com.fenvabex.modules.MainModule;
import com.fenvabex.modules.ModuleProvider;

/**
 * 广告工具类
 */
public class AdsUtils {
    /**
     * MainModule's SDK frame, the layer above the game view that holds SDK views such as banners.
     * Null until MainModule.onActivityCreate has built it.
     */
    public static RelativeLayout getSDKViewFrame() {
        return ModuleProvider.get().getGameModule(MainModule.class).getSdkFrameView();
    }
}
