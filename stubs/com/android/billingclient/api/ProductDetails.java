// Stand-in for Google Play Billing's ProductDetails (not served here; see BillingClient). Built
// from one entry of catalog.json: a one-time offer for "inapp" products, subscription offers
// (each with its pricing phases) for "subs".
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the id, type and offers are kept. Play Billing's ProductDetails also gives a title, a name
 * and a description.
 */
public final class ProductDetails {
    private final String mProductId;
    private final String mProductType;
    private final OneTimePurchaseOfferDetails mOneTimeOffer;
    private final List<SubscriptionOfferDetails> mSubscriptionOffers;

    ProductDetails(JSONObject json) throws JSONException {
        mProductId = json.getString("productId");
        mProductType = json.getString("type");
        if (BillingClient.ProductType.SUBS.equals(mProductType)) {
            mOneTimeOffer = null;
            mSubscriptionOffers = new ArrayList<>();
            JSONArray offers = json.getJSONArray("subscriptionOffers");
            for (int i = 0; i < offers.length(); i++) {
                mSubscriptionOffers.add(new SubscriptionOfferDetails(offers.getJSONObject(i)));
            }
        } else {
            // Any type other than subs is read as a one-time product, and its entry must hold
            // oneTimeOffer, or a JSONException aborts the whole catalog.
            mOneTimeOffer = new OneTimePurchaseOfferDetails(json.getJSONObject("oneTimeOffer"));
            mSubscriptionOffers = null;
        }
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    /** Null for subscriptions. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return mOneTimeOffer;
    }

    /** Null for one-time products. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOffers;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + mProductId + "', productType='" + mProductType + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final long mPriceAmountMicros;
        private final String mFormattedPrice;
        private final String mPriceCurrencyCode;

        OneTimePurchaseOfferDetails(JSONObject json) throws JSONException {
            mPriceAmountMicros = json.getLong("priceAmountMicros");
            mFormattedPrice = json.getString("formattedPrice");
            mPriceCurrencyCode = json.getString("priceCurrencyCode");
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }
    }

    /**
     * Holds only its pricing phases. Play Billing's offer also carries an offer token, a base plan
     * id, an offer id and tags.
     */
    public static final class SubscriptionOfferDetails {
        private final PricingPhases mPricingPhases;

        SubscriptionOfferDetails(JSONObject json) throws JSONException {
            List<PricingPhase> phases = new ArrayList<>();
            JSONArray list = json.getJSONArray("pricingPhases");
            for (int i = 0; i < list.length(); i++) {
                phases.add(new PricingPhase(list.getJSONObject(i)));
            }
            mPricingPhases = new PricingPhases(phases);
        }

        public PricingPhases getPricingPhases() {
            return mPricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> mPricingPhaseList;

        PricingPhases(List<PricingPhase> list) {
            mPricingPhaseList = list;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return mPricingPhaseList;
        }
    }

    /**
     * Play Billing's pricing phase also gives a billing cycle count and a recurrence mode; this
     * one has neither.
     */
    public static final class PricingPhase {
        private final String mBillingPeriod;
        private final long mPriceAmountMicros;
        private final String mFormattedPrice;
        private final String mPriceCurrencyCode;

        PricingPhase(JSONObject json) throws JSONException {
            mBillingPeriod = json.getString("billingPeriod");
            mPriceAmountMicros = json.getLong("priceAmountMicros");
            mFormattedPrice = json.getString("formattedPrice");
            mPriceCurrencyCode = json.getString("priceCurrencyCode");
        }

        /** ISO 8601 period, e.g. P1M. */
        public String getBillingPeriod() {
            return mBillingPeriod;
        }

        public long getPriceAmountMicros() {
            return mPriceAmountMicros;
        }

        public String getFormattedPrice() {
            return mFormattedPrice;
        }

        public String getPriceCurrencyCode() {
            return mPriceCurrencyCode;
        }
    }
}
