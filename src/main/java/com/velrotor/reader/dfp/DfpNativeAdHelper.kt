/*
 * Builds kiosk ad cards from Google Ad Manager custom template ads. createView inflates the card
 * hidden and returns it at once, then starts an asynchronous AdLoader. The loader's template
 * callback fills the image, web or text views, and its failure listener falls back to the same
 * noContent path; the caller's AdListener learns the outcome. NativeCustomKioskAdView keeps the ad
 * and the chosen asset name, so clicks are reported for that asset. request turns the targeting
 * map into custom targeting and adds the non-personalized flag when tracking is off.
 */
package com.velrotor.reader.dfp

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Screen
import com.google.android.gms.ads.AdListener as AdsListener

/**
 * The issue a publication title ("customer/folder") is known by on the ad server: its customer.
 */
fun convertTitleToIssue(title: String): String = title.substringBefore("/")

/**
 * Makes the ad view of a kiosk card: loads the custom template ad (template: setting
 * kiosk_dfp_template) of the ad unit with the given targeting and shows its image, else its html
 * url, else its html, with the headline. The view stays hidden until an ad with content is there,
 * and is hidden when there is none.
 */
class DfpNativeAdHelper {
    // onLoaded follows an ad that was shown, onNoContent follows an ad without usable content or a
    // failed load, and onClicked follows each tap on the ad view.
    interface AdListener {
        fun onClicked()
        fun onLoaded(nativeCustomTemplateAd: NativeCustomTemplateAd?)
        fun onNoContent()
    }

    fun createView(activity: BaseActivity, adUnitId: String, targeting: HashMap<String, String>, listener: AdListener): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.dfp_native_ad_view, null, false)
        val adView: NativeCustomKioskAdView = view.findViewById(R.id.dfp_kiosk_view)
        val imageView: ImageView = view.findViewById(R.id.image)
        val webView: WebView = view.findViewById(R.id.web_view)
        val textView: TextView = view.findViewById(R.id.text)
        webView.settings.allowFileAccess = false
        webView.settings.allowContentAccess = false
        view.visibility = View.GONE
        // A tap reports a click on the asset recorded at load time. Before an ad is set, the ad
        // view ignores the click, but the listener is still told.
        adView.setOnClickListener {
            adView.performClick(adView.assetName)
            listener.onClicked()
        }

        // Shared by the template callback and the load failure, so both leave the card hidden and
        // tell the listener.
        val noContent = {
            view.visibility = View.GONE
            listener.onNoContent()
        }
        val templateId = activity.appResources.getString(R.string.kiosk_dfp_template)
        AdLoader.Builder(activity, adUnitId)
            .forCustomTemplateAd(templateId, { ad ->
                val size = if (Screen.isBigScreen()) "tablet" else "phone"
                // Tries the most specific image asset first. For example, a tablet in landscape
                // checks landscape_tablet, then any_tablet, then any; the first with an image uri
                // wins, else null.
                val assetName = listOf((if (Screen.isInLandscape()) "landscape_" else "portrait_") + size, "any_$size", "any")
                    .firstOrNull { ad.getImage(it)?.uri != null }
                val htmlUrl = ad.getText("html_url")
                val html = ad.getText("html")
                // An image beats an html url, which beats inline html. With none of them the card
                // counts as having no content and nothing below runs.
                when {
                    assetName != null -> {
                        webView.visibility = View.GONE
                        // The chosen asset was already checked to have an image uri. Original size
                        // keeps Glide from resizing it, and a failed load shows the error
                        // drawable.
                        Glide.with(activity).load(ad.getImage(assetName).uri)
                            .apply(RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).error(R.drawable.ic_error_red))
                            .into(imageView)
                    }
                    !htmlUrl.isNullOrEmpty() -> {
                        imageView.visibility = View.GONE
                        webView.loadUrl(htmlUrl.toString())
                    }
                    !html.isNullOrEmpty() -> {
                        imageView.visibility = View.GONE
                        webView.loadData(html.toString(), "text/html", "UTF-8")
                    }
                    else -> return@forCustomTemplateAd noContent()
                }
                // With no image, the asset name is the text asset that was shown, so clicks are
                // attributed to it.
                adView.assetName = assetName ?: if (!htmlUrl.isNullOrEmpty()) "html_url" else "html"
                val headline = ad.getText("Headline")
                // A missing headline hides the text view instead of leaving it empty.
                if (headline.isNullOrEmpty()) textView.visibility = View.GONE else textView.text = headline
                adView.setNativeAd(ad)
                view.visibility = View.VISIBLE
                listener.onLoaded(ad)
            }, null)
            .withAdListener(object : AdsListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    L.d("DfpNativeAdHelper", "no kiosk ad: $loadAdError")
                    noContent()
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).build())
            .build()
            .loadAd(request(targeting))
        return view
    }

    private fun request(targeting: HashMap<String, String>): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder()
        targeting.forEach { (key, value) -> builder.addCustomTargeting(key, value) }
        // Non-personalized ads when the user has turned tracking off
        if (!AppPrefs.instance().trackingEnabled) {
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, android.os.Bundle().apply { putString("npa", "1") })
        }
        return builder.build()
    }
}
