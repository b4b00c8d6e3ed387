/*
 * Shows a full-screen video interstitial: a MediaPlayer draws the ad video onto a TextureView, and
 * when the video ends, fails or is skipped, a landing page with the app's icon, text, image and a
 * wobbling button replaces it. onCreate reads the ad data from the intent and builds the video
 * page, then the landing page, then the player; the landing page clones the video page's button
 * animator, so initView must run before initLandingView. Player progress lives in currentStatus,
 * which the surface, prepare, info and lifecycle callbacks read and update, so start, pause and
 * resume only act in matching states. A repeating countdown task and a buffering timeout decide
 * when the skip button appears, and messages go out through LocalBroadcastReceiverManager when the
 * ad shows, on click-through and on destroy.
 */
package com.fenvabex.libpromo.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.libpromo.PromoteVideoAttachAd;
import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.api.PromoteInterstitialData;
import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * 视频插屏
 */
public class PromoteVideoActivity extends BasePromoteActivity {

    private static final String TAG = "PromoteAd";

    /**
     * Player states kept in currentStatus. The usual path is IDLE, PREPARING, PREPARED, STARTING,
     * then PLAYING, with BUFFERING and PAUSE in between. PREPARING_PAUSE marks an activity pause
     * that came while prepareAsync was still running. RESET follows release, and no other method
     * acts on it.
     */
    private static final int STATUS_IDLE = -1;
    private static final int STATUS_PREPARING = 0;
    private static final int STATUS_PREPARED = 1;
    private static final int STATUS_STARTING = 2;
    private static final int STATUS_PLAYING = 3;
    private static final int STATUS_BUFFERING = 4;
    private static final int STATUS_PAUSE = 5;
    private static final int STATUS_COMPLETE = 6;
    private static final int STATUS_RESET = 7;
    private static final int STATUS_PREPARING_PAUSE = 8;

    private MediaPlayer mMediaPlayer;
    private TextureView textureView;
    private Surface surface;
    private int currentStatus;
    private TextView skipView;
    private TextView countDownView;
    private ProgressBar progressBar;

    private HandlerThread mHandlerThread;
    private Handler mWorkerHandler;
    private ObjectAnimator mLandPageButtonAnimator;
    private ObjectAnimator mVideoPageButtonAnimator;

    /**
     * Milliseconds of playback before the skip button may appear, from the ad's delay in seconds;
     * a delay of 5 gives 5000.
     */
    private long videoSkipDelay;
    private boolean showVideoSkip;
    private boolean clickClose;
    /**
     * Posted by showBufferingDialog 5000 ms ahead and removed by hideBufferingDialog, so the skip
     * button appears only if buffering or the first frame takes five seconds or more.
     */
    private final Runnable timeOutTask = () -> skipView.setVisibility(View.VISIBLE);
    /**
     * Runs on the UI thread about once a second after preparation. It shows the remaining whole
     * seconds and reveals skip once playback nears videoSkipDelay. For example, duration 15000 and
     * position 3200 leave 11800 ms, so the view shows "11".
     */
    private Runnable countdownTask = () -> {
        long currentPosition = mMediaPlayer.getCurrentPosition();
        long duration = mMediaPlayer.getDuration();
        long leftDuration = (duration - currentPosition);
        countDownView.setText(String.valueOf(leftDuration / 1000));
        // The 300 ms slack lets a tick just short of the delay count: with a delay of 5000, a
        // position of 4700 already shows skip.
        if (showVideoSkip && currentPosition + 300 >= videoSkipDelay) {
            skipView.setVisibility(View.VISIBLE);
        }
        // The task reschedules itself while more than 100 ms remain, so the chain ends on its own
        // near the end of the video.
        if (leftDuration > 100) {
            countDownView.postDelayed(this.countdownTask, 1000);
        }
    };

