/*
 * Robolectric tests that launch the game through TestSupport and check what the start leaves
 * behind: module order, the SDK frame above the game view, the server paths fetched, tracking log
 * lines, messages sent to the game, and the answers of the native bridge calls. Recorded game
 * messages are cleared before each test, and static notch and bridge state is reset after it, so
 * tests do not see each other's values. Asynchronous results are waited for with await, and work
 * posted to the main looper is run with idle.
 */
package com.fenvabex;

import static com.fenvabex.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.fenvabex.activity.PrivacyPageActivity;
import com.fenvabex.jni.ChannelUtils;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.MainModule;
import com.fenvabex.modules.ModulePriority;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.modules.MoreGameModule;
import com.fenvabex.utils.NotchUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import wj.utils.LBLibraryAndroidUnity;

/** The game's start as the launcher runs it, and the bridge the game talks through. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    @Before
    public void setUp() {
        // Messages recorded by earlier tests would otherwise be counted by the filters below.
        UnityPlayer.clearMessages();
    }

    @After
    public void tearDown() {
        // The cached NotchUtils instance would keep the notch found in the notch test; clearing it
        // makes the next launch detect again.
        ReflectionHelpers.setStaticField(NotchUtils.class, "sInstance", null);
        ChannelUtils.isNotchScreen = false;
        ChannelUtils.notchProperties = "";
        ChannelUtils.systemInsets = "";
    }

    private List<String> paths() {
        // Keeps only the path field of each request TestSupport recorded since start.
        return TestSupport.sinceStart().stream().map(r -> r.path).collect(Collectors.toList());
    }

    private static List<String> tracked() {
        // The prefix is 28 characters long, so "Track success. ActionType = install" yields
        // "install".
        return ShadowLog.getLogsForTag("fenvabex-statistics").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("Track success. ActionType = ")).map(m -> m.substring(28))
                .collect(Collectors.toList());
    }

    private static int priority(IModule module) {
        ModulePriority priority = module.getClass().getAnnotation(ModulePriority.class);
        // A module without the annotation counts as priority 0.
        return priority == null ? 0 : priority.value();
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so posted work runs only when idle drains
        // what is due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchCreatesModulesByPriorityStartsLibrariesAndLaysTheSdkFrameOverTheGame() {
        AppActivity game = TestSupport.launchGame().get();

        List<IModule> modules = ModuleProvider.get().getGameModules();
        assertTrue(modules.get(0) instanceof MainModule);
        assertTrue(modules.get(1) instanceof MoreGameModule);
        // Each neighbouring pair must have non-increasing priority, so the modules are ordered
        // highest first.
        for (int i = 1; i < modules.size(); i++) {
            assertTrue(priority(modules.get(i - 1)) >= priority(modules.get(i)));
        }
        ViewGroup frame = game.findViewById(R.id.sdk_frame);
        ViewGroup gameView = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(gameView instanceof UnityPlayer);
        // As the game view's last child, the frame is drawn above the game.
        assertSame(frame, gameView.getChildAt(gameView.getChildCount() - 1));
        assertSame(frame, ((MainModule) modules.get(0)).getSdkFrameView());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().width);
        // Ad rules, promote data, product info, review status and praise parameters are fetched.
        await(() -> paths().containsAll(List.of("/ad_management/app/ad_manage_info/v0806", "/promote/moregame",
                "/app/product_info", "/app/review_status", "/app/praise_reward_param")));
    }

    @Test
    public void agreeingInThePrivacyDialogGoesOnToTheGameOnce() {
        Application app = RuntimeEnvironment.getApplication();
        PrivacyPageActivity page = Robolectric.buildActivity(PrivacyPageActivity.class).setup().get();
        // Setting up the page alone already starts the game screen.
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        page.onAction(1);
        // getNextStartedActivity consumes each start it returns, so null here means onAction(1)
        // started nothing new.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aSecondProcessKeepsItsWebViewDataApart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The process name is the package name with ":remote" appended, and the current pid is
        // listed as running under it.
        String remote = app.getPackageName() + ":remote";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                List.of(new ActivityManager.RunningAppProcessInfo(remote, Process.myPid(), null)));
        ShadowApplication.setProcessName(remote);
        // Creating the application again in that process must set the WebView data directory
        // suffix to the full process name, read here by reflection through a hidden static method.
        app.onCreate();
        assertEquals(remote, ReflectionHelpers.callStaticMethod(Class.forName("android.webkit.WebViewFactory"),
                "getDataDirectorySuffix"));
    }

    @Test
    public void launchAndSessionsAreTracked_theGameHearsForegroundAndBackground() {
        ActivityController<AppActivity> game = TestSupport.launchGame();
        // Install and session start are tracked after launch; pausing the game screen must then
        // log sessionOut.
        await(() -> tracked().containsAll(List.of("install", "sessionIn")));
        assertTrue(paths().contains("/v2/event_pre"));
        game.pause();
        await(() -> tracked().contains("sessionOut"));
        // The second word of each lifecycle message is its event name; the list must hold
        // foreground then background and nothing more.
        List<String> lifecycle = UnityPlayer.messages().stream().filter(m -> m.matches("_LBLibraryUnity_ Application\\w+ \\d+"))
                .map(m -> m.split(" ")[1]).collect(Collectors.toList());
        assertEquals(List.of("ApplicationWillEnterForeground", "ApplicationDidEnterBackground"), lifecycle);
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land")
    public void insetsAndTheNotchAreRecordedForTheGame() {
        // A manufacturer, a system feature and a system property are set before launch, so the
        // notch check at start finds a notch.
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(ModuleProvider.get().getApplication().getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
        AppActivity game = TestSupport.launchGame().get();
        // Launch work posted to the main looper finishes before the insets arrive.
        idle();
        // Traced per side: left max(0, 80) = 80, top max(24, 0) = 24, right 0, bottom max(48, 0) =
        // 48, which gives the expected "80,24,0,48".
        ViewCompat.dispatchApplyWindowInsets(game.getWindow().getDecorView(), new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48))
                .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(80, 0, 0, 0)).build());

        assertEquals("Y", ChannelUtils.android_call_action_return_string(1501, ""));
        assertEquals("0,378,80,702", ChannelUtils.android_call_action_return_string(1502, ""));
        // Per side the larger of bars and cutout.
        assertEquals("80,24,0,48", LBLibraryAndroidUnity.android_callaction_retstring(1503, ""));
    }

    @Test
    public void voidActionsRunLaterOnTheMainThread_answersCarryTheLastCallbackTag() {
        TestSupport.launchGame();
        LBLibraryAndroidUnity.android_callaction_void(4, "Offline: check your connection");
        // The void action is only posted, so no toast shows before idle.
        assertNull(ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("Offline: check your connection", ShadowToast.getTextOfLatestToast());

        // The call carries tag 42; the dialog it opens answers with that tag once its positive
        // button is clicked.
        LBLibraryAndroidUnity.android_callaction_void_callback(3, 42, "Save|Save your progress?");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A plain void action reuses the tag of the last callback request.
        LBLibraryAndroidUnity.android_callaction_void(7, "Saved");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Both answers end with "#$#-1" and carry tag 42: Y from the first dialog and O from the
        // one opened by action 7.
        assertEquals(List.of("_LBLibraryUnity_ Native_Callback 42#$#Y#$#-1", "_LBLibraryUnity_ Native_Callback 42#$#O#$#-1"),
                UnityPlayer.messages().stream().filter(m -> m.endsWith("#$#-1")).collect(Collectors.toList()));
    }

    @Test
    public void stringQueriesAnswerAtOnce_switchesComeFromGameSwitchJson() {
        AppActivity game = TestSupport.launchGame().get();
        assertEquals("Android", LBLibraryAndroidUnity.android_callaction_retstring(33, ""));
        // No module answers: an empty string.
        assertEquals("", LBLibraryAndroidUnity.android_callaction_retstring(424242, ""));

        // The switches load asynchronously, so the checks wait until the current language reads
        // "en".
        await(() -> "en".equals(((MyApplication) game.getApplication()).getGameFeatureSwitch().getCurrentLanguage()));
        // Each row is an action code and its expected answer. The code serves as the assertion
        // message, so a failure names its row, and code 999 expects an empty string.
        String[][] switches = {{"1000", "Y"}, {"1001", "N"}, {"1002", "Y"}, {"1106", "N"}, {"1201", "N"},
                {"1302", "Y"}, {"1402", "en"}, {"1501", "N"}, {"999", ""}};
        for (String[] row : switches) {
            assertEquals(row[0], row[1], ChannelUtils.android_call_action_return_string(Integer.parseInt(row[0]), ""));
        }
    }
}
