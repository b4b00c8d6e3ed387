package com.fenvabex.media;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a video file in a frame of the screen or full screen, black around it, with an optional
 * skip button. The end, a skip or a playback error finishes the player: the completion listener
 * then hears once. Rects are in the coordinates of the view the player is added to.
 */
public class WJMoviePlayer extends FrameLayout {

    public interface OnPlayCompletionListener {
        void onCompletion(WJMoviePlayer player);
    }

    private final VideoView mVideoView;
    private OnPlayCompletionListener mListener;
    private boolean mFinished;
    private boolean mPaused;
    private int mPosition;

    public WJMoviePlayer(Activity activity) {
        super(activity);
        setBackgroundColor(Color.BLACK);
        // Touches stop here and do not reach the game.
        setClickable(true);
        mVideoView = new VideoView(activity);
        addView(mVideoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setFrame(Rect rect) {
        setLayout(rect.width(), rect.height(), rect.left, rect.top);
    }

    public void setFullScreen() {
        setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
    }

    private void setLayout(int width, int height, int left, int top) {
        MarginLayoutParams params = getLayoutParams() instanceof MarginLayoutParams
                ? (MarginLayoutParams) getLayoutParams() : new MarginLayoutParams(width, height);
        params.width = width;
        params.height = height;
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
    }

    public void play(String path, OnPlayCompletionListener listener) {
        mListener = listener;
        mVideoView.setOnCompletionListener(mp -> finish());
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            Log.w("WJMoviePlayer", "can't play " + path + ": " + what + "/" + extra);
            finish();
            return true;
        });
        mVideoView.setVideoPath(path);
        mVideoView.start();
    }

    /**
     * A button showing the text at the rect; a click ends the video as if it were over.
     */
    public void showSkipButtonOnClick(String text, Rect rect) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> finish());
        LayoutParams params = new LayoutParams(rect.width(), rect.height());
        MarginLayoutParams own = getLayoutParams() instanceof MarginLayoutParams ? (MarginLayoutParams) getLayoutParams() : null;
        params.leftMargin = rect.left - (own == null ? 0 : own.leftMargin);
        params.topMargin = rect.top - (own == null ? 0 : own.topMargin);
        addView(button, params);
    }

    public void resume() {
        if (mPaused && !mFinished) {
            mPaused = false;
            mVideoView.seekTo(mPosition);
            mVideoView.start();
        }
    }

    public void pause() {
        if (!mFinished && mVideoView.isPlaying()) {
            mPaused = true;
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    /**
     * Stops the video without telling the listener.
     */
    public void releasePlayer() {
        mFinished = true;
        mVideoView.stopPlayback();
    }

    private void finish() {
        if (mFinished) {
            return;
        }
        releasePlayer();
        if (mListener != null) {
            mListener.onCompletion(this);
        }
    }
}
