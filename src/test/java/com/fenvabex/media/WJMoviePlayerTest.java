/*
 * Robolectric tests of WJMoviePlayer, a view whose first child is a VideoView and whose second
 * child, after showSkipButtonOnClick, is the skip Button. Each test adds the player to a
 * RelativeLayout set as an activity's content and reads playback state through ShadowVideoView.
 */
package com.fenvabex.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WJMoviePlayerTest {
    private RelativeLayout frame;
    private WJMoviePlayer player;
    private ShadowVideoView video;
    private final List<WJMoviePlayer> completions = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new RelativeLayout(activity);
        activity.setContentView(frame);
        player = new WJMoviePlayer(activity);
        frame.addView(player);
        // Child 0 is taken to be the VideoView; the cast fails if the child order changes.
        video = shadowOf((VideoView) player.getChildAt(0));
    }

    @Test
    public void playsInItsFrame_pausesAndResumesWhereItWas_endTellsOnce() {
        // Rect(10, 20, 110, 70) gives a width of 110 − 10 = 100 and a top margin of 20.
        player.setFrame(new Rect(10, 20, 110, 70));
        player.play("/sdcard/intro.mp4", completions::add);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) player.getLayoutParams();
        assertEquals(100, params.width);
        assertEquals(20, params.topMargin);
        assertEquals("/sdcard/intro.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        player.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        player.resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        video.getOnCompletionListener().onCompletion(null);
        // Completion and then an error both fire, yet the callback list holds the player only once
        // and the video ends stopped.
        video.getOnErrorListener().onError(null, 1, 0);
        assertEquals(List.of(player), completions);
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
    }

    @Test
    public void skipButtonAtItsRectEndsTheVideo_releaseEndsSilently() {
        player.setFullScreen();
        player.play("/sdcard/intro.mp4", completions::add);
        player.showSkipButtonOnClick("Skip", new Rect(700, 10, 780, 50));
        Button skip = (Button) player.getChildAt(1);
        assertEquals("Skip", skip.getText().toString());
        // The button's left margin comes from the rect's left edge, 700.
        assertEquals(700, ((ViewGroup.MarginLayoutParams) skip.getLayoutParams()).leftMargin);

        skip.performClick();
        assertEquals(List.of(player), completions);
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());

        // A second player, never added to the frame, checks release on its own.
        WJMoviePlayer other = new WJMoviePlayer((Activity) frame.getContext());
        other.play("/sdcard/intro.mp4", completions::add);
        other.releasePlayer();
        // Resume after release neither restarts the video nor calls back; the count stays at the
        // single completion left by the skip.
        other.resume();
        assertEquals(1, completions.size());
        assertEquals(ShadowVideoView.STOP, shadowOf((VideoView) other.getChildAt(0)).getCurrentVideoState());
    }
}
