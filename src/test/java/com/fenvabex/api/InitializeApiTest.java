/*
 * Drives InitializeApi against a stub server of its own per test. Product info, review status and
 * the praise reward parameter are requested together and awaited. checkUpdate is checked with an
 * installed version older than the served one, which shows an update dialog whose positive button
 * opens the store page, and with the served version itself, which shows none.
 */
package com.fenvabex.api;

import static com.fenvabex.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.fenvabex.TestSupport;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InitializeApiTest {
    private StubServer server;
    private Activity activity;
    private final InitializeApi api = new InitializeApi();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plain activity becomes the module activity, which the update dialog and the store
        // intent are tested on.
        ModuleProvider.get().activity = activity;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void answersForThisAppChannelAndVersion() {
        api.requestProductInfo();
        api.requestReviewStatus();
        api.requestPraiseRewardedParam();
        // The three answers arrive in any order on OkHttp's threads, so the wait holds until all
        // three results are in: the parameter, the review status and the product info saved to
        // SPUtils.
        await(() -> !api.praiseRewardedParam.isEmpty() && api.reviewStatus.equals("Y")
                && !SPUtils.getInstance().getString("product_info").isEmpty());
        assertEquals("{\"enable\":true,\"rewardType\":\"coin\",\"rewardCount\":50}", api.praiseRewardedParam);
        StubServer.Request review = server.received().stream().filter(r -> r.path.equals("/app/review_status")).findFirst().get();
        // The version is sent as the installed version code, 46 in this test.
        assertEquals("com.fenvabex.frozenworld|GOOGLE_PLAY|46",
                review.param("appId") + "|" + review.param("channel") + "|" + review.param("version"));
    }

    @Test
    public void aNewerVersionOpensTheStoreLink() {
        api.checkUpdate();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version (1.3.13) is available. Update now?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fenvabex.frozenworld", store.getDataString());
    }

    @Test
    public void theLatestVersionItselfGetsNoDialog() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).setLongVersionCode(47);
        api.checkUpdate();
        await(() -> ShadowLog.getLogsForTag("WJUtilsAndroid").stream().anyMatch(l -> l.msg.equals("No newer version.")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
