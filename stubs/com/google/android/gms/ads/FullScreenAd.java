// Part of the Google Mobile Ads stand-in (not an SDK class): a loaded full-screen ad. Shown, it is
// a plain full-screen placeholder that closes on a tap; each showing is one paid impression.
// An ad shows once; showing it again fails as the SDK's does.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class FullScreenAd {
    private final ResponseInfo responseInfo;
    private final long valueMicros;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(ResponseInfo responseInfo, long valueMicros) {
        this.responseInfo = responseInfo;
        this.valueMicros = valueMicros;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** Shows the placeholder titled label; onTap runs when the user taps it, before it closes. */
    protected void present(Activity activity, String label, Runnable onTap) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            }
            return;
        }
        shown = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.DKGRAY);
        View.OnClickListener close = v -> {
            if (onTap != null) {
                onTap.run();
            }
            dialog.dismiss();
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        };
        for (String text : new String[]{label, "Tap to close"}) {
            TextView line = new TextView(activity);
            line.setText(text);
            line.setTextColor(Color.WHITE);
            line.setOnClickListener(close);
            view.addView(line);
        }
        view.setOnClickListener(close);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        StandInNetwork.paid(onPaidEventListener, valueMicros);
    }
}
