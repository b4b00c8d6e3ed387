package com.fenvabex.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvabex.R;

/**
 * The splash: the publisher's logo on white, covering the SDK frame (and the game under it) from
 * show() until hide(). Touches do not reach the game while it shows.
 */
public class CopyrightView extends FrameLayout {

    private final ViewGroup mParent;

    public CopyrightView(Activity activity, ViewGroup parent) {
        super(activity);
        mParent = parent;
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        ImageView logo = new ImageView(activity);
        logo.setImageResource(R.drawable.copyright_logo);
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        if (getParent() == null) {
            mParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
