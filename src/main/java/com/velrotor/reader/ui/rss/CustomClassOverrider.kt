/*
 * Lets callers swap in their own subclass of RssCardHelper. registerRssCardHelper stores its
 * class, and getRssCardHelper builds a new instance of it by reflection on every call. A plain
 * RssCardHelper is returned while nothing is registered, or after unregistersRssCardHelper clears
 * the class.
 */
package com.velrotor.reader.ui.rss

import androidx.annotation.VisibleForTesting
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.ui.RssCardHelper
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder

object CustomClassOverrider {
    private var customRssCardHelperClass: Class<RssCardHelper<RssCardViewHolder>>? = null

    /**
     * The registered class needs a public constructor taking exactly a BaseActivity, or
     * getConstructor throws.
     */
    fun getRssCardHelper(baseActivity: BaseActivity): RssCardHelper<RssCardViewHolder> =
        customRssCardHelperClass
            ?.getConstructor(BaseActivity::class.java)
            ?.newInstance(baseActivity)
            ?: RssCardHelper(baseActivity)

    fun <U : RssCardViewHolder, T : RssCardHelper<U>> registerRssCardHelper(customRssCardHelper: Class<T>) {
        if(!RssCardHelper::class.java.isAssignableFrom(customRssCardHelper))
            error("The custom RssCardHelperClass you're using doesn't extend from RssCardHelper")

        RssCardHelper::class.java.isInstance(customRssCardHelper)
        @Suppress("UNCHECKED_CAST")
        customRssCardHelperClass = customRssCardHelper as Class<RssCardHelper<RssCardViewHolder>>
    }

    @VisibleForTesting
    fun unregistersRssCardHelper() {
        customRssCardHelperClass = null
    }
}
