/*
 * Drives MainModule through the game's native bridge in a freshly launched game, checking both the
 * strings that numbered actions return and the callbacks sent back to UnityPlayer. Query tests
 * give check a table of action, parameter and expected answer. Dialog tests call an action, find
 * the AlertDialog by its message, press a button with click, and read what the game heard with
 * answers. The message log is cleared before each test, and the default time zone and locale,
 * which some tests change, are restored after each one. The rate tests read and rewrite SPUtils
 * values directly.
 */
package com.fenvabex.modules;

import static com.fenvabex.TestSupport.await;
import static com.fenvabex.TestSupport.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.fenvabex.AppActivity;
import com.fenvabex.MyApplication;
import com.fenvabex.TestSupport;
import com.fenvabex.utils.SPUtils;
import com.unity3d.player.UnityPlayer;

import org.OpenUDID.OpenUDID_manager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import wj.utils.LBLibraryAndroidUnity;

/** MainModule's answers to the game, through the bridge, with the game launched as usual. */
@RunWith(RobolectricTestRunner.class)
public class MainModuleTest {
    /**
     * Exact message of the rate prompt; shown(RATE) counts how many times the prompt has appeared.
     */
    private static final String RATE = "Enjoying the game? Please take a moment to rate it. Thanks for your support!";
    /**
     * Zone and locale are captured when the test object is built, so tearDown can put back these
     * JVM-wide defaults after a test changes them.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private ActivityController<AppActivity> game;
    private MyApplication app;

    @Before
    public void setUp() {
        // The application is taken from the launched activity, so prefs, package info and
        // connectivity shadows all refer to the running game.
        game = TestSupport.launchGame();
        app = (MyApplication) game.get().getApplication();
        // Launch sends its own messages; clearing them means answers() returns only the callbacks
        // this test causes.
        UnityPlayer.clearMessages();
    }

    @After
    public void tearDown() {
        // Without restoring the defaults, later tests in the same JVM would still see Asia/Tokyo
        // or pt_BR.
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    private static String ret(int action, String param) {
        return LBLibraryAndroidUnity.android_callaction_retstring(action, param);
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling the main looper runs the button's listener and anything it posts, so callbacks
        // and dismissals are visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialogs shown so far with this message, oldest first. */
    private static List<Dialog> shown(String message) {
        // Dialogs are matched by message text. String.valueOf turns a missing message into "null"
        // instead of throwing.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).collect(Collectors.toList());
    }

    private static Dialog latest(String message) {
        List<Dialog> dialogs = shown(message);
        // If no dialog with this message was shown, get(-1) throws and the test fails.
        return dialogs.get(dialogs.size() - 1);
    }

    /** The dialogs' answers the game heard, "id#$#json#$#action" each. */
    private static List<String> answers() {
        // Keeps only callbacks whose action is -1, 16 or 10011, which are the dialog answers.
        // substring(33) drops the prefix "_LBLibraryUnity_ Native_Callback ", which is 16 + 1 + 15
        // + 1 = 33 characters long.
        return UnityPlayer.messages().stream().filter(m -> m.matches("_LBLibraryUnity_ Native_Callback .*#\\$#(-1|16|10011)"))
                .map(m -> m.substring(33)).collect(Collectors.toList());
    }

    private static void check(String[][] table) {
        for (String[] row : table) {
            // The failure text "action param" names the row that failed.
            assertEquals(row[0] + " " + row[1], row[2], ret(Integer.parseInt(row[0]), row[1]));
        }
    }

