/*
 * Launches the game and checks the more-game actions answered by MoreGameModule: whether the
 * feature is enabled, the button placed in the SDK frame, the promo page activity, and the tracker
 * events the shared stub server receives. Each setUp waits until action 79 answers Y. Server
 * counts are compared with a baseline taken before the action, so requests the shared server
 * already holds don't affect the result. Calls go through TestSupport.call and
 * LBLibraryAndroidUnity, and UnityPlayer messages are read to see what the game heard.
 */
package com.fenvabex.modules;

import static com.fenvabex.TestSupport.await;
import static com.fenvabex.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvabex.AppActivity;
import com.fenvabex.R;
import com.fenvabex.TestSupport;
import com.fenvabex.iap.PurchaseRule;
import com.fenvabex.jni.ChannelUtils;
import com.fenvabex.libpromo.ui.PromoteMoreGameActivity;
import com.fenvabex.libpromo.ui.widget.PromoteMoreGameButton;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import wj.utils.LBLibraryAndroidUnity;

/** The game's more-game actions, answered by MoreGameModule in the launched game. */
@RunWith(RobolectricTestRunner.class)
public class MoreGameModuleTest {
    private AppActivity game;

    @Before
    public void setUp() {
        UnityPlayer.clearMessages();
        // Messages are cleared before launch, so those sent during launch stay visible to the
        // tests.
        game = TestSupport.launchGame().get();
        // The more-game data comes from the server at launch.
        await(() -> "Y".equals(LBLibraryAndroidUnity.android_callaction_retstring(79, "")));
    }

    private PromoteMoreGameButton button() {
        // Returns the first PromoteMoreGameButton among the frame's direct children, or fails the
        // test if there is none.
        ViewGroup frame = game.findViewById(R.id.sdk_frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof PromoteMoreGameButton) {
                return (PromoteMoreGameButton) frame.getChildAt(i);
            }
        }
        throw new AssertionError("no more-game button in the SDK frame");
    }

    /** How many more-game entry events with this action and entry the server took. */
    private static long entryEvents(String action, String entry) {
        // Counts tracker requests matching both actionType and entry. json() throws a checked
        // IOException, which the lambda rethrows as an AssertionError.
        return TestSupport.sharedServer().received().stream().filter(r -> r.path.equals("/promote/tracker")).filter(r -> {
            try {
                return r.json().path("actionType").asText().equals(action) && r.json().path("entry").asText().equals(entry);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }).count();
    }

    @Test
    public void enabled79And1107_untilAPurchaseDisablesTheMoreGame() {
        assertEquals("Y", ChannelUtils.android_call_action_return_string(1107, ""));
        // PurchaseRule is a single shared instance. The finally block turns the flag back off so
        // later tests find the feature enabled.
        PurchaseRule.getInstance().setDisablePromoteMoreGame(true);
        try {
            assertEquals("N", LBLibraryAndroidUnity.android_callaction_retstring(79, ""));
            assertEquals("N", ChannelUtils.android_call_action_return_string(1107, ""));
        } finally {
            PurchaseRule.getInstance().setDisablePromoteMoreGame(false);
        }
    }

    @Test
    public void button19ShowsAtXYPositionVertical_20HidesIt_theAdsModuleHidesItForAWhile() {
        long shown = entryEvents("show", "moregame_butt_main_entry");
        // "20,40,1,0" must place the button at the left and bottom of the parent with margins of
        // 20 and 40 and no top margin.
        call(19, 1, "20,40,1,0");
        PromoteMoreGameButton button = button();
        assertEquals(View.VISIBLE, button.getVisibility());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(20, lp.leftMargin);
        assertEquals(40, lp.bottomMargin);
        assertEquals(0, lp.topMargin);
        // The show event reaches the server asynchronously, so the test polls until exactly one
        // more has arrived.
        await(() -> entryEvents("show", "moregame_butt_main_entry") == shown + 1);

        // A banner takes the button's place for a while; the game's wish is kept.
        MoreGameModule module = ModuleProvider.get().getGameModule(MoreGameModule.class);
        // hideMoreGameButton hides the view but keeps moreGameLastTimeIsVisible true. That lets
        // showMoreGameButton bring it back with the same margins, whereas action 20 clears the
        // flag.
        module.hideMoreGameButton();
        assertEquals(View.GONE, button.getVisibility());
        assertTrue(module.moreGameLastTimeIsVisible());
        module.showMoreGameButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(20, ((RelativeLayout.LayoutParams) button.getLayoutParams()).leftMargin);

        call(20, 1, "");
        assertEquals(View.GONE, button.getVisibility());
        assertFalse(module.moreGameLastTimeIsVisible());
    }

    @Test
    public void page25TellsTheGameItShowedAndClosed() {
        call(25, 2, "");
        // Robolectric only records the started intent, so the activity is built from it by hand.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PromoteMoreGameActivity.class.getName(), page.getComponent().getClassName());
        ActivityController<PromoteMoreGameActivity> controller = Robolectric.buildActivity(PromoteMoreGameActivity.class, page).setup();
        ShadowLooper.idleMainLooper();
        // After setup, the game has heard 68 for callback id 2 but not yet 69.
        assertTrue(UnityPlayer.messages().contains("_LBLibraryUnity_ Native_Callback 2#$##$#68"));
        assertFalse(UnityPlayer.messages().contains("_LBLibraryUnity_ Native_Callback 2#$##$#69"));

        controller.get().findViewById(R.id.tv_more_game_close).performClick();
        // 69 is expected only after the close button is clicked and the activity is taken down.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(UnityPlayer.messages().contains("_LBLibraryUnity_ Native_Callback 2#$##$#69"));
    }

    @Test
    public void gamesOwnButtonShown145AndClicked146AreTracked() {
        long shown = entryEvents("show", "moregame_butt_game_own");
        long clicked = entryEvents("click", "moregame_butt_game_own");
        call(145, 3, "");
        call(146, 3, "");
        // Action 145 must add exactly one show event and 146 exactly one click event for the
        // game's own button.
        await(() -> entryEvents("show", "moregame_butt_game_own") == shown + 1
                && entryEvents("click", "moregame_butt_game_own") == clicked + 1);
    }
}
