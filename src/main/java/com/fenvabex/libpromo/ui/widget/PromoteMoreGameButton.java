/*
 * An ImageView that loads its icons from URLs through Picasso and steps to the next one every
 * three seconds on the main thread. setData restarts the cycle unless pauseAllRunnable was called
 * last. resumeAllRunnable and pauseAllRunnable start and stop it. Visibility is separate from the
 * cycle, so icons can keep cycling while the button is hidden.
 */
package com.fenvabex.libpromo.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvabex.libpromo.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The floating more-game button. It shows the small icons in turn, one every few seconds while
 * resumed, and stays hidden until shown.
 */
public class PromoteMoreGameButton extends ImageView {

    private static final long CYCLE_INTERVAL = 3000;

    /**
     * Bound to the main looper, so the cycle task and its Picasso loads run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> icons;
    private int current;
    /**
     * True from the start, so data set before any resume call begins cycling at once.
     */
    private boolean resumed = true;

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            // Wraps around: with three icons the index goes 0, 1, 2, 0.
            current = (current + 1) % icons.size();
            showIcon();
            // The task posts itself again; only removeCallbacks ends the chain.
            handler.postDelayed(this, CYCLE_INTERVAL);
        }
    };

    public PromoteMoreGameButton(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setContentDescription(context.getString(R.string.promo_more_games));
        setVisibility(GONE);
    }

    /**
     * Large or normal size; keeps the layout params the parent gave.
     */
    public void setStyle(boolean enableLargeStyle) {
        // Converts dp to pixels; at a density of 2.0 this gives 144 for large and 104 for normal.
        int size = Math.round(getResources().getDisplayMetrics().density * (enableLargeStyle ? 72 : 52));
        ViewGroup.LayoutParams lp = getLayoutParams();
        // With no params yet, RelativeLayout params are created. Otherwise the parent's own params
        // get the new size.
        if (lp == null) {
            setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        } else {
            lp.width = size;
            lp.height = size;
            setLayoutParams(lp);
        }
    }

    public void setData(List<String> smallIcons) {
        icons = smallIcons;
        // New data always starts again from the first icon.
        current = 0;
        if (isAvailable()) {
            showIcon();
        }
        if (resumed) {
            resumeAllRunnable();
        }
    }

    public void resumeAllRunnable() {
        resumed = true;
        // Removing first keeps repeated calls from stacking several cycles.
        handler.removeCallbacks(cycleTask);
        // With one icon there is nothing to cycle, so only the first load shows.
        if (isAvailable() && icons.size() > 1) {
            handler.postDelayed(cycleTask, CYCLE_INTERVAL);
        }
    }

    public void pauseAllRunnable() {
        resumed = false;
        handler.removeCallbacks(cycleTask);
    }

    /**
     * True once icons have arrived.
     */
    public boolean isAvailable() {
        return icons != null && !icons.isEmpty();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void showIcon() {
        Picasso.get().load(icons.get(current)).into(this);
    }
}
