// Stand-in for Google Play Billing's Purchase (not served here; see BillingClient): a purchase as
// Play signs it, read from its JSON. The stand-in service never creates one; only test code does.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Play Billing's Purchase also offers getters such as getQuantity, isAutoRenewing and
 * getDeveloperPayload, which this class lacks.
 */
public class Purchase {
    /**
     * Play Billing also defines UNSPECIFIED_STATE as 0; only the two states below exist here.
     */
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOrderId() {
        String id = mJson.optString("orderId");
        return id.isEmpty() ? null : id;
    }

    public String getPackageName() {
        return mJson.optString("packageName");
    }

    /** The JSON's purchaseState 4 is pending; anything else is purchased. */
    public int getPurchaseState() {
        return mJson.optInt("purchaseState") == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public long getPurchaseTime() {
        return mJson.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken", mJson.optString("token"));
    }

    public boolean isAcknowledged() {
        return mJson.optBoolean("acknowledged", true);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = mJson.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (mJson.has("productId")) {
            products.add(mJson.optString("productId"));
        }
        return products;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + mOriginalJson;
    }
}
