/*
 * Turns a list of product IDs into one product details query and sends it to the shared billing
 * client, with the manager itself receiving the response.
 */
package com.fenvabex.googleiap.billing

import com.android.billingclient.api.QueryProductDetailsParams

internal fun BillingManager.queryProductDetailsAsync(
    productIdList: ArrayList<String>,
    itemType: String
) {
    val builder = QueryProductDetailsParams.newBuilder()
    val productList = ArrayList<QueryProductDetailsParams.Product>()
    // Every ID gets the same product type, so mixed types need separate calls.
    for (skuId in productIdList) {
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(skuId)
            .setProductType(itemType)
            .build()
        productList.add(product)
    }
    builder.setProductList(productList)
    // With no billing client, no query is sent.
    BillingManager.mBillingClient?.queryProductDetailsAsync(builder.build(), this)
}
