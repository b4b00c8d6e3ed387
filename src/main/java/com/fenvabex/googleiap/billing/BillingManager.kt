/*
 * Connects the app to Google Play Billing, loads the product catalogue from a bundled plist, and
 * fetches product details in two stages: in-app products first, then subscriptions. Once both
 * stages finish, it writes the fetched prices back out as a plist cache and reconciles the
 * purchases Play already holds. New purchases arrive in onPurchasesUpdated and are
 * signature-checked. When fenvabexNewSeries is false they are consumed or acknowledged locally and
 * reported through WJUtils. When it is true they are posted to a verification server, and
 * handleValidate pairs each reply with a queued purchase before reporting to the engine through
 * IabJniCallbackInterface strings joined with "##@##". All state lives in the companion object, so
 * every instance shares it, and purchases are refused until mProductDetailsSyncStatus reaches its
 * final stage.
 */
package com.fenvabex.googleiap.billing

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener
import com.appsflyer.AppsFlyerLib
import com.fenvabex.dialog.XDialog
import com.fenvabex.googleiap.R
import com.fenvabex.network.callback.StringCallback
import com.fenvabex.network.http.HttpRequest
import com.fenvabex.network.http.HttpUtils
import com.fenvabex.utils.MetaDataUtils
import com.fenvabex.utils.SPUtils
import com.longevitysoft.android.xml.plist.PListXMLHandler
import com.longevitysoft.android.xml.plist.PListXMLParser
import com.longevitysoft.android.xml.plist.domain.Array
import com.longevitysoft.android.xml.plist.domain.Dict
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import wj.utils.WJUtils

/**
 * The manager is registered as the billing client's purchase listener in init, and it is also
 * passed as the listener for every product-details query, so both kinds of callback land on this
 * object.
 */
class BillingManager(private val mActivity: Activity) : PurchasesUpdatedListener, ProductDetailsResponseListener {
    /**
     * Unity 接口
     */
    interface IabJniCallbackInterface {

        /**
         * Receives one flat string per event: an action value, then fields separated by "##@##".
         * The fields depend on the action; see sendPurchaseResultWithSDKValidation, syncIabInfo
         * and handleValidate.
         */
        fun callIabCSharpFunc(param: String)

    }


    /**
     * Consume IAP Callback
     */
    internal val mConsumeResponseListener =
        ConsumeResponseListener { _, purchaseToken ->
            Log.i(LOG_TAG, "Purchase Successfully Consumed : $purchaseToken")
            // Drops the token from the pending-consume set that consumeAsync fills. The billing
            // result argument is not inspected, and a set that was never created is skipped by the
            // safe call.
            mTokensToBeConsumed?.remove(purchaseToken)
        }


    /**
     * Acknowledge IAP Response
     */
    internal val mAcknowledgePurchaseResponseListener =
        AcknowledgePurchaseResponseListener { billingResult ->
            Log.d(LOG_TAG, "Acknowledge Purchase Result : ${billingResult.responseCode}")
        }

