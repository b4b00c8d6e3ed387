// Stand-in for Google Mobile Ads' AdView: a banner. Every load with an ad unit fills, and the
// loaded banner draws a plain box of its AdSize. Its first showing on screen after a load is one
// paid impression. A tap counts as a click that opens and closes the ad at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Extends View, unlike the SDK's AdView, which is a ViewGroup holding the creative; no load
 * reaches a network, and a filled banner only paints a grey box marked Ad.
 */
public class AdView extends View {
    /** What one impression earns, in micros of a US dollar. */
    private static final long VALUE_MICROS = 400;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private ResponseInfo responseInfo;
    private boolean impressionDue;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        // A tap fires clicked, opened and closed back to back, while the SDK's banner opens the
        // landing page and reports closed only when the user returns.
        setOnClickListener(v -> {
            if (responseInfo != null && adListener != null) {
                adListener.onAdClicked();
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        StandInNetwork.request(adUnitId, info -> {
            if (destroyed) {
                return;
            }
            responseInfo = info;
            impressionDue = true;
            invalidate();
            if (adListener != null) {
                adListener.onAdLoaded();
            }
            countImpression();
        }, error -> {
            if (!destroyed && adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        responseInfo = null;
        impressionDue = false;
        invalidate();
    }

    private void countImpression() {
        if (impressionDue && isAttachedToWindow() && isShown()) {
            impressionDue = false;
            // Every impression pays the same fixed 400 micros in USD, where the SDK's paid events
            // carry what each impression earned.
            StandInNetwork.paid(onPaidEventListener, VALUE_MICROS);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        countImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        countImpression();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (responseInfo == null) {
            return;
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 3f);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.6f, paint);
    }
}