    /**
     * Time of the last back press that was acted on; it works with clickInterval to ignore repeat
     * presses within 600 ms.
     */
    private long lastClickTime;
    private long clickInterval = 600;
    private PromoteVideoAttachAd videoAttachAd;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_video);
        Intent intent = getIntent();
        // When set, clicking through on the landing page closes the activity unless the link type
        // is "download".
        clickClose = intent.getBooleanExtra("clickClose", false);
        final PromoteInterstitialData interData = (PromoteInterstitialData) intent.getSerializableExtra("data");
        if (interData == null) {
            Log.w(TAG, "Video inter show failed. Data is null.");
            finish();
            return;
        }

        if (interData.getMaterials() == null) {
            Log.w(TAG, "Video inter show failed. Materials is null.");
            finish();
            return;
        }
        // Loaded up front so the landing page's close button can call show on it later.
        videoAttachAd = new PromoteVideoAttachAd(this);
        videoAttachAd.loadAd();
        // Worker thread and handler are quit and cleared in onDestroy.
        mHandlerThread = new HandlerThread("PromoteVideoWorkerHandler");
        mHandlerThread.start();
        mWorkerHandler = new Handler(mHandlerThread.getLooper());
        showVideoSkip = interData.isIsVideoSkip();
        // The long literal makes the multiplication produce a long value.
        videoSkipDelay = interData.getVideoJumpDelay() * 1000L;
        if (PromoteSDK.isDebug()) Log.d(TAG, "Video inter init.");
        initView(interData);
        initLandingView(interData);
        initVideoPlayer(interData);
        //Inter show
        LocalBroadcastReceiverManager.getInstance().sendMessage(1000, interData);
    }

    private void initLandingView(final PromoteInterstitialData interData) {

        ViewGroup landingSummary = findViewById(R.id.cl_landing_summary);
        landingSummary.setOnClickListener(v -> {
            // finish only schedules the close, so openUrl below still runs; for download links the
            // activity stays open.
            if (clickClose && !"download".equals(interData.getLinkType())) {
                finish();
            }
            openUrl(interData);
        });
        TextView landingTitle = findViewById(R.id.tv_landing_title);
        landingTitle.setText(interData.getAppName());
        TextView landingDesc = findViewById(R.id.tv_landing_desc);
        landingDesc.setText(interData.getMaterials().getDesc());

        TextView landingClose = findViewById(R.id.tv_landing_close);
        // Closing the landing page calls show on the attached ad rather than finishing here.
        landingClose.setOnClickListener(v ->videoAttachAd.show());

        TextView landingDownload = findViewById(R.id.tv_landing_download);
        // An installed app gets the "open" label instead of the default download text.
        boolean isAlreadyInstall = PromoteUtils.isAlreadyInstall(interData.getAppId());
        if (isAlreadyInstall) {
            landingDownload.setText(R.string.promo_txt_open);
        }
        landingDownload.setOnClickListener(v -> {
            if (clickClose && !"download".equals(interData.getLinkType())) {
                finish();
            }
            openUrl(interData);
        });

        ImageView landingIcon = findViewById(R.id.im_landing_icon);
        Picasso.get().load(interData.getIcon()).into(landingIcon);

        ImageView largeImageView = findViewById(R.id.im_large_image);
        Picasso.get().load(interData.getMaterials().getPic()).fit().into(largeImageView);
        // Reuses the wobble set up in initView, aimed at the landing button; it needs
        // mVideoPageButtonAnimator to be built already, which is why initView runs first in
        // onCreate.
        mLandPageButtonAnimator = mVideoPageButtonAnimator.clone();
        mLandPageButtonAnimator.setTarget(landingDownload);
        mLandPageButtonAnimator.start();
    }

    private void initView(final PromoteInterstitialData interData) {
        ViewGroup bottomSummary = findViewById(R.id.cl_bottom_summary);
        bottomSummary.setOnClickListener(v -> openUrl(interData));

        TextView mute = findViewById(R.id.tv_mute);
        mute.setOnClickListener(v -> {
            // The view's tag holds the mute state: no tag means sound on, so the first tap mutes
            // and sets the tag to "muted".
            Object value = mute.getTag();
            if ("muted".equals(value)) {
                mute.setTag(null);
                unMuteVideo();
                mute.setBackground(getResources().getDrawable(R.drawable.promote_unmute, getTheme()));
            } else {
                mute.setTag("muted");
                muteVideo();
                mute.setBackground(getResources().getDrawable(R.drawable.promote_mute, getTheme()));
            }
        });

        TextView title = findViewById(R.id.tv_title);
        title.setText(interData.getAppName());

        TextView desc = findViewById(R.id.tv_desc);
        desc.setText(interData.getMaterials().getDesc());

        ImageView icon = findViewById(R.id.im_icon);
        Picasso.get().load(interData.getIcon()).into(icon);

        TextView download = findViewById(R.id.tv_download);
        boolean isAlreadyInstall = PromoteUtils.isAlreadyInstall(interData.getAppId());
        if (isAlreadyInstall) {
            download.setText(R.string.promo_txt_open);
        }
        download.setOnClickListener(v -> openUrl(interData));

        TextView skip = findViewById(R.id.tv_skip);
        skip.setVisibility(View.GONE);
        skip.setOnClickListener(v -> {
            // Stops the countdown before releasing the player, since the countdown task reads the
            // player's position.
            stopCountdownTask();
            stopAnyPlayback();
            openLandingPage(interData);
            PromoteTracker.trackInter().videoSkip().extra(interData).start();
        });

        // Wobble keyframes in degrees over one second, repeated forever.
        // Auto-cancel stops any other ObjectAnimator on the same target and property when this one
        // starts.
        mVideoPageButtonAnimator = ObjectAnimator.ofFloat(download, "rotation", 0f, -10f, 0f, 10f, -8f,
                0f, 8f, 0f, -4f, 0, 0f);
        mVideoPageButtonAnimator.setDuration(1000);
        mVideoPageButtonAnimator.setAutoCancel(true);
        mVideoPageButtonAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mVideoPageButtonAnimator.start();
    }

    private void muteVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(0, 0);
        }
    }

    private void unMuteVideo() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(1f, 1f);
        }
    }

    private void stopAnyPlayback() {
        // Set before release so that later pause or resume calls match none of their states and do
        // nothing; the null check lets this run again from onDestroy after completion or error.
        currentStatus = STATUS_RESET;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void openLandingPage(PromoteInterstitialData interData) {
        View landingPage = findViewById(R.id.fm_landing_page);
        landingPage.setVisibility(View.VISIBLE);
        mLandPageButtonAnimator.start();
    }

    private void openUrl(PromoteInterstitialData interData) {
        // Every click-through sends message 1001 with the ad data after opening the link.
        PromoteUtils.openUrl(interData.getAppLink(), interData.getLinkType());
        LocalBroadcastReceiverManager.getInstance().sendMessage(1001, interData);
    }

    private void initVideoPlayer(final PromoteInterstitialData interData) {
        // Without a video URL no player is created, and the pause and resume paths skip on a null
        // player.
        if (interData.getMaterials() == null || interData.getMaterials().getVid() == null) {
            Log.w(TAG, "Video inter init failed. Materials is null.");
            return;
        }

        skipView = findViewById(R.id.tv_skip);
        progressBar = findViewById(R.id.video_buffer_progress_bar);

        countDownView = findViewById(R.id.tv_countdown);
        countDownView.setText("0");
        String vid = interData.getMaterials().getVid();
        // With the cache proxy, the player reads the video through the proxy's local URL; without
        // it, from the original URL.
        HttpProxyCacheServer proxy = PromoteSDK.getProxy();
        if (proxy != null) {
            vid = proxy.getProxyUrl(vid);
        }
        // IDLE tells the surface listener that prepare has not been called yet.
        currentStatus = STATUS_IDLE;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // onPause during preparation leaves the status at PREPARING_PAUSE, so playback is not
        // started here. The status still becomes PREPARED, so resumeMediaPlayer can start it later.
        // The countdown starts either way.
        mMediaPlayer.setOnPreparedListener(mp -> {
            if (PromoteSDK.isDebug())
                Log.d(TAG, "onPrepared...");
            if (currentStatus != STATUS_PREPARING_PAUSE) {
                currentStatus = STATUS_PREPARED;
                startMediaPlayer();
            } else {
                currentStatus = STATUS_PREPARED;
            }
            startCountdownTask();
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (PromoteSDK.isDebug())
                Log.d(TAG, "onComplete...");
            currentStatus = STATUS_COMPLETE;
            stopCountdownTask();
            stopAnyPlayback();
            openLandingPage(interData);
            trackCompleteEvent(interData);
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "Video inter play video error." + what + " " + extra);
            currentStatus = STATUS_COMPLETE;
            stopCountdownTask();
            stopAnyPlayback();
            openLandingPage(interData);
            return false;
        });
        // Buffering start shows the progress bar and arms the skip timeout; buffering end and the
        // first rendered frame hide the bar and cancel the timeout.
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    currentStatus = STATUS_BUFFERING;
                    if (PromoteSDK.isDebug())
                        Log.d(TAG, "media start buffering... ");
                    showBufferingDialog();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    currentStatus = STATUS_PLAYING;
                    if (PromoteSDK.isDebug())
                        Log.d(TAG, "media end buffering... ");
                    hideBufferingDialog();
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (PromoteSDK.isDebug())
                        Log.d(TAG, "media start rendering... ");
                    currentStatus = STATUS_PLAYING;
                    hideBufferingDialog();
                    break;
            }
            return false;
        });
        try {
            mMediaPlayer.setDataSource(vid);
        } catch (IOException e) {
            Log.w(TAG, "Video inter init failed. ", e);
            // Without a source the player cannot be prepared; the landing page replaces the video
            // as on a play error.
            stopAnyPlayback();
            openLandingPage(interData);
            return;
        }

        textureView = findViewById(R.id.video_player);
        // Preparing needs a surface, so it starts now only if the TextureView already has one;
        // otherwise the listener below prepares it.
        if (textureView.isAvailable()) {
            surface = new Surface(textureView.getSurfaceTexture());
            mMediaPlayer.setSurface(surface);
            prepareMediaPlayer();
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    if (PromoteSDK.isDebug())
                        Log.d(TAG, "onSurfaceTextureAvailable...");
                    if (mMediaPlayer != null) {
                        surface = new Surface(surfaceTexture);
                        mMediaPlayer.setSurface(surface);
                        // A surface that comes back after preparation but before start begins
                        // playback; in other states only the new surface is attached.
                        if (currentStatus == STATUS_IDLE) {
                            prepareMediaPlayer();
                        } else if (currentStatus == STATUS_PREPARED) {
                            startMediaPlayer();
                        }
                    }
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    if (PromoteSDK.isDebug())
                        Log.d(TAG, "onSurfaceTextureDestroyed...");
                    pauseMediaPlayer();
                    // Returning true lets TextureView release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
        }
        // The progress bar and the five-second skip timeout stay armed until buffering ends or the
        // first frame renders.
        showBufferingDialog();
    }

    private void startCountdownTask() {
        // Removing any pending run first keeps a single countdown chain going even if this is
        // called again.
        skipView.removeCallbacks(countdownTask);
        skipView.post(countdownTask);
    }

    private void stopCountdownTask() {
        if (skipView != null) {
            skipView.removeCallbacks(countdownTask);
        }
    }

    private void hideBufferingDialog() {
        progressBar.setVisibility(View.GONE);
        skipView.removeCallbacks(timeOutTask);
    }

    private void showBufferingDialog() {
        progressBar.setVisibility(View.VISIBLE);
        skipView.postDelayed(timeOutTask, 5000);
    }

    private void trackCompleteEvent(PromoteInterstitialData interData) {
        PromoteTracker.trackInter().videoComplete().extra(interData).start();
    }

    private void prepareMediaPlayer() {
        currentStatus = STATUS_PREPARING;
        if (PromoteSDK.isDebug())
            Log.d(TAG, "prepareMediaPlayer " + currentStatus);
        // Preparation is asynchronous; the prepared listener set in initVideoPlayer continues the
        // flow.
        mMediaPlayer.prepareAsync();
    }

    private void startMediaPlayer() {
        if (PromoteSDK.isDebug())
            Log.d(TAG, "startMediaPlayer " + currentStatus);
        // Acting only from PREPARED means the prepared listener and the surface listener together
        // start playback at most once.
        if (mMediaPlayer != null && currentStatus == STATUS_PREPARED) {
            currentStatus = STATUS_STARTING;
            mMediaPlayer.start();
        }
    }

    private void resumeMediaPlayer() {
        if (PromoteSDK.isDebug())
            Log.d(TAG, "resumeMediaPlayer " + currentStatus);
        // Still preparing: onPrepared starts it.
        if (currentStatus == STATUS_PREPARING_PAUSE) {
            currentStatus = STATUS_PREPARING;
        } else if (mMediaPlayer != null && (currentStatus == STATUS_PREPARED
                || currentStatus == STATUS_STARTING
                || currentStatus == STATUS_BUFFERING
                || currentStatus == STATUS_PAUSE)) {
            currentStatus = STATUS_STARTING;
            // While the surface is missing, the retry every 200 ms finds STARTING and keeps
            // waiting until it can start.
            if (!textureView.isAvailable()) {
                textureView.postDelayed(this::resumeMediaPlayer, 200);
            } else {
                mMediaPlayer.start();
            }
        }
    }

    private void pauseMediaPlayer() {
        if (mMediaPlayer != null) {
            if (PromoteSDK.isDebug())
                Log.d(TAG, "pauseMediaPlayer " + currentStatus);
            // A pause during preparation is only recorded; the prepared listener then leaves the
            // player unstarted.
            if (currentStatus == STATUS_PREPARING) {
                currentStatus = STATUS_PREPARING_PAUSE;
            } else if (currentStatus == STATUS_PREPARED) {
                currentStatus = STATUS_PAUSE;
            } else if (currentStatus == STATUS_STARTING
                    || currentStatus == STATUS_PLAYING
                    || currentStatus == STATUS_BUFFERING) {
                currentStatus = STATUS_PAUSE;
                mMediaPlayer.pause();
            }
        }
    }

    private void resumeAnim() {
        if (mLandPageButtonAnimator != null) {
            mLandPageButtonAnimator.resume();
        }
        if (mVideoPageButtonAnimator != null) {
            mVideoPageButtonAnimator.resume();
        }
    }

    private void pauseAnim() {
        if (mLandPageButtonAnimator != null) {
            mLandPageButtonAnimator.pause();
        }
        if (mVideoPageButtonAnimator != null) {
            mVideoPageButtonAnimator.pause();
        }
    }

    private void stopAnyAnim() {
        if (mLandPageButtonAnimator != null) {
            mLandPageButtonAnimator.cancel();
        }
        if (mVideoPageButtonAnimator != null) {
            mVideoPageButtonAnimator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PromoteUtils.hideWindowNavigationBar(getWindow());
        // Covers both the first resume after onCreate and returns from the background.
        resumeMediaPlayer();
        resumeAnim();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseMediaPlayer();
        pauseAnim();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before its surface, so the surface is no longer attached to a
        // live player when released.
        stopAnyPlayback();
        if (surface != null) {
            surface.release();
        }
        stopCountdownTask();
        stopAnyAnim();
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        if (mWorkerHandler != null) {
            mWorkerHandler.removeCallbacksAndMessages(null);
        }
        // Sent with no payload when the activity is torn down.
        LocalBroadcastReceiverManager.getInstance().sendMessage(1002, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the navigation bar again whenever the window regains focus.
        if (hasFocus) {
            PromoteUtils.hideWindowNavigationBar(getWindow());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so it never closes the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKeyClicked();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onBackKeyClicked() {
        // Acts only when the last handled press is more than 600 ms old: with lastClickTime 10000,
        // a press at 10500 is ignored and one at 10700 is handled.
        if (lastClickTime < (System.currentTimeMillis() - clickInterval)) {
            lastClickTime = System.currentTimeMillis();
            View landingPage = findViewById(R.id.fm_landing_page);
            // On the landing page, back acts like its close button.
            if (landingPage.getVisibility() == View.VISIBLE) {
                findViewById(R.id.tv_landing_close).performClick();
                return;
            }
            // performClick runs the listener even while the skip button is hidden. Back therefore
            // skips the video before the skip button is visible, or when there is no video.
            findViewById(R.id.tv_skip).performClick();
        }
    }
}