    @Test
    public void deviceAppAndIdQueries() {
        ShadowBuild.setManufacturer("OPPO");
        ShadowBuild.setModel("Reno");
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // Two signatures are installed; action 77 is expected to join them in order, "0a0b" + "0c"
        // = "0a0b0c".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b"), new Signature("0c")};
        // Action 65 is polled until it is non-empty, so the row for 105, which must equal it,
        // compares against a settled value.
        await(() -> !ret(65, "").isEmpty());
        String release = Build.VERSION.RELEASE;
        // Without an active network, 64 and 104 answer N. 113 gives the locale with an underscore
        // and 131 with a hyphen, and 67 and 112 both give the OpenUDID.
        check(new String[][]{{"18", "", "1.3.12"}, {"33", "", "Android"}, {"72", "", release},
                {"106", "", "Android " + release}, {"107", "", "OPPO|Reno"}, {"26", "", "Reno"},
                {"126", "", "GOOGLE_PLAY"}, {"78", "", "GOOGLE_PLAY"}, {"73", "", "com.fenvabex.frozenworld"},
                {"77", "", "0a0b0c"}, {"111", "", "Japan Standard Time"}, {"113", "", "en_US"}, {"131", "", "en-US"},
                {"66", "", "02:00:00:00:00:00"}, {"67", "", OpenUDID_manager.getOpenUDID()},
                {"112", "", OpenUDID_manager.getOpenUDID()}, {"105", "", ret(65, "")}, {"64", "", "N"}, {"104", "", "N"}});
        // Action 65 must be 36 characters of lowercase hex and dashes.
        assertTrue(ret(65, "").matches("[0-9a-f-]{36}"));

        // Changing the locale and giving the active network Wi-Fi with internet access must change
        // 113 and 131 and flip 64 and 104 to Y.
        Locale.setDefault(new Locale("pt", "BR"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        check(new String[][]{{"113", "", "pt_BR"}, {"131", "", "pt-BR"}, {"64", "", "Y"}, {"104", "", "Y"}});
    }

    @Test
    public void assetPreferenceResourceAndServerQueries() throws Exception {
        // The prefs file is named after the package plus ".v2.playerprefs". commit() writes
        // synchronously, so action 147 sees both keys.
        app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", 0).edit()
                .putInt("level", 3).putString("coins", "120").commit();
        // The asset is read from the source tree so that action 3772 can be compared with its
        // exact text.
        String switches = new String(Files.readAllBytes(Paths.get("src/main/assets/game_switch.json")), "UTF-8");
        // Only CAMERA is granted, so asking 6000 for CAMERA together with RECORD_AUDIO answers N.
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        // 151 and 148 are polled until their values appear.
        await(() -> "Y".equals(ret(151, "")) && !ret(148, "").isEmpty());
        // For action 28, "|.json" answers "game_switch.json|" and "missing|.json" answers nothing.
        // Missing assets answer N for 3771 and an empty string for 3772.
        check(new String[][]{{"3771", "game_switch.json", "Y"}, {"3771", "missing.json", "N"},
                {"3772", "game_switch.json", switches}, {"3772", "missing.json", ""},
                {"28", "|.json", "game_switch.json|"}, {"28", "missing|.json", ""},
                {"114", "app_name", "Frozen World"}, {"1503", "", "0,0,0,0"},
                {"6000", "android.permission.CAMERA", "Y"},
                {"6000", "android.permission.CAMERA,android.permission.RECORD_AUDIO", "N"},
                {"148", "", "{\"enable\":true,\"rewardType\":\"coin\",\"rewardCount\":50}"}});
        // Action 147 returns keys in no fixed order, so they are split on "##@##" and compared as
        // a set.
        assertEquals(Set.of("level", "coins"), Set.of(ret(147, "").split("##@##")));

        long uptime = Long.parseLong(ret(80, ""));
        // Advancing 125,900 ms changes the whole-second value of 80 by 125 or 126, depending on
        // the fraction at the start. For example, 10.2 s becomes 136.1 s, giving 126, while 10.05
        // s becomes 135.95 s, giving 125.
        ShadowSystemClock.advanceBy(Duration.ofMillis(125_900));
        long later = Long.parseLong(ret(80, ""));
        assertTrue(later - uptime == 125 || later - uptime == 126);
    }

    @Test
    public void yesNoDialogAnswersYOrN() {
        // The parameter "title|message" sets the title to "Save". The second call passes only the
        // message.
        call(3, 5, "Save|Save your progress?");
        Dialog dialog = latest("Save your progress?");
        assertEquals("Save", shadowOf(dialog).getTitle());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        call(3, 6, "Save your progress?");
        click(latest("Save your progress?"), AlertDialog.BUTTON_NEGATIVE);
        // Positive answers Y and negative answers N, each under the call's id with action -1.
        assertEquals(List.of("5#$#Y#$#-1", "6#$#N#$#-1"), answers());
    }

    @Test
    public void customDialogAnswersByButton_missingButtonsStayAway() {
        // With three labels, the middle one sits on the neutral button. Pressing it answers 2, and
        // the one-button dialog answers 1.
        call(27, 8, "Choose|Which pack?|Small|Medium|Large");
        Dialog three = latest("Which pack?");
        assertEquals("Medium", ((AlertDialog) three).getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        click(three, AlertDialog.BUTTON_NEUTRAL);
        call(27, 9, "Choose|Just one?|Fine");
        Dialog one = latest("Just one?");
        // With a single label, the unused negative and neutral buttons are GONE rather than blank.
        assertEquals(View.GONE, ((AlertDialog) one).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, ((AlertDialog) one).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        click(one, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("8#$#2#$#-1", "9#$#1#$#-1"), answers());
    }

    @Test
    public void waitingDialogShownBy9HiddenBy10() {
        call(9, 0, "Loading|Please wait");
        Dialog waiting = latest("Please wait");
        assertTrue(waiting.isShowing());
        // Back does not dismiss the waiting dialog; only action 10 does.
        waiting.onBackPressed();
        assertTrue(waiting.isShowing());
        // A second 9 before the 10: the 10 leaves none of them showing.
        call(9, 0, "Loading|Almost done");
        call(10, 0, "");
        assertFalse(waiting.isShowing());
        assertFalse(latest("Almost done").isShowing());
    }

    @Test
    public void outOfMemoryDialogReports10011_emptyParameterShowsNothing() {
        call(10011, 0, "");
        // An empty parameter shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        // Title, message and positive label all come from the JSON fields. The answer carries the
        // id, an empty middle part, and 10011.
        call(10011, 4, "{\"title\":\"Low memory\",\"message\":\"Close other apps.\",\"yesBtnText\":\"Got it\"}");
        Dialog dialog = latest("Close other apps.");
        assertEquals("Got it", ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("4#$##$#10011"), answers());
    }

    @Test
    public void exitDialogOnceAtATime_yesTellsTheGameAndLeaves() {
        call(16, 0, "");
        // A second 16 while the exit dialog is up adds no new dialog.
        call(16, 0, "");
        Dialog exit = latest("Do you want to exit the game?");
        assertEquals(1, shown("Do you want to exit the game?").size());
        // Declining closes the dialog and sends the game nothing.
        click(exit, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertTrue(answers().isEmpty());

        call(16, 0, "");
        // Asking again reuses the same dialog object. Confirming sends "0#$##$#16", finishes the
        // activity and kills the process.
        assertSame(exit, latest("Do you want to exit the game?"));
        click(exit, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("0#$##$#16"), answers());
        assertTrue(game.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void rateOnGooglePlay_22IsSilent_23AlwaysAsks() {
        String store = "market://details?id=com.fenvabex.frozenworld";
        // On the default channel, 22 never shows the prompt and 23 always does.
        call(22, 0, "5,3," + store + ",1");
        assertTrue(shown(RATE).isEmpty());
        call(23, 0, "5,3," + store + ",1");
        click(latest(RATE), AlertDialog.BUTTON_POSITIVE);
        // Confirming stores the app's version under "is_rated" and starts a view intent with the
        // store link from the parameter.
        assertEquals("1.3.12", SPUtils.getInstance().getString("is_rated"));
        Intent market = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(store, market.getDataString());
        // Too short a parameter: nothing shows.
        call(23, 0, "5,3");
        assertEquals(1, shown(RATE).size());
    }

    /** The rate prompt reads the wall clock: its "later" mark moves a day back. */
    private static void aDayPasses() {
        // Instead of moving the clock, the stored "rate_later" time is moved one day earlier.
        long later = SPUtils.getInstance().getLong("rate_later", 0);
        SPUtils.getInstance().put("rate_later", later - Duration.ofDays(1).toMillis());
    }

    @Test
    public void rateLimitsOnOtherChannels() {
        // Switching the channel off GOOGLE_PLAY makes 22 subject to the request count, day spacing
        // and "is_rated" rules below.
        app.currentChannel = "HUAWEI";
        String rate = "5,3,market://details?id=com.fenvabex.frozenworld,";
        // Asked first on the third request, a day after the first.
        call(22, 0, rate + "1");
        call(22, 0, rate + "1");
        aDayPasses();
        call(22, 0, rate + "1");
        assertEquals(1, shown(RATE).size());
        // "Later" waits another day.
        click(latest(RATE), AlertDialog.BUTTON_NEUTRAL);
        call(22, 0, rate + "1");
        assertEquals(1, shown(RATE).size());
        aDayPasses();
        // Rated an older version: key 1 asks again for this one, key 0 does not.
        SPUtils.getInstance().put("is_rated", "1.3.11");
        call(22, 0, rate + "0");
        assertEquals(1, shown(RATE).size());
        call(22, 0, rate + "1");
        assertEquals(2, shown(RATE).size());
        // "No, thanks": never asked again unless forced.
        click(latest(RATE), AlertDialog.BUTTON_NEGATIVE);
        aDayPasses();
        call(22, 0, rate + "1");
        assertEquals(2, shown(RATE).size());
    }
}
