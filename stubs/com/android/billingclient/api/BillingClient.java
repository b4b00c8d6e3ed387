// Stand-in for Google Play Billing's BillingClient (a billing service, not served here). It answers
// unpaid: it connects, answers product details from catalog.json beside it, owns no purchases,
// and every billing flow ends USER_CANCELED. Callbacks arrive on the main thread. It never
// delivers a paid purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static List<ProductDetails> sCatalog;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;
    private volatile boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored, where Play Billing uses it to bind to the Play Store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Setup always succeeds and onBillingServiceDisconnected is never called, unlike Play
        // Billing, whose connection can fail or drop.
        mReady = true;
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        mReady = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!mReady) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        // Any feature name gets OK once connected, whereas Play Billing answers per feature and
        // can return FEATURE_NOT_SUPPORTED.
        return result(BillingResponseCode.OK, "");
    }

    /** Answers the requested products that the catalog holds with the requested type. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            for (ProductDetails details : catalog()) {
                if (details.getProductId().equals(product.getProductId())
                        && details.getProductType().equals(product.getProductType())) {
                    found.add(details);
                }
            }
        }
        post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(found)));
    }

    /** The service owns no purchases. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        post(() -> listener.onConsumeResponse(
                result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase holds this token"), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        post(() -> listener.onAcknowledgePurchaseResponse(
                result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase holds this token")));
    }

    /** Nobody pays here: the flow ends USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown and the activity and params are ignored, unlike Play
        // Billing, which opens its purchase UI.
        post(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "user canceled"), null));
        return result(BillingResponseCode.OK, "");
    }

    private void post(Runnable runnable) {
        mMain.post(runnable);
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static synchronized List<ProductDetails> catalog() {
        if (sCatalog == null) {
            List<ProductDetails> list = new ArrayList<>();
            try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                JSONArray items = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
                for (int i = 0; i < items.length(); i++) {
                    list.add(new ProductDetails(items.getJSONObject(i)));
                }
            } catch (IOException | JSONException | NullPointerException e) {
                // A missing or malformed catalog.json throws from every product query, where Play
                // Billing reports failures through the listener's result.
                throw new IllegalStateException("billing catalog unreadable", e);
            }
            sCatalog = list;
        }
        return sCatalog;
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        /**
         * The params are ignored, and build() works without this call. Play Billing's build()
         * throws unless pending purchases are enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            if (mListener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(mListener);
        }
    }
}
