package com.fenvabex.utils.notch;

import android.graphics.Rect;
import android.view.Window;

/**
 * A way to read the screen's notch.
 */
public interface INotchScreen {

    boolean isNotchScreen(Window window);

    /**
     * The notch's rect in screen pixels, or null when unknown.
     */
    Rect getNotchProperties(Window window);
}
