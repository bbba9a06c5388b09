/*
 * Wraps a billing SkuDetails and builds display strings from resource format patterns:
 * getDescriptionAndPrice fills in description then price, while getPrice fills in the price alone.
 */
package com.velrotor.reader.ui.buy.data

import com.android.billingclient.api.SkuDetails
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources

data class BuyItem(
    val skuDetails: SkuDetails
) {

    fun getDescriptionAndPrice(appResources: AppResources): String {

        return String.format(
            appResources.getString(R.string.product_private_format),
            skuDetails.description,
            skuDetails.price
        )
    }

    fun getPrice(appResources: AppResources): String {

        return String.format(
            appResources.getString(R.string.product_private_format_without_description),
            skuDetails.price
        )
    }


}
