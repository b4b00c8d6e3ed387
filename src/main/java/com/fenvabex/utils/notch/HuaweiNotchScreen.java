/*
 * Detects a display cutout and reads its size by loading a vendor utility class by name through
 * the window's class loader and calling its static methods reflectively. Any exception, including
 * a missing class, is swallowed, so the check falls back to false and the bounds to null.
 */
package com.fenvabex.utils.notch;

import android.graphics.Rect;
import android.view.Window;

import java.lang.reflect.Method;

/**
 * The type Huawei notch screen.
 */
public class HuaweiNotchScreen implements INotchScreen {

    public boolean isNotchScreen(Window window) {
        boolean ret = false;
        try {
            ClassLoader cl = window.getContext().getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The Class object is passed as receiver, which Method.invoke ignores for a static
            // method.
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }

    public Rect getNotchProperties(Window window) {
        Rect rect = null;
        try {
            ClassLoader cl = window.getContext().getClassLoader(); // 获取类加载器
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil"); // 根据类名获取类
            Method get = HwNotchSizeUtil.getMethod("getNotchSize"); // 通过方法名获取方法
            // Index 0 is read as the cutout width and index 1 as its height.
            int[] ret = (int[]) get.invoke(HwNotchSizeUtil);
            rect = NotchCalculate.calculateNotchRect(window.getContext(), ret[0], ret[1]);
        } catch (Exception e) {
        }
        return rect;
    }

}
