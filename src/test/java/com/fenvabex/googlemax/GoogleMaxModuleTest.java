/*
 * Exercises billing as the game reaches it. Each test launches the game via TestSupport and waits
 * for the launch's no-entitlement sync. It then calls the bridge or the BillingManager behind
 * getIabHelper(). It checks the Unity messages, the product cache file, shared preferences, alert
 * dialogs and the BillingManager log. Answers arrive as "_LBLibraryUnity_ Native_Callback " lines
 * whose fields are split by "##@##", and sent() matches a whole line exactly.
 */
package com.fenvabex.googlemax;

import static com.fenvabex.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.fenvabex.AppActivity;
import com.fenvabex.TestSupport;
import com.fenvabex.googleiap.billing.BillingManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

import wj.utils.LBLibraryAndroidUnity;

/** Billing as the game meets it: the app launched as the launcher does, the game's calls through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMaxModuleTest {
    /**
     * The launch's answer when nothing is owned; every test waits for it so no test starts before
     * the launch sync has arrived.
     */
    private static final String SYNC_NO_ENTITLEMENT = "0#$#12202##@##NoEntitlement#$#12202";
    private AppActivity activity;

    @Before
    public void launch() {
        // Cleared before launching so the await can only match this launch's sync.
        UnityPlayer.clearMessages();
        activity = TestSupport.launchGame().get();
        await(() -> sent(SYNC_NO_ENTITLEMENT));
    }

    @Test
    public void launchReadsTheProductsCachesTheirDetailsAndSyncsNoEntitlement() throws Exception {
        // The product cache is an XML plist under the external files dir, written during launch.
        String cache = new String(Files.readAllBytes(
                new File(activity.getExternalFilesDir(null), "store/productInfo.plist").toPath()));
        assertTrue(cache.contains("<string>frozenworld.gems_100</string>"));
        assertTrue(cache.contains("<string>$2.99</string>"));
        // The subscription's details come from the second query.
        assertTrue(cache.indexOf("frozenworld.vip_monthly") > cache.indexOf("frozenworld.remove_ads"));
        assertTrue(cache.contains("<string>4.99</string>"));
    }

    @Test
    public void aPurchaseEndsUnpaidWithTheFailureDialog() {
        LBLibraryAndroidUnity.android_callaction_void(11, "frozenworld.gems_100");
        // With no payment made, the 12201 answer carries 1 and the product id, and a "Purchase
        // failed" dialog stays on screen.
        await(() -> sent("0#$#12201##@##1##@##frozenworld.gems_100#$#12201"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Purchase failed", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void anUnknownProductAnswersOther() {
        LBLibraryAndroidUnity.android_callaction_void(11, "frozenworld.unknown");
        // For a product not read at launch, the answer carries 2 and the literal text "null" in
        // the product field.
        await(() -> sent("0#$#12201##@##2##@##null#$#12201"));
    }

    @Test
    public void subscriptionStatusAnswersTheStoredExpiry() {
        LBLibraryAndroidUnity.android_callaction_void(128, "");
        // The launch found no subscription, so the stored expiry is -1.
        await(() -> sent("0#$#12200##@##-1#$#12200"));
    }

    @Test
    public void ownedEntitlementsAreEmpty() {
        // 149 answers with an empty string while nothing is owned.
        assertEquals("", LBLibraryAndroidUnity.android_callaction_retstring(149, ""));
    }

    @Test
    public void theIabHelperAnswersNoUnfinishedTransactionAndQueriesAgainOnFinish() {
        BillingManager manager = (BillingManager) activity.getIabHelper();
        manager.validateUnfinishedTransaction();
        // Checked without await, so the message must already be sent when
        // validateUnfinishedTransaction returns; it carries 6 and an empty product field.
        assertTrue(sent("0#$#12201##@##6##@###$#12201"));

        SharedPreferences prefs = activity.getSharedPreferences("userdatas", Context.MODE_PRIVATE);
        // A made-up stored expiry, so the reset to "-1" below shows that finishTransaction ran a
        // new query.
        prefs.edit().putString("SubscriptionExpiryTime", "1900000000").apply();
        manager.finishTransaction("frozenworld.gems_100");
        // The new query finds no subscription and resets the expiry.
        await(() -> "-1".equals(prefs.getString("SubscriptionExpiryTime", "")));
    }

    @Test
    public void aPaidPurchaseIsRefusedAtTheSignatureCheck() throws Exception {
        // Message count before delivery, so the check after can show that nothing was added.
        int before = UnityPlayer.messages().size();
        deliverPaidPurchase(new Purchase("{\"orderId\":\"GPA.1234\",\"packageName\":"
                + "\"com.fenvabex.frozenworld\",\"productId\":\"frozenworld.remove_ads\",\"purchaseTime\":1700000000000,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token-1\"}", "c2lnbmF0dXJl"));
        // The refusal is only visible in the BillingManager log, so the test waits for that line.
        await(() -> ShadowLog.getLogsForTag("BillingManager").stream()
                .anyMatch(log -> log.msg.contains("signature is bad")));
        // A refused purchase gives no message, no owned entitlement and no request to the server's
        // verify path.
        assertEquals(before, UnityPlayer.messages().size());
        assertEquals("", LBLibraryAndroidUnity.android_callaction_retstring(149, ""));
        assertFalse(TestSupport.sharedServer().received().stream()
                .anyMatch(request -> request.path.contains("purchases/verify")));
    }

    /** Plays Play's part after a payment: the app's billing client hears of a paid purchase. */
    private void deliverPaidPurchase(Purchase purchase) throws Exception {
        // Reaches private fields by name, so renaming mBillingClient in the manager or mListener
        // in BillingClient breaks this helper.
        Object manager = activity.getIabHelper();
        Field clientField = manager.getClass().getDeclaredField("mBillingClient");
        clientField.setAccessible(true);
        BillingClient client = (BillingClient) clientField.get(manager);
        Field listenerField = BillingClient.class.getDeclaredField("mListener");
        listenerField.setAccessible(true);
        ((PurchasesUpdatedListener) listenerField.get(client)).onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
    }

    private static boolean sent(String message) {
        // Matches the whole captured line, prefix included, so a message with extra fields does
        // not count.
        return UnityPlayer.messages().contains("_LBLibraryUnity_ Native_Callback " + message);
    }
}