    /**
     * Billing manager 初始化
     */
    init {
        // The client is stored in the companion, so building a second BillingManager replaces the
        // client used by the first. Pending purchases are enabled for one-time products, and
        // reconnection is left to the library's automatic reconnection.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases(
            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
        ).enableAutoServiceReconnection().setListener(this).build()
        //google支付公钥
        BASE_64_ENCODED_PUBLIC_KEY = MetaDataUtils.getStringValue("GOOGLE_IAB_SIGNATURE_BASE64")
        //是否是最新的series
        fenvabexNewSeries = MetaDataUtils.getBooleanValue("FENVABEX_PROJECT_NEW_SERIES")
        Log.d(LOG_TAG, "Starting BillingManager setup.")
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(LOG_TAG, "Setup finished. Response code: ${billingResult.responseCode}")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(LOG_TAG, "BillingClient connection`s ok")
                    // Only the first successful setup loads the catalogue and product details.
                    // Because the status is static, a later reconnection or a new instance goes
                    // straight to reconciling purchases.
                    if (mProductDetailsSyncStatus == PRODUCT_SYNC_NOT_STARTED) {
                        // queryOnSetupFinished is a suspend function that reads an asset file, so
                        // it is launched on the IO dispatcher rather than run inside the listener.
                        CoroutineScope(Dispatchers.IO).launch {
                            queryOnSetupFinished()
                        }
                    } else {
                        // Passing false reconciles owned purchases without consuming any
                        // consumables.
                        queryPurchases(false)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })

    }


    /**
     * Pull Iap Detail Info on Setup Finished
     */
    private suspend fun queryOnSetupFinished() {
        // The catalogue must be loaded first because the three static lists it fills decide which
        // stage is queried and how every later purchase is classified.
        readLocalIabInfo() //读取本地所有产品信息
        val allIabList = ArrayList<String>()
        // Consumables and non-consumables share one INAPP details query. The status stays
        // NOT_STARTED until its reply arrives, which tells onProductDetailsResponse that the reply
        // belongs to the in-app stage.
        allIabList.addAll(mOriginalConsumableProductList)
        allIabList.addAll(mOriginalEntitlementProductList)
        //忽略列表中的订阅类型
        if (allIabList.isNotEmpty()) {
            Log.d(LOG_TAG, "Query InApp IAB Item. Count : ${allIabList.size}")
            queryProductDetailsAsync(BillingClient.ProductType.INAPP, allIabList)
        } else if (mOriginalSubsProductList.isNotEmpty()) {
            // With no in-app IDs, the status moves straight to INAPP_FINISHED so that the response
            // handler stores the single reply as subscription details.
            mProductDetailsSyncStatus = PRODUCT_SYNC_INAPP_FINISHED
            Log.d(LOG_TAG, "Query Subscription Item. Count : ${mOriginalSubsProductList.size}")
            queryProductDetailsAsync(BillingClient.ProductType.SUBS, mOriginalSubsProductList)
        } else {
            Log.w(LOG_TAG, "No IAB Item in productInfo.plist. Please Check the File")
            // With nothing to query, the sync is marked complete and the cache file is still
            // written (an array with no dicts). Purchases are then reconciled so the engine sync
            // still happens.
            mProductDetailsSyncStatus = PRODUCT_SYNC_SUBS_FINISHED
            writeCacheIabFile()
            queryPurchases(false)
        }

    }


    private fun readLocalIabInfo() {
        try {
            // Expects a plist whose root is an array of dicts. Each dict needs a productID and may
            // have a productType.
            val istr = mActivity.assets.open("$IAP_FOLDER_PATH/$IAP_FILE_NAME")
            val p = PListXMLParser()
            p.handler = PListXMLHandler()
            p.parse(istr)

            val array = (p.handler as PListXMLHandler).plist.rootElement as Array
            val defaultStr = com.longevitysoft.android.xml.plist.domain.String()
            // Entries without a productType fall back to "2", which makes them non-consumables.
            defaultStr.value = "2"


            for (k in array) {
                val dict = k as Dict
                val productID = dict.getConfiguration("productID").value
                val productType = dict.getConfigurationWithDefault("productType", defaultStr).value
                val type = Integer.parseInt(productType)
                // 1: 消耗品, 2: 非消耗品, 其他: 订阅
                when (type) {
                    1 -> {
                        mOriginalConsumableProductList.add(productID)
                    }

                    2 -> {
                        mOriginalEntitlementProductList.add(productID)
                    }

                    else -> {
                        mOriginalSubsProductList.add(productID)
                    }
                }
                Log.d(LOG_TAG, "Read Local Iab Info - Iab ID : $productID, Iab Type - $type")
            }

        } catch (e: IOException) {
            e.printStackTrace()
            Log.d(LOG_TAG, "Read Local Iab Info Error - IOException.")
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Log.d(LOG_TAG, "Read Local Iab Info Error - IllegalStateException.")
        }
    }

    /*
      * 查询商品详情
      *
     */
    private suspend fun queryProductDetailsAsync(itemType: String, productIdList: ArrayList<String>) {
        // Only builds the parameters and dispatches the query. The results arrive in
        // onProductDetailsResponse, which uses mProductDetailsSyncStatus to decide which stage the
        // reply belongs to. Every product in one query gets the same type.
        withContext(Dispatchers.IO) {
            val productList = productIdList.map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(itemType)
                    .build()
            }
            val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
            mBillingClient?.queryProductDetailsAsync(params, this@BillingManager)
        }
    }

    /**
     * Cache Iab Info From Google(As iOS)
     */
    private fun writeCacheIabFile() {
        // Mirrors the asset path under the app's external files directory, for example <external
        // files dir>/store/productInfo.plist.
        val fullIapFilePath = mActivity.getExternalFilesDir(null).toString() + "/$IAP_FOLDER_PATH/$IAP_FILE_NAME"
        Log.d(LOG_TAG, "Write IAB Cache File to $fullIapFilePath")
        try {
            // Cuts the path at its last slash to get the folder, which is created when it is
            // missing.
            val folderPath = fullIapFilePath.substring(0, fullIapFilePath.lastIndexOf('/'))
            val folder = File(folderPath)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            // Passing false makes the writer overwrite, so each completed sync replaces the
            // previous cache rather than appending to it.
            val fw = FileWriter(fullIapFilePath, false)
            val bw = BufferedWriter(fw)
            bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            bw.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n")
            bw.write("<plist version=\"1.0\">\n")
            bw.write("<array>\n")

            // In-app entries are written before subscription entries. Within each group, the order
            // follows the HashMap key order.
            for (sku in mInAppProductDetailsMap.keys) {
                val productDetails = mInAppProductDetailsMap[sku]
                // The key comes from the same map, so the lookup is always present and the !!
                // holds.
                bw.write(buildProductInfoString(productDetails!!))
            }

            for (sku in mSubsProductDetailsMap.keys) {
                val productDetails = mSubsProductDetailsMap[sku]
                bw.write(buildProductInfoString(productDetails!!))
            }

            bw.write("</array>\n")
            bw.write("</plist>")
            bw.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 生成Plist
     */
    private fun buildProductInfoString(productDetails: ProductDetails): String {
        // Every dict carries six keys. productName, productID and productDescription all hold the
        // product ID, because only the ID is used here.
        val sb = StringBuffer()
        sb.append("\t<dict>\n")
        sb.append("\t\t<key>productName</key>\n")
        sb.append("\t\t<string>").append(productDetails.productId).append("</string>\n")
        sb.append("\t\t<key>productID</key>\n")
        sb.append("\t\t<string>").append(productDetails.productId).append("</string>\n")
        sb.append("\t\t<key>productDescription</key>\n")
        sb.append("\t\t<string>").append(productDetails.productId).append("</string>\n")
        sb.append("\t\t<key>productPriceNumber</key>\n")
        sb.append("\t\t<string>")
        // Micros to units as a Float, so 1990000 becomes 1.99. A subscription has no one-time
        // offer: its price is the first pricing phase of its first offer.
        val offer = productDetails.oneTimePurchaseOfferDetails
        // For in-app products the one-time offer is present, so the Elvis operator never reaches
        // phase!!. For subscriptions, all three price fields fall back to the same first pricing
        // phase.
        val phase = productDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)
        sb.append((offer?.priceAmountMicros ?: phase!!.priceAmountMicros).div(1000000f)).append("</string>\n")
        sb.append("\t\t<key>productPrice</key>\n")
        // If neither the offer nor the phase exists, StringBuffer appends the text "null" for the
        // formatted price and the currency.
        sb.append("\t\t<string>").append(offer?.formattedPrice ?: phase?.formattedPrice).append("</string>\n")
        sb.append("\t\t<key>productCurrencyCode</key>\n")
        sb.append("\t\t<string>").append(offer?.priceCurrencyCode ?: phase?.priceCurrencyCode)
            .append("</string>\n")
        sb.append("\t</dict>\n")
        return sb.toString()
    }

    /**
     * 查询所有已经购买的交易，并且处理每笔交易
     * @param consumeWhenQueryFinished 当Query完毕后执行消耗
     */
    private fun queryPurchases(consumeWhenQueryFinished: Boolean) {
        // The flag is stored statically and read later in onQueryPurchasesFinished.
        // finishTransaction and the ITEM_ALREADY_OWNED branch pass true; the setup path passes
        // false.
        mConsumeWhenQueryFinished = consumeWhenQueryFinished
        // Query for purchases.
        val time = System.currentTimeMillis()
        // The INAPP query runs first. The SUBS query is started from inside its callback, and only
        // when the device supports subscriptions.
        mBillingClient?.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()) { billingResult, allPurchases ->
            Log.i(LOG_TAG, "Querying purchases elapsed time: ${System.currentTimeMillis() - time}ms")
            if (areSubscriptionsSupported()) {

                mBillingClient?.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS).build()) { billingResultSub, allSubscriptions ->
                    Log.i(LOG_TAG, "Querying purchases and subscriptions elapsed time: ${System.currentTimeMillis() - time}ms")
                    Log.i(LOG_TAG, "Querying subscriptions result code: ${billingResultSub.responseCode}")
                    if (billingResultSub.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The subscription callback appends its purchases into the same list
                        // object that the in-app callback received.
                        allPurchases.addAll(allSubscriptions)
                    } else {
                        Log.e(LOG_TAG, "Got an error response trying to query subscription purchases")
                    }
                }
            } else {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.i(LOG_TAG, "Skipped subscription purchases query since they are not supported")
                } else {
                    Log.w(LOG_TAG, "queryPurchases() got an error response code: ${billingResult.responseCode}")
                }
            }
            // Called from the in-app callback with the in-app result code. The subscription query
            // above reports only through its own callback.
            onQueryPurchasesFinished(billingResult, allPurchases)
        }
    }

    /**
     * 查询订阅是否支持
     */
    private fun areSubscriptionsSupported(): Boolean {
        val billingResult =
            mBillingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (billingResult == null || billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(
                LOG_TAG,
                "areSubscriptionsSupported() got an error response: ${billingResult?.responseCode}"
            )
        }
        // A null client counts as not supporting subscriptions, as does any non-OK feature result.
        return billingResult != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * 处理查询到的所有交易
     */
    private fun onQueryPurchasesFinished(
        queryResult: BillingResult, result: MutableList<Purchase>?
    ) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || queryResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(
                LOG_TAG,
                "Billing client was null or result code (${queryResult.responseCode}) was bad - quitting"
            )
            return
        }

        Log.d(LOG_TAG, "Query inventory was successful.")
        // Stays false unless a subscription purchase is seen. After the loop, that decides whether
        // the stored subscription times are reset.
        var isSubscription = false
        result?.let {
            // Empties the queue of purchases waiting for server verification before
            // getUnValidatorPurchase refills it with consumables whose order IDs are cached as
            // unverified.
            mValidatorPurchase.clear()
            //处理所有的交易
            for (purchase in result) {
                // Pending and other non-purchased states are skipped before signature checking, so
                // they are neither consumed nor acknowledged here.
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    Log.w(LOG_TAG, "Purchase with Unusual State : ${purchase.purchaseState}")
                    continue
                }
                if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                    Log.w(LOG_TAG, "Queried purchase: $purchase; but signature is bad. Skipping...")
                    continue
                }

                // Runs the cached-order lookup concurrently with the loop below. The entitlement
                // branch reads validatorJob.isCompleted, which reports whether the job has
                // finished, not the Boolean that getUnValidatorPurchase returns.
                val validatorJob = CoroutineScope(Dispatchers.IO).launch{
                    getUnValidatorPurchase(purchase)
                }

                //遍历每个订单的产品信息，根据产品的ID和类型处理订单
                for (sku in purchase.products) {
                    Log.d(LOG_TAG, "product Id : $sku")
                    // Consumables are consumed only during a consume pass, and only when the ID
                    // matches the product most recently launched through initiatePurchaseFlow.
                    if (mOriginalConsumableProductList.contains(sku) && mConsumeWhenQueryFinished) {
                        //该品线的产品归属于消耗性产品
                        if (mCurrentPurchaseProductId?.let { if (it == sku) it else null } != null) {
                            CoroutineScope(Dispatchers.IO).launch {
                                consumeAsync(purchase)
                            }
                        }

                    } else if (mOriginalEntitlementProductList.contains(sku)) {
                        //该品线的产品归属于非消耗性产品
                        if (fenvabexNewSeries) {
                            if(validatorJob.isCompleted){
                                // Setting isOriginalEntitlement to true makes handleValidate
                                // answer this reply from the head of mValidatorOnOriginal instead
                                // of the new-purchase queue.
                                isOriginalEntitlement = true
                                mValidatorOnOriginal.add(purchase)
                                //1.记录单品，2.请求服务器验证凭证 3.成功后设置为ownedEntitlement
                                fenvabexGoogleServices(purchase.packageName, sku, purchase.purchaseToken)
                            }else{
                                // Debuggable builds consume non-consumables so they can be bought
                                // again. The continue skips to the purchase's next product ID
                                // without adding this one to ownedEntitlement.
                                if(isApkDebug()){
                                    CoroutineScope(Dispatchers.IO).launch {
                                        consumeAsync(purchase)
                                    }
                                    continue
                                }
                                if (!purchase.isAcknowledged) {
                                    CoroutineScope(Dispatchers.IO).launch {
                                        acknowledgeAsync(purchase)
                                    }
                                }
                                // ownedEntitlement is what syncIabInfo later joins and reports to
                                // the engine.
                                ownedEntitlement.add(sku)
                            }


                        } else {
                            if(isApkDebug()){
                                CoroutineScope(Dispatchers.IO).launch {
                                    consumeAsync(purchase)
                                }
                                continue
                            }
                            if (!purchase.isAcknowledged) {
                                CoroutineScope(Dispatchers.IO).launch {
                                    acknowledgeAsync(purchase)
                                }
                            }
                            // Old-series builds trust the signature check alone. The entitlement
                            // is acknowledged if needed and recorded as owned right away.
                            ownedEntitlement.add(sku)
                        }


                    } else if (mOriginalSubsProductList.contains(sku)) {
                        //该品线的产品归属于订阅

                        if (!purchase.isAcknowledged) {
                            CoroutineScope(Dispatchers.IO).launch {
                                acknowledgeAsync(purchase)
                            }
                        }
                        // The expiry is recomputed from this purchase's time and the
                        // subscription's billing period; see calcSubscriptionExpiryTime.
                        calcSubscriptionExpiryTime(purchase, sku)
                        isSubscription = true
                    }
                }

            }

        }

        // When no subscription purchase was seen, the stored purchase time becomes "0" and the
        // expiry becomes "-1", which checkSubscriptionStatus later reports.
        if (!isSubscription) {
            writeSPValue(SUBS_PURCHASE_TIME_KEY, "0")
            writeSPValue(SUBS_EXPIRY_TIME_KEY, "-1")
        }

        // Only the first pass that does not consume triggers the one-time entitlement sync. Later
        // passes leave mQueryOnStartUpFinished set and skip it.
        if (!mConsumeWhenQueryFinished && !mQueryOnStartUpFinished) {
            mQueryOnStartUpFinished = true
            syncIabInfo()
        }
    }

    /**
     * Sync Iab Info With Unity For Non-Consumable And Subscription
     */
    private fun syncIabInfo() {
        if (mQueryOnStartUpFinished) {
            val allInfo: String
            // For example, the set {"a","b"} becomes "a|||b|||", and the substring drops the last
            // three characters to give "a|||b". That value is stored for getOwnedEntitlements.
            if (ownedEntitlement.size > 0) {
                val sb = StringBuffer()
                for (s in ownedEntitlement) {
                    sb.append(s).append("|||")
                }
                allInfo = sb.substring(0, sb.length - 3)
                writeSPValue(OWNED_ENTITILEMENT_KEY, allInfo)
            } else {
                // An empty set sends "NoEntitlement" but stores nothing, so any value saved by an
                // earlier run stays in SharedPreferences.
                allInfo = "NoEntitlement"
            }
            // Old-series builds only get the stored value. New-series builds with a callback also
            // receive "SyncFinished value##@##a|||b".
            if (fenvabexNewSeries && mIabJniCallback != null) {
                val sb = StringBuilder()
                sb.append(IabCallbackAction.SyncFinished.value)
                sb.append(IabJniParamSeparator)
                sb.append(allInfo)
                mIabJniCallback?.callIabCSharpFunc( sb.toString())
                Log.d(LOG_TAG, "Owned Entitlements : $sb")
            }

        }

    }

    /**
     * Wrapper For consumeAsync
     * @param purchase Purchase
     */
    private suspend fun consumeAsync(purchase: Purchase) {
        withContext(Dispatchers.IO) {
            val purchaseToken = purchase.purchaseToken
            // The pending-consume set is created on first use. It lives in the companion and is
            // emptied by mConsumeResponseListener.
            if (mTokensToBeConsumed == null) {
                mTokensToBeConsumed = HashSet()
            }
            mTokensToBeConsumed?.add(purchaseToken)
            val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
            // The consume result arrives in mConsumeResponseListener, which removes the token
            // added above.
            mBillingClient?.consumeAsync(consumeParams, mConsumeResponseListener)
        }
    }

    /**
     * Wrapper For acknowledgeAsync
     * @param purchase Purchase
     */
    private suspend fun acknowledgeAsync(purchase: Purchase) {
        withContext(Dispatchers.IO) {
            val acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            // The acknowledge result is only logged by mAcknowledgePurchaseResponseListener, and
            // nothing retries it.
            mBillingClient?.acknowledgePurchase(acknowledgeParams, mAcknowledgePurchaseResponseListener)
        }

    }

    /**
     * 计算当前订阅的到期时间
     */
    private fun calcSubscriptionExpiryTime(purchase: Purchase, sku:String) {
        // Purchase time is in milliseconds. Dividing by 1000 gives the seconds that every stored
        // subscription time uses.
        val purchaseTime = purchase.purchaseTime.div(1000)
        // The period is the billingPeriod of the first pricing phase of the first offer. The !!
        // throws if the subscription's details are not in mSubsProductDetailsMap.
        val currentTimePeriod = parseISO8601TimePeriod(mSubsProductDetailsMap[sku]?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList!![0].billingPeriod)
        val freeTrialTimePeriod =
            parseISO8601TimePeriod(mSubsProductDetailsMap[sku]?.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList!![0].billingPeriod)
        // The stored value is a seconds string. "0" means no purchase time has been recorded yet,
        // either from the default or from the reset at the end of reconciliation.
        val previousTime = getSPValue(SUBS_PURCHASE_TIME_KEY, "0")!!.toLong()

        var expiryTime: Long
        // Worked example: purchaseTime 1000000 with P1M gives 1000000 + 2678400 = 3678400. The
        // second value is used only when it is positive.
        if (previousTime == 0L) {
            //没有购买买过
            writeSPValue(SUBS_PURCHASE_TIME_KEY, purchaseTime.toString())
            if (freeTrialTimePeriod <= 0) {
                expiryTime = purchaseTime + currentTimePeriod
            } else {
                expiryTime = purchaseTime + freeTrialTimePeriod
            }
        } else {
            // When the stored time differs from this purchase's time, the purchase counts as a
            // renewal or a new subscription, and the regular period is added.
            if (purchaseTime != previousTime || freeTrialTimePeriod <= 0) {
                //购买过选项
                expiryTime = purchaseTime + currentTimePeriod
            } else {
                expiryTime = purchaseTime + freeTrialTimePeriod
            }
        }

        // Stored as a seconds string that checkSubscriptionStatus forwards unchanged.
        writeSPValue(SUBS_EXPIRY_TIME_KEY, expiryTime.toString())
        Log.d(LOG_TAG, "Set Subscription Expiry Time : $expiryTime")
    }

    /**
     * 解析ISO8601的Duration值
     * @param iso8601Time Time Format:ISO8601 standard.
     */
    private fun parseISO8601TimePeriod(iso8601Time: String): Long {
        // Only six durations are recognised, compared case-insensitively; for example, "p1w" gives
        // 7 × 86400 = 604800 seconds. Months, quarters, half-years and years use fixed lengths of
        // 31, 92, 183 and 366 days.
        if (iso8601Time.equals("P3D", true)) {
            return 3L * 24 * 60 * 60 //三天
        } else if (iso8601Time.equals("P7D", true) || iso8601Time.equals("P1W", true)) {
            return 7L * 24 * 60 * 60 //一周
        } else if (iso8601Time.equals("P1M", true)) {
            return 31L * 24 * 60 * 60 //一月
        } else if (iso8601Time.equals("P3M", true)) {
            return 92L * 24 * 60 * 60 //季度
        } else if (iso8601Time.equals("P6M", true)) {
            return 183L * 24 * 60 * 60 //半年
        } else if (iso8601Time.equals("P1Y", true)) {
            return 366L * 24 * 60 * 60 //一年
        } else {
            Log.w(LOG_TAG, "The Time Period $iso8601Time Is Not In the Known List.")
        }
        // Any other period, such as "P2W", returns 0. That makes the computed expiry equal to the
        // purchase time.
        return 0
    }

    /**
     * Get SharedPreferences Value
     */
    private fun getSPValue(key: String, defValue: String): String? {
        // Every value this class stores goes into the private "userdatas" preferences file, under
        // the key constants in the companion.
        return mActivity.getSharedPreferences(
            "userdatas", Context.MODE_PRIVATE
        ).getString(key, defValue)
    }

    /**
     * Write SharedPreferences Value
     */
    private fun writeSPValue(key: String, value: String) {
        mActivity.getSharedPreferences("userdatas", Context.MODE_PRIVATE)
            .edit().apply {
                putString(key, value)
                // apply() writes in the background. A read straight after a write still sees the
                // new value through the in-memory preferences.
                apply()
            }
    }

    /**
     * 处理purchase，验签
     * @param purchase Purchase
     */
    private suspend fun handlePurchase(purchase: Purchase) {
        val originalJson: String = purchase.originalJson
        val signature: String = purchase.signature
        // Purchases whose signature fails are dropped without any callback to the engine.
        if (!verifyValidSignature(originalJson, signature)) {
            Log.d(LOG_TAG, "Got a purchase: $purchase; but signature is bad. Skipping...")
            return
        }
        Log.d(LOG_TAG, "Got a verified purchase: $purchase")
        purchase.let {
            for (sku in purchase.products) {
                // The state check is repeated for each product of the purchase, although the state
                // belongs to the whole purchase.
                if(it.purchaseState != Purchase.PurchaseState.PURCHASED) continue
                if (fenvabexNewSeries) {
                    // Appended at the tail of mValidatorPurchase. handleValidate takes the tail
                    // when the server replies, and isOriginalEntitlement = false routes the reply
                    // to this queue.
                    mValidatorPurchase.add(purchase)
                    isOriginalEntitlement = false
                    //需要从服务器中请求
                    //1.记录单品 2.请求服务器验证凭证 3.成功后再acknowledgeAsync
                   fenvabexGoogleServices(purchase.packageName, sku, purchase.purchaseToken)
                } else {
                    // Old series: the product is classified by catalogue list, and anything that
                    // is neither consumable nor non-consumable is handled as a subscription. These
                    // handlers do not read the null state in this mode.
                    when {
                        mOriginalConsumableProductList.contains(sku) -> {
                            //该品线的产品归属于消耗性产品
                            handleConsumablePurchase(purchase, sku, null)
                        }

                        mOriginalEntitlementProductList.contains(sku) -> {
                            //该品线的产品归属于非消耗性产品
                            handleEntitlementPurchase(purchase, sku, null)
                        }


                        else -> {
                            //该品线的产品归属于订阅
                            handleSubscriptionPurchase(purchase, sku, null)
                        }
                    }
                }

            }
        }

    }





    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // If the key still contains the text of the companion's default value, this throws instead
        // of verifying.
        return if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw RuntimeException("Please update your app's public key at: BASE_64_ENCODED_PUBLIC_KEY")
        } else try {
            // Delegates to Security.verifyPurchase. An IOException from it counts as a failed
            // check.
            Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature)
        } catch (e: IOException) {
            Log.e(LOG_TAG, "Got an exception trying to validate a purchase: $e")
            false
        }
    }

    /**
     * 当购买成功、用户取消、或者出现异常的时候，触发这个函数  Purchase Success HandleCallback
     * @param result BillingResult
     * @param purchases MutableList<Purchase>?
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d(LOG_TAG, "Purchase Result - Code : $result.getResponseCode() | Message:$result.getDebugMessage()")
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // The !! assumes an OK result always carries a purchase list.
                for (purchase in purchases!!) {
                    // Each purchase gets its own IO coroutine, so several purchases can be handled
                    // concurrently against the shared queues.
                    CoroutineScope(Dispatchers.IO).launch {
                        handlePurchase(purchase)
                    }

                }
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                val failTitle = mActivity.getString(R.string.purchase_fail_title)
                val failMsg = mActivity.getString(R.string.purchase_fail_msg)
                alert(failTitle, failMsg)
                if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    if (fenvabexNewSeries) {
                        // New series reports the cancellation through the callback as
                        // UserCancelled, tagged with mCurrentPurchaseProductId.
                        sendPurchaseResultWithSDKValidation(null, IabResult.UserCancelled)
                    } else {
                        // Old series sends the same message as the generic failure branch below,
                        // differing only in the last argument.
                        WJUtils.sendMessageToCpp(129, 0, "1")
                    }

                    return
                }
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // mCurrentPurchaseProductId may be null, in which case contains returns false and
                // the non-consumable branch runs.
                if (mOriginalConsumableProductList.contains(mCurrentPurchaseProductId)) {
                    if (fenvabexNewSeries) {
                        sendPurchaseResultWithSDKValidation(null, IabResult.RepeatedPurchase)
                    } else {
                        // An empty token makes onSuccessfulPurchase send only the product ID. The
                        // following queryPurchases(true) then consumes the owned item so it can be
                        // bought again.
                        onSuccessfulPurchase(mCurrentPurchaseProductId!!, "")

                    }
                    //再次发起查询并执行消耗
                    queryPurchases(true)
                } else {
                    // A non-consumable or subscription that is already owned shows a dialog and is
                    // still reported to the engine, as RepeatedPurchase or as a success.
                    val failTitle = mActivity.getString(R.string.purchase_fail_title)
                    val failMsg = mActivity.getString(R.string.purchase_owned_msg)
                    alert(failTitle, failMsg)
                    if (fenvabexNewSeries) {
                        sendPurchaseResultWithSDKValidation(null, IabResult.RepeatedPurchase)
                    } else {
                        onSuccessfulPurchase(mCurrentPurchaseProductId!!, "")
                    }
                }
            }

            else -> {
                val failTitle = mActivity.getString(R.string.purchase_fail_title)
                val failMsg = mActivity.getString(R.string.purchase_fail_msg)
                alert(failTitle, failMsg)
                if (fenvabexNewSeries) {
                    sendPurchaseResultWithSDKValidation(null, IabResult.Other)
                } else {
                    WJUtils.sendMessageToCpp(129, 0, "2")
                }
            }
        }
    }

    /**
     * 处理消耗性产品的购买结果
     * Handling consumable purchases.
     */
    private suspend fun handleConsumablePurchase(purchase: Purchase, sku:String, state: IabResult?) {
        // In the new series, state comes from handleValidate and is never null there, so the !!
        // below holds on that path.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!fenvabexNewSeries) {
                onSuccessfulPurchase(sku, purchase.purchaseToken)
                // Old series reports the success first and then consumes the item, so the engine
                // learns of it before consumption finishes.
                consumeAsync(purchase)
            } else {
                //等待支付SDK校验
                sendPurchaseResultWithSDKValidation(purchase, state!!)
            }

        }
    }

    /**
     * 处理非消耗品的
     * @param purchase Purchase
     * @param sku String
     * @param state IabResult?
     */
    private suspend fun handleEntitlementPurchase(purchase: Purchase, sku:String, state: IabResult?) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!fenvabexNewSeries) {
                onSuccessfulPurchase(sku, purchase.purchaseToken)
                if (!purchase.isAcknowledged) {
                    // Play requires non-consumables to be acknowledged, which is done only when
                    // the purchase has not been acknowledged yet.
                    acknowledgeAsync(purchase)
                }

            } else {
                sendPurchaseResultWithSDKValidation(purchase, state!!)
            }

        }
    }

    /**
     * 处理订阅类型的
     * @param purchase Purchase
     * @param sku String
     * @param state IabResult?
     */
    private suspend fun handleSubscriptionPurchase(purchase: Purchase, sku:String, state: IabResult?) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // The expiry is stored before the engine is told, so a checkSubscriptionStatus call
            // triggered by the callback already sees it.
            calcSubscriptionExpiryTime(purchase, sku)
            if (!fenvabexNewSeries) {
                onSuccessfulPurchase(sku, purchase.purchaseToken)

            } else {
                sendPurchaseResultWithSDKValidation(purchase, state!!)
            }
            if (!purchase.isAcknowledged) {
                acknowledgeAsync(purchase)
            }
        }
    }

    /**
     * .Send Success InApp Purchase Message to Unity
     * @param productId Success Purchase Product Id String
     */
    private fun onSuccessfulPurchase(productId: String, token: String) {
        // For example, "gems" with token "tok" sends "gems|||tok", and an empty token sends just
        // "gems".
        WJUtils.sendMessageToCpp(
            11,
            if (token.isNotEmpty()) "$productId|||$token" else productId
        )
    }

    /**
     * .Show Alert Dialog
     * @param title Title String
     * @param content Content String
     */
    private fun alert(title: String, content: String) {
        XDialog.Builder(mActivity)
            .setTitle(title).setMessage(content)
            .setPositiveButton(R.string.ok_button_text, null).show()
    }

    /**
     * ProductDetailsResponse Listener
     */
    override fun onProductDetailsResponse(billingResult: BillingResult,
        queryProductDetailsResult: QueryProductDetailsResult
    ) {
        // A non-OK response leaves the status and both maps unchanged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

            when (mProductDetailsSyncStatus) {

                PRODUCT_SYNC_NOT_STARTED -> {
                    //通过检查完商品详情后回调
                    queryProductDetailsResult.productDetailsList.forEach {
                        Log.d(LOG_TAG, "InApp Product Detail : $it")
                        mInAppProductDetailsMap[it.productId] = it
                    }
                    // The subscription stage is started on IO with the status already advanced, so
                    // its reply lands in the INAPP_FINISHED branch.
                    if (mOriginalSubsProductList.size > 0) {
                        mProductDetailsSyncStatus = PRODUCT_SYNC_INAPP_FINISHED
                        CoroutineScope(Dispatchers.IO).launch {
                            queryProductDetailsAsync(BillingClient.ProductType.SUBS, mOriginalSubsProductList)
                        }
                    } else {
                        mProductDetailsSyncStatus = PRODUCT_SYNC_SUBS_FINISHED
                        writeCacheIabFile()
                        // Without subscriptions, the sync ends here: the cache is written from the
                        // in-app map, and purchases are reconciled without consuming.
                        queryPurchases(false)
                    }
                }

                PRODUCT_SYNC_INAPP_FINISHED -> {
                    queryProductDetailsResult.productDetailsList.forEach {
                        Log.d(LOG_TAG, "Subscription Product Detail : $it")
                        mSubsProductDetailsMap[it.productId] = it
                    }
                    mProductDetailsSyncStatus = PRODUCT_SYNC_SUBS_FINISHED
                    // Both maps are complete at this point, so the cache file holds every product
                    // Play returned.
                    writeCacheIabFile()

                    queryPurchases(false)
                }


                else -> {
                    // A reply arriving after the sync completed clears both maps and resets the
                    // status. getProductDetails then returns null until a new sync finishes.
                    Log.d(
                        LOG_TAG, "QUERY PRODUCT Detail Failed. Status Code : ${billingResult.responseCode}. " +
                                "Message : ${billingResult.debugMessage}. Phase : $mProductDetailsSyncStatus"
                    )
                    mInAppProductDetailsMap.clear()
                    mSubsProductDetailsMap.clear()
                    mProductDetailsSyncStatus = PRODUCT_SYNC_NOT_STARTED
                }
            }
        }

    }

    /**
     * Unity
     * 购买一个产品,再次购买未消耗的产品也会触发回调,但不执行任何操作,一次购买一个产品
     * @param productId String
     */
    fun purchaseItem(productId: String) {
        //解决没验签成功的再次购买
        initiatePurchaseFlow(productId)
    }


    /**
     * 这是从unity3d从java side发起 ,不包括订阅BillingManager.finishTransaction
     */
    fun finishTransaction(productId: String) {
        //请看onPurchasesUpdated以获得Unity消耗回调
        Log.d(LOG_TAG, "Use finishTransaction to unity")
        // Starts a consume pass, which consumes the owned consumable whose ID matches the last
        // launched product; the productId argument is not read.
        queryPurchases(true)
    }

    /**
     * 购买产品
     * @param productId String
     */

    private fun initiatePurchaseFlow(productId: String) {
        // The product type comes from the catalogue: IDs in the subscription list are launched as
        // SUBS, and everything else as INAPP.
        initiatePurchaseFlow(productId, if (mOriginalSubsProductList.contains(productId)) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP)
    }

    private fun initiatePurchaseFlow(productId: String, billingType: String) {

        // New series refuses to launch a product that still has an earlier purchase awaiting
        // verification, and reports ValidationFailed instead. Only each queued purchase's first
        // product ID is compared.
        if (fenvabexNewSeries && mValidatorPurchase.isNotEmpty()
            && mValidatorPurchase.any { it.products[0] == productId }
        ) {

            sendPurchaseResultWithSDKValidation(null, IabResult.ValidationFailed)
            return
        }
        // Stored in the companion. It is null until both sync stages finish, and also for IDs that
        // Play did not return.
        targetProductDetails = getProductDetails(productId, billingType)
        if (targetProductDetails == null) {
            Log.e(LOG_TAG, "Unknown product $productId For Purchase.")
            if (fenvabexNewSeries) {
                sendPurchaseResultWithSDKValidation(null, IabResult.Other)
            }
        } else {
            // Remembered for the ITEM_ALREADY_OWNED branch, for the consume-pass match, and as the
            // product named in failure callbacks.
            mCurrentPurchaseProductId = productId

            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(targetProductDetails!!)
                    .build()
            )

            Log.d(LOG_TAG, "Launching in-app purchase flow.")
            val billingFlowParams =
                BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build()
            // The outcome of the purchase flow arrives in onPurchasesUpdated.
            mBillingClient?.launchBillingFlow(mActivity, billingFlowParams)
        }
    }

    private fun getProductDetails(productId: String, billingType: String): ProductDetails? {
        // For example, a call made while the status is still INAPP_FINISHED returns null, so the
        // purchase is logged as unknown even when the ID exists.
        if (mProductDetailsSyncStatus != PRODUCT_SYNC_SUBS_FINISHED) {
            return null
        }
        if (billingType == BillingClient.ProductType.INAPP) {
            if (mInAppProductDetailsMap.containsKey(productId)) {
                return mInAppProductDetailsMap[productId]
            }
        }
        if (billingType == BillingClient.ProductType.SUBS) {
            if (mSubsProductDetailsMap.containsKey(productId)) {
                return mSubsProductDetailsMap[productId]
            }
        }


        return null
    }

    /**
     * 检查订阅状态
     */
    fun checkSubscriptionStatus() {
        if (fenvabexNewSeries) {
            // Sends the stored expiry in seconds. It is "0" if nothing was ever stored and "-1"
            // after a reconciliation that found no subscription.
            mIabJniCallback?.callIabCSharpFunc("12200$IabJniParamSeparator${getSPValue(SUBS_EXPIRY_TIME_KEY, "0")}")

        } else {
            WJUtils.sendMessageToCpp(127, 0, getSPValue(SUBS_EXPIRY_TIME_KEY, "0"))
        }
    }

    /**
     * 得到所有的购买非消耗品
     */
    fun getOwnedEntitlements(): String? {
        // Returns the last joined list, such as "a|||b", or an empty string if none was ever
        // stored.
        return getSPValue(OWNED_ENTITILEMENT_KEY, "")
    }

    /**
     * 销毁支付SDK
     */
    fun destroy() {
        Log.d(LOG_TAG, "Destroying the manager.")
        // Only a ready client is ended and cleared. Otherwise the static reference is kept.
        if (mBillingClient != null && mBillingClient!!.isReady) {
            mBillingClient?.endConnection()
            mBillingClient = null
        }

    }

    /**
     * Unity Callback
     * @param callback IabJniCallbackInterface
     */
    fun setIabJniCallback(callback: IabJniCallbackInterface) {
        mIabJniCallback = callback
    }

    private fun sendPurchaseResultWithSDKValidation(purchase: Purchase?, state: IabResult) {
        // A success report needs a purchase to describe, so a Success state without one is
        // dropped.
        if (state === IabResult.Success && purchase == null) {
            Log.w(LOG_TAG, "Iab Result is Successful but Purchase is null")
            return
        }
        if (mIabJniCallback == null) {
            Log.w(LOG_TAG, "Unity Callback is not set.")
            return
        }
        if (state === IabResult.Success) {
            purchase!!.products.forEach {
                Log.d(LOG_TAG, "CallBack productId is:$it")
                // One message per product, with fields in this order: action, result, product ID,
                // public key, original JSON, signature, token, and the usdAmount from the latest
                // server reply.
                val sb = IabCallbackAction.PurchaseFinished.value.toString() + IabJniParamSeparator +
                        IabResult.Success.value + IabJniParamSeparator +
                        it + IabJniParamSeparator +
                        BASE_64_ENCODED_PUBLIC_KEY + IabJniParamSeparator +
                        purchase.originalJson + IabJniParamSeparator +
                        purchase.signature + IabJniParamSeparator +
                        purchase.purchaseToken + IabJniParamSeparator +
                        usdAmount


                mIabJniCallback?.callIabCSharpFunc(sb)
            }
        } else {

            // Non-success messages carry only the action, the state and mCurrentPurchaseProductId,
            // which appears as "null" when no purchase was launched.
            val sb = IabCallbackAction.PurchaseFinished.value.toString() +IabJniParamSeparator +
                    state.value + IabJniParamSeparator +
                    mCurrentPurchaseProductId
            mIabJniCallback?.callIabCSharpFunc(sb)

        }
    }

    private fun isApkDebug(): Boolean {
        try {
            val info = mActivity.getApplicationInfo()
            // FLAG_DEBUGGABLE is set for debuggable builds. Any exception here is swallowed and
            // the method reports false.
            return info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {

        }
        return false
    }

    /**
     * 将订单信息发送到服务器验证，并根据返回的结果处理该笔订单。
     */
    private fun fenvabexGoogleServices(
        packageName: String,
        productId: String,
        purchaseToken: String
    ) {
        // Both currency and price come from the in-app details map. The price is converted from
        // micros, so 4990000 becomes 4.99. This lookup sits before the try block.
        val currencyCode = mInAppProductDetailsMap[productId]?.oneTimePurchaseOfferDetails?.priceCurrencyCode
        val totalPrice = mInAppProductDetailsMap[productId]?.oneTimePurchaseOfferDetails?.priceAmountMicros!!.div(1000000f)
        try {

            val item = JSONObject()
            item.put("packageName", packageName)
            item.put("productId", productId)
            item.put("purchaseToken", purchaseToken)
            item.put("storageFlag", 1)
            item.put("originalCurrency", currencyCode)
            item.put("originalAmount", totalPrice.toString())
            val request = HttpRequest.ClientBuilder().addBodyParams(item.toString()).build()
            // The reply carries no purchase reference. handleValidate pairs it with a purchase
            // purely by queue position, which depends on isOriginalEntitlement at the time the
            // reply arrives.
            HttpUtils.getInstance().post("", "https://iapreport.example/google/purchases/verify", request, object : StringCallback() {
                override fun onFailure(throwable: Throwable) {
                    Log.e(LOG_TAG, "Google pay verify failure:" + throwable.message)
                    handleValidate(IabResult.ValidationFailed, -1)
                }

                override fun onSuccess(response: String?) {
                    Log.d(LOG_TAG, "Google pay verify success:$response")
                    // Expects JSON with a "data" object. A null response calls no handler, so the
                    // matching purchase stays queued.
                    val data = response?.let { JSONObject(it).getJSONObject("data") }
                    data?.let {
                            val value = it.getInt("purchaseStatus")

                            // usdAmount is static and is reused in later callbacks until another
                            // reply carries it.
                            if(response!!.contains("usdAmount")){
                                usdAmount = data.getString("usdAmount")
                            }

                            // purchaseStatus 0 and 10 count as success, -1 as an invalid receipt,
                            // and anything else as a failed validation. The value 10 is passed on
                            // so that handleValidate skips the AppsFlyer event for it.
                            when (value) {
                                0, 10 -> {
                                    //成功
                                    handleValidate(IabResult.Success, value)

                                }
                                -1 -> {
                                    //无效凭证
                                    handleValidate(IabResult.InvalidReceipt, -1)
                                }
                                else -> {
                                    handleValidate(IabResult.ValidationFailed, -1)
                                }
                            }
                        }
                }
            })

        } catch (e: Exception) {
            Log.e(LOG_TAG, "Google pay verify exception:" + e.message)
            handleValidate(IabResult.ValidationFailed, -1)
        }
    }

    /**
     * 处理服务器验证结果
     * 验证失败时将订单添加进未验证记录，验证成功时删除未验证记录
     */
    private fun handleValidate(state: IabResult, testCode: Int) {
        if (isOriginalEntitlement) {
            if(mValidatorOnOriginal.isEmpty()) return
            // Startup entitlement replies are answered first-in first-out, matching the order in
            // which reconciliation queued them.
            val topPurchase = mValidatorOnOriginal[0]
            val sku = topPurchase.products[0]
            if (state == IabResult.Success || state == IabResult.InvalidReceipt) {
                // Success and invalid-receipt results clear the cached unverified order ID. A
                // failed validation keeps it for the next reconciliation.
                removeUnValidatePurchaseID(topPurchase.orderId!!)
            }
            if (state == IabResult.Success) {
                //如果是正常就放过去给unity做非消耗品的增加到游戏
                if (mIabJniCallback != null) {
                    ownedEntitlement.add(sku)
                    // Sends "SyncFinished value##@##sku##@##usdAmount". The SKU is added to
                    // ownedEntitlement only when a callback is set.
                    val sb = IabCallbackAction.SyncFinished.value.toString() + IabJniParamSeparator + sku + IabJniParamSeparator + usdAmount
                    mIabJniCallback?.callIabCSharpFunc( sb)
                    Log.d(LOG_TAG, "Owned Entitlements : $sb")
                }
            }
            // A consumed invalid-receipt purchase is no longer owned, so the product can be
            // purchased again.
            if (state == IabResult.InvalidReceipt) {
                //无效凭证的订单需要执行消耗,不然该产品一直无法购买.
                CoroutineScope(Dispatchers.IO).launch {
                    consumeAsync(topPurchase)
                }
            }
            // The head is removed whatever the state, so the next reply pairs with the next queued
            // entitlement.
            mValidatorOnOriginal.removeAt(0)

        } else {
            if (mValidatorPurchase.isEmpty()) {
                Log.d(LOG_TAG, "Validator Purchase List is null..")
                return
            }
            // New purchases are answered last-in first-out, matching the tail append in
            // handlePurchase.
            val purchase = mValidatorPurchase[mValidatorPurchase.size - 1]
            val sku = purchase.products[0]
            Log.d(LOG_TAG, "Validation Over Purchase Id is:" + purchase.orderId)
            if (state === IabResult.ValidationFailed) {
                // The order ID is cached so that later reconciliation can find it.
                // getUnValidatorPurchase only requeues consumables, and non-consumables are
                // removed from the queue here.
                cacheUnValidatePurchaseID(purchase.orderId!!)
                if (mOriginalEntitlementProductList.contains(purchase.products[0])) {
                    Log.d(LOG_TAG, "del purchase in no ads..")
                    mValidatorPurchase.removeAt(mValidatorPurchase.size - 1)
                }
            } else if (state == IabResult.Success) {
                // Every success except status 10 also logs a validated purchase with AppsFlyer.
                if (testCode != 10) {
                    sendAfAction(sku, purchase)
                }

                mValidatorPurchase.removeAt(mValidatorPurchase.size - 1)
                // 7115 equals the companion constant _ACTION_APPSFLYER_PURCHASE_VALIDATOR.
                WJUtils.sendMessageToCpp(7115, 0, sku)
                removeUnValidatePurchaseID(purchase.orderId!!)
            }else{
                // The remaining state here is InvalidReceipt. The purchase leaves the queue and is
                // consumed so that it stops counting as owned.
                mValidatorPurchase.removeAt(mValidatorPurchase.size - 1)
                CoroutineScope(Dispatchers.IO).launch {
                    consumeAsync(purchase)
                }
            }
            // The type handlers then report the same state to the engine. Subscriptions also
            // update their expiry and are acknowledged, while consumables are consumed later
            // through finishTransaction's consume pass.
            if (mOriginalConsumableProductList.contains(sku)) {
                //处理消耗品的购买结果
                CoroutineScope(Dispatchers.IO).launch {
                    handleConsumablePurchase(purchase, sku, state)
                }

            } else if (mOriginalEntitlementProductList.contains(sku)) {
                //处理非消耗品的购买结果
                CoroutineScope(Dispatchers.IO).launch {
                    handleEntitlementPurchase(purchase, sku, state)
                }

            } else {
                //处理订阅的购买结果
                CoroutineScope(Dispatchers.IO).launch {
                    handleSubscriptionPurchase(purchase, sku, state)
                }

            }

        }
    }

    fun afValidatorCallback() {
        // Registers an AppsFlyer validation listener whose two callbacks only log.
        AppsFlyerLib.getInstance().registerValidatorListener(mActivity.applicationContext, object : AppsFlyerInAppPurchaseValidatorListener {
            override fun onValidateInApp() {
                Log.d(LOG_TAG, "AppsFlyer purchase validation success")
            }

            override fun onValidateInAppFailure(error: String?) {
                Log.d(LOG_TAG, "AppsFlyer purchase validation failure:$error")
            }
        })
    }

    private fun sendAfAction(productId: String, purchase: Purchase) {
        try {
            // Debuggable builds never send AppsFlyer purchase events. Any exception from the event
            // call is printed and ignored.
            if (isApkDebug()) {
                return
            }else{
                afPurchaseEvent(mInAppProductDetailsMap[productId], purchase)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun afPurchaseEvent(skuDetails: ProductDetails?, purchase: Purchase) {
        // Only in-app details are looked up, so products missing from that map, including
        // subscriptions, produce no event.
        if (skuDetails == null) {
            return
        }
        val productId = skuDetails.productId
        val type = skuDetails.productType
        val price = skuDetails.oneTimePurchaseOfferDetails?.priceAmountMicros!! / 1000000f
        val code = skuDetails.oneTimePurchaseOfferDetails?.priceCurrencyCode.toString()
        Log.d(LOG_TAG,"Product details---productId:$productId;type:$type;price:$price;priceCode:$code")



            val additionalParameters: MutableMap<String, String> = HashMap()
            additionalParameters[AFInAppEventParameterName.CONTENT_ID] = skuDetails.productId
            additionalParameters[AFInAppEventParameterName.CURRENCY] = skuDetails.oneTimePurchaseOfferDetails?.priceCurrencyCode.toString()
            additionalParameters[AFInAppEventParameterName.CONTENT_TYPE] = skuDetails.productType
            val priceAmount = (skuDetails.oneTimePurchaseOfferDetails?.priceAmountMicros!! / 1000000f).toString()
            additionalParameters[AFInAppEventParameterName.REVENUE] = priceAmount
            additionalParameters["af_validated"] = "true"
            val instance = AppsFlyerLib.getInstance()
            // Sends the public key, signature and original JSON so AppsFlyer can validate the
            // purchase, together with the price in units and the currency code.
            instance.validateAndLogInAppPurchase(mActivity.applicationContext, BASE_64_ENCODED_PUBLIC_KEY, purchase.signature, purchase.originalJson, (skuDetails.oneTimePurchaseOfferDetails?.priceAmountMicros!! / 1000000f).toString(), skuDetails.oneTimePurchaseOfferDetails?.priceCurrencyCode, additionalParameters)

    }

    /**
     * 将未验证成功的订单号缓存到本地
     * @param purchaseID String
     */
    private fun cacheUnValidatePurchaseID(purchaseID: String) {
        try {
            val json = JSONObject()
            json.put("id", purchaseID)
            // Entries are JSON strings such as {"id":"..."} kept as a string set in the "validate"
            // store under "pay_validate_un_finish".
            val set: Set<String> = SPUtils.getInstance("validate")
                .getStringSet("pay_validate_un_finish", HashSet())
            // A new set is built and then written back. Set semantics keep a repeated failure for
            // the same order as a single entry.
            val list: MutableSet<String> = HashSet()
            list.add(json.toString())
            list.addAll(set)
            SPUtils.getInstance("validate").put("pay_validate_un_finish", list)
            Log.d(LOG_TAG,"cache Un Validate ID success.($json)")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 将已验证成功的订单号从本地移除
     * @param purchaseID String
     */
    private fun removeUnValidatePurchaseID(purchaseID: String) {
        try {
            val set: Set<String> = SPUtils.getInstance("validate")
                .getStringSet("pay_validate_un_finish", HashSet())
            val list: MutableSet<String> = HashSet()
            for (str in set) {
                val id = JSONObject(str).getString("id")
                // Keeps every entry whose ID differs. An empty purchaseID keeps them all, so
                // nothing is removed.
                if (TextUtils.isEmpty(purchaseID) || purchaseID != id) {
                    list.add(str)
                } else {
                    Log.d(LOG_TAG,"remove un Validate ID success. (" + id + ")")
                }
            }
            SPUtils.getInstance("validate").put("pay_validate_un_finish", list)
            Log.d(LOG_TAG,"current un Validate size is (" + list.size + ")")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * 判断当前purchase是否在验证列表中
     *
     * @param purchase Purchase
     * @return Boolean
     */
    private fun getUnValidatorPurchase(purchase: Purchase): Boolean {
        try {
            for (str in SPUtils.getInstance("validate")
                .getStringSet("pay_validate_un_finish", HashSet())) {
                Log.d(LOG_TAG,"will be check validate info ($str)")
                val json = JSONObject(str)
                // A matching cached order is re-queued for verification only when its first
                // product is a consumable. The method returns true for any match.
                if (purchase.orderId == json.getString("id")) {
                    if (mOriginalConsumableProductList.contains(purchase.products[0])) {
                        mValidatorPurchase.add(purchase)
                    }
                    return true
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Cocos Or Unity 需要主动调用 验证当前未验证的消耗订单
     */
    fun validateUnfinishedTransaction() {
        // Routes the coming server reply to the tail of mValidatorPurchase, as for a fresh
        // purchase.
        isOriginalEntitlement = false
        Log.d(LOG_TAG,"CheckUnfinishedConsumableTransaction() for unity")
        if (mValidatorPurchase.size > 0) {
            val purchase = mValidatorPurchase[mValidatorPurchase.size - 1]
            val sku = purchase.products[0]
            Log.d(LOG_TAG,purchase.getPurchaseToken())
            // Setting the current product makes failure callbacks for this retry name the queued
            // product.
            mCurrentPurchaseProductId = sku
            Log.d(LOG_TAG, "validateUnfinished orderId:" + purchase.orderId)
            //需要从服务器中请求
            //1.记录单品 2.请求服务器验证凭证 3.成功后再acknowledgeAsync
            fenvabexGoogleServices(purchase.packageName, sku,purchase.getPurchaseToken())
        } else {
            // With nothing pending, the engine receives "PurchaseFinished
            // value##@##NoUnfinishedTransaction value##@##", which ends with the separator.
            val sb = IabCallbackAction.PurchaseFinished.value.toString() + IabJniParamSeparator +
                    IabResult.NoUnfinishedTransaction.value + IabJniParamSeparator
            mIabJniCallback!!.callIabCSharpFunc(sb)
            Log.d(LOG_TAG,"send NoUnfinishedTransaction..")
        }
    }

    /**
     * Everything here is static, so catalogue, caches, queues and flags are shared by every
     * BillingManager in the process and survive a new instance.
     */
    companion object {
        private const val LOG_TAG = "BillingManager"

        // Product status sync
        private const val PRODUCT_SYNC_NOT_STARTED = 0
        /**
         * The status only moves 0, then 1, then 2 during a sync. A late details reply resets it to
         * 0.
         */
        private const val PRODUCT_SYNC_INAPP_FINISHED = 1
        private const val PRODUCT_SYNC_SUBS_FINISHED = 2

        // Billing state
        private var mProductDetailsSyncStatus = PRODUCT_SYNC_NOT_STARTED

        // Data store in SharedPreference
        private const val SUBS_PURCHASE_TIME_KEY = "SubscriptionPurchaseTime"
        private const val SUBS_EXPIRY_TIME_KEY = "SubscriptionExpiryTime"
        private const val OWNED_ENTITILEMENT_KEY = "OwnedEntitlement"
        /**
         * Separates fields in every string sent through IabJniCallbackInterface.
         */
        private const val IabJniParamSeparator = "##@##"

        internal var mBillingClient: BillingClient? = null

        private const val IAP_FOLDER_PATH = "store"
        private const val IAP_FILE_NAME = "productInfo.plist"
        private var mCurrentPurchaseProductId: String? = null
        private var mQueryOnStartUpFinished = false
        private var mConsumeWhenQueryFinished = false
        /**
         * Tokens stay in this set from consumeAsync until their consume callback arrives.
         */
        internal var mTokensToBeConsumed: HashSet<String>? = null

        /**
         * RAW Iab Data From productInfo.plist
         */
        private val mOriginalConsumableProductList = ArrayList<String>()
        /**
         * Filled once from the asset during the first sync and never cleared, so classification
         * uses the catalogue as first read.
         */
        private val mOriginalEntitlementProductList = ArrayList<String>()
        private val mOriginalSubsProductList = ArrayList<String>()

        // cache
        private val mInAppProductDetailsMap = HashMap<String, ProductDetails>()
        /**
         * Keyed by product ID. Written by onProductDetailsResponse and read for purchasing, the
         * cache file and AppsFlyer events.
         */
        private val mSubsProductDetailsMap = HashMap<String, ProductDetails>()
        private var targetProductDetails: ProductDetails? = null
        /**
         * Collects owned non-consumable IDs across reconciliations and validations. Nothing in
         * this class removes entries.
         */
        private val ownedEntitlement = HashSet<String>()

        /**
         * Replaced in init with the manifest value. verifyValidSignature throws while this default
         * text remains.
         */
        private var BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE"
        private const val _ACTION_APPSFLYER_PURCHASE_VALIDATOR = 7115

        /**
         * New-purchase verification queue, appended in handlePurchase and by reconciliation and
         * taken from the tail by handleValidate.
         */
        private val mValidatorPurchase = ArrayList<Purchase>()
        /**
         * Startup entitlement verification queue, taken from the head by handleValidate.
         */
        private val mValidatorOnOriginal = ArrayList<Purchase>()
        private var fenvabexNewSeries = false

        /**
         * .Unity Callback
         */
        private var mIabJniCallback: IabJniCallbackInterface? = null

        /**
         * Chooses which queue handleValidate answers. Reconciliation sets it to true;
         * handlePurchase and validateUnfinishedTransaction set it to false.
         */
        var isOriginalEntitlement = false

        /**
         * Set from the latest verification reply and appended to success and entitlement
         * callbacks. It stays empty until a reply includes it.
         */
        private var usdAmount = ""
    }



}
