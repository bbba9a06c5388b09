/*
 * DFPModule shows one ad unit in a module list, as either a custom native template ad or a
 * fixed-size AdManagerAdView, chosen by whether the module configuration has a template id.
 * initialize reads the configuration and starts one of two loads: an AdLoader whose request
 * carries targeting from the selected region's first title, or a load on the single shared
 * adManagerAdView. Each load stores its result in loadedNativeCustomTemplateAd or sets the
 * loadedNativeCustomAd flag, then signals contentReady or contentChanged. bindViewHolder then
 * hides the holder if nothing loaded, otherwise styles the module and draws whichever ad is
 * stored, with the banner path taking precedence.
 */
package dk.velrotor.dfp

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.base.model.json.modules.DFPModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.network.repository.KioskRepository
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.base.view.fonts.LocalFonts
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *
 * Supports both NativeCustomTemplateAd and AdManagerAdView
 *
  */
open class DFPModule @Inject constructor(
    @ApplicationContext val application: Context,
    private val kioskRepository: KioskRepository
) : VLModule<DFPViewHolder, DFPModuleConfiguration>() {

    /**
     * These are targeting key names and customer type values sent with ad requests; the key
     * strings are used exactly as given.
     */
    companion object {
        const val  CUSTOM_MAPPING_KEY = "nozmhn_publication"
        const val  FOLDER_ID = "nozmhn_folderID"
        const val  PUBLICATION_DATE = "nozmhn_pubdate"
        const val  CUSTOMER_TYPE = "nozmhn_customertype"
        const val  CUSTOMER = "customer"
        const val USER_TYPE_REGISTERED = "registered"
        const val USER_TYPE_IN_APP_ABO = "inappabo"
        const val USER_TYPE_UNKNOWN = "unknown"

        /**
         * The customer type comes from stored user data. An access_type of "InAppSubscription"
         * always wins. Otherwise external_id decides: null or blank gives USER_TYPE_UNKNOWN, and
         * containing "access_doi_confirmed" gives USER_TYPE_REGISTERED. Any other value is
         * returned as it is, so an external_id of "abc" is sent as the customer type "abc".
         */
        fun getNOZCustomerType(): String {
            val preferences = UserPreferences.instance()
            return if (preferences.getUserDataValue("access_type") == "InAppSubscription") {
                USER_TYPE_IN_APP_ABO
            } else {
                val externalId = preferences.getUserDataValue("external_id")
                when {
                    externalId.isNullOrBlank() -> USER_TYPE_UNKNOWN
                    externalId.contains("access_doi_confirmed") -> USER_TYPE_REGISTERED
                    else -> externalId
                }
            }
        }
    }

    val TAG = "DFPModule"
    /**
     * This is assigned in initialize before either load starts. updateAdContentWithoutTemplate
     * reads this field rather than its own parameter, so initialize must run first or the read
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var adUnitId:String
    override var viewType: Int = 13
    // requires an app id in the values (dfp_application_id)
    override suspend fun initialize() {
        if ((ContextHolder.getInstance().appResources.getString(R.string.dfp_application_id).isNotEmpty() &&
                    !ContextHolder.getInstance().appResources.getString(R.string.dfp_application_id)
                        .equals(ContextHolder.getInstance().appResources.getString(R.string.generic_dfp_application_id)))) {
            // No need to manually call initialize
        }
        // Check for dubious ad-unit id
        val customerPrefix = ContextHolder.getInstance().appResources.getString(R.string.customer_prefix)
        if (customerPrefix.startsWith("vlqa")) {
        }
        // A missing ad unit id becomes empty, so the check below logs the missing configuration.
        adUnitId = moduleConfiguration.adUnitId.orEmpty()
        // The template id picks the load path, and it is kept so later code can tell which path
        // this module used.
        templateId = moduleConfiguration.templateId
        if (adUnitId.isNotEmpty()) {
            // Only a null template id takes the banner path and returns early. An empty string
            // still goes to updateAdContent.
            val localTemplateId = templateId ?: return updateAdContentWithoutTemplate(adUnitId)
            updateAdContent(application, adUnitId, localTemplateId)
        } else {
            Logging.debug(this, "Make sure you have an ad unit id added $TAG")
        }
    }

    /**
     * This builds an AdLoader for the template id and registers a listener that keeps only ads
     * with displayable content. Inside run it builds targeting, suspends on the provisional fetch
     * and only then calls loadAd, so no request is sent until that fetch succeeds.
     */
    private suspend fun updateAdContent(application: Context, unitId: String, templateId: String) {
        Logging.debug(this, "** fetch ad for $unitId for $templateId")
        val builder = AdLoader.Builder(application, unitId)
        builder.forCustomTemplateAd(templateId,
            NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener { nativeCustomTemplateAd ->
                Logging.debug(this, "** custom template ad loaded for $unitId")
                val bigScreen = Screen.isBigScreen()
                // A true value selects the "landscape" asset prefix.
                val landscape = Screen.isInLandscape()

                // Asset names run from most to least specific. For example, a phone in portrait
                // tries "portrait_phone", then "any_phone", then "any".
                val assetNames: MutableList<String> = ArrayList(3)
                assetNames.add((if (landscape) "landscape" else "portrait") + "_" + (if (bigScreen) "tablet" else "phone"))
                assetNames.add("any_" + (if (bigScreen) "tablet" else "phone"))
                assetNames.add("any")

                var imageUri: Uri? = null
                for(assetName in assetNames) {
                    try {
                        // getImage can return null, and reading .uri then throws the
                        // NullPointerException caught below, so the loop moves on to the next
                        // name. If all three names fail, imageUri stays null.
                        imageUri = nativeCustomTemplateAd.getImage(assetName).uri
                        break
                    } catch (ex: NullPointerException) {
                        Logging.debug(this, "** NullPointerException for nativeCustomTemplateAd.getImage(assetName) - for unitId = $unitId + assetName = ${assetName}")
                    }
                }
                // A missing html_url or html text stays null and counts as empty in the check below.
                val htmlUrl = nativeCustomTemplateAd.getText("html_url")?.toString()
                val html = nativeCustomTemplateAd.getText("html")?.toString()

                // The ad is dropped when it has no image, no html_url, no html and no Headline. In
                // that case nothing is stored and no content signal is sent.
                if (imageUri == null && TextUtils.isEmpty(htmlUrl) && TextUtils.isEmpty(html) && TextUtils.isEmpty(nativeCustomTemplateAd.getText("Headline"))) {
                    // only show the ad if there is content to show
                    Logging.debug(this, "** Ad loaded nothing to display")
                } else {
                    // The stored ad is what bindViewHolder later renders. When hasContentChanged()
                    // reports true, no signal is sent. Otherwise a visible module gets
                    // contentChanged and a hidden one gets contentReady.
                    loadedNativeCustomTemplateAd = nativeCustomTemplateAd
                    if (!hasContentChanged()) {
                        if (isVisible) {
                            contentChanged()
                        } else {
                            contentReady()
                        }
                    }
                    Logging.debug(this, "** Ad needs display")
                }
            },
            null
        )
            .withAdListener(callback)
            .withNativeAdOptions(
                NativeAdOptions.Builder()
                    .setReturnUrlsForImageAssets(true).build()
            )
            .build().run {
            // The titles come from the region whose id matches the selected region for the
            // parent's tabbar. If several regions match, the last one wins; if none match, the
            // list stays empty and the fetch gets no titles.
            var titles:MutableList<String> = mutableListOf<String>()

            // A null parentConfiguration or tabbarId turns into the string "null" here, because
            // Kotlin's toString on a null value returns that string.
            val titleId = UserConfig.getSelectedRegion(parentConfiguration?.tabbarId.toString())
            val regions: List<RegionItemConfiguration>? = parentConfiguration?.region

            if (null != regions) {
                for (configuration in regions) {
                    if (configuration.id != titleId) continue
                    titles  = configuration.listOfTitles as MutableList<String>
                }
            }

            // Add dfp keys if available.
            val builder = AdManagerAdRequest.Builder()
            // Only the suspend fetch runs inside runCatching. If it throws, onFailure logs the
            // message and no ad request is sent at all.
            runCatching {
                kioskRepository.getProvisionalsCoroutine(*titles.toTypedArray())
            }.onSuccess {
                // The first title is split at its first slash. For example, "abc/12" gives
                // customer "abc" and folder "12". A title without a slash adds no title targeting,
                // but the ad is still requested.
                val atitle = titles.firstOrNull().orEmpty()
                val split = atitle.indexOf("/")
                if (split >= 0) {
                    val customer = atitle.substring(0,split)
                    val folderid = atitle.substring(split+1)
                    var customKeyValues = HashMap<String, String>()
                    // The map carries the mapped issue value under CUSTOM_MAPPING_KEY.
                    // addKeyValues adds this map after it has already added the customer under the
                    // same key.
                    customKeyValues[CUSTOM_MAPPING_KEY] = getIssueForTitle(customer, folderid)
                    addKeyValues(
                        builder,
                        customer,
                        folderid,
                        it.provisionalItems.firstOrNull()?.publicationDate.orEmpty(),
                        customKeyValues
                    )
                    // Add issue id to request if the issue attribute is set
                    val issue = moduleConfiguration.issue
                    // The issue attribute holds the name of a targeting key; its value is the
                    // issue mapped from the same customer and folder.
                    if (!issue.isNullOrEmpty()) {
                        builder.addCustomTargeting(
                            issue,
                            getIssueForTitle(customer, folderid)
                        )
                    }
                }
                // Request non-personalized ads when tracking is disabled
                if(!AppPrefs.instance().trackingEnabled)
                {
                    val extras = Bundle()
                    extras.putString("npa",  "1");
                    builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)

                }

                // loadAd is called on the AdLoader, which is the run receiver, with the request
                // built above.
                loadAd(builder.build())
            }.onFailure {
                Logging.debug(this@DFPModule, "DFPModule failed to update the ad: ${it.message}")
            }
        }
    }

    // Adds key values to the ad request targeting
    protected open fun addKeyValues(builder: AdManagerAdRequest.Builder,
                               customer: String,
                               folderId: String,
                               publicationDate: String,
                               customKeyValues: HashMap<String, String>
    ) {
        // Add customer, folder, publication date and customer type to ad request
        val keys = moduleConfiguration.dfpTargetingKeys
        val values = moduleConfiguration.dfpTargetingValues
        builder.addCustomTargeting(CUSTOMER, customer)
        builder.addCustomTargeting(CUSTOM_MAPPING_KEY, customer)
        builder.addCustomTargeting(FOLDER_ID, folderId)
        builder.addCustomTargeting(PUBLICATION_DATE,publicationDate)
        builder.addCustomTargeting(CUSTOMER_TYPE,getNOZCustomerType())
        if (null != keys && null != values) {
            val count = keys.size
            for (i in 0 until count) {
                if (i < values.size) {
                    builder.addCustomTargeting(keys[i],values[i])
                }
            }
        }
        for (key in customKeyValues.keys) {
            val aValue = customKeyValues[key]
            if (null != aValue)
                builder.addCustomTargeting(key,aValue)
        }
    }

    /**
     * This listener is assigned only on the banner path, in updateAdContentWithoutTemplate.
     */
    private lateinit var adListener : com.google.android.gms.ads.AdListener

    /**
     * A single ad view is created per module instance with the application context, and every
     * holder that binds on the banner path reuses it.
     */
    val adManagerAdView = AdManagerAdView(application)

    /**
     * This scans titleKeys for "customer/folder" and returns the titleValues entry at the same
     * index. For example, titleKeys ["abc/12"] and titleValues ["X"] map "abc" and "12" to "X". It
     * returns "" when either list is null or no key matches.
     */
    private fun getIssueForTitle(customer: String,folderid: String):String {
        val key = customer+"/"+folderid
        val titlekeys = moduleConfiguration.titleKeys
        val titlevalues = moduleConfiguration.titleValues
        if (null != titlekeys && null != titlevalues) {
            var index = 0
            for (titlekey in titlekeys) {
                if (titlekey == key)
                    return titlevalues[index]
                index++
            }
        }
        return ""
    }
    /**
     * On the banner path, a successful load sets loadedNativeCustomAd and calls contentReady. A
     * failed load clears the flag and sends no signal, so bindViewHolder keeps the module hidden
     * unless a template ad is stored.
     */
    private fun updateAdContentWithoutTemplate(unitId: String) {

        adListener = object : com.google.android.gms.ads.AdListener() {
            override fun onAdLoaded() {
                L.d(TAG, "Ad fetched for $unitId")
                loadedNativeCustomAd = true
                contentReady()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                L.d(TAG, "Failed to fetch ad for $unitId")
                loadedNativeCustomAd = false
            }
        }
        // MEDIUM_RECTANGLE is the default size, and it is replaced only when both a width and a
        // height are configured.
        var adSize  =  AdSize.MEDIUM_RECTANGLE

        // Check if adsize is set in the config
        val width = moduleConfiguration.adWidth
        val height = moduleConfiguration.adHeight

        if ((moduleConfiguration.adHeight != null) && (moduleConfiguration.adWidth != null)){
            adSize = AdSize(width!!,height!!)
        }

        // The view setup and request run in a coroutine on the main dispatcher, so this method
        // returns before the load starts.
        val scope =  CoroutineScope(Dispatchers.Main)
        scope.launch {
            adManagerAdView. adUnitId = adUnitId
            adManagerAdView.adListener = adListener
            adManagerAdView.setAdSizes(adSize)
            val adRequest = AdManagerAdRequest.Builder().build()
            adManagerAdView.loadAd(adRequest)
        }
    }

    /**
     * This runs in its own main-thread coroutine, so it completes after bindViewHolder has already
     * set the visibilities that follow the call.
     */
    private fun showAdViewWithoutTemplateId(viewHolder: DFPViewHolder) {
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch {
            // Get the ad view.
            viewHolder.nativeAdView.removeAllViews()
            // The single shared ad view is moved into this holder; removeAllViews clears what the
            // holder showed before, and the ad view first leaves a holder it is still in.
            (adManagerAdView.parent as? ViewGroup)?.removeView(adManagerAdView)
            viewHolder.nativeAdView.addView(adManagerAdView)

            //Show the loading view.
            if ( moduleConfiguration.providerInAppJson != null  ) {
                viewHolder.loadingIcon.show()
            } else {
                viewHolder.loadingIcon.hide()
            }

            adManagerAdView.pause()
            adManagerAdView.resume()

            viewHolder.loadingIcon.hide()
        }
    }

    /**
     * Rendering uses the same asset order as the loader, but checks for nulls instead of catching
     * exceptions. The chosen asset name is stored on nativeAdView, and the click listener in
     * bindViewHolder passes it to performClick. The priority is image, then html_url, then html;
     * the headline is handled separately.
     */
    private fun showAdViewWithTemplateId(viewHolder: DFPViewHolder) {
        // Show the ad.
        viewHolder.nativeAdView.setNativeAd(loadedNativeCustomTemplateAd)
        val bigScreen = Screen.isBigScreen()
        val landscape = Screen.isInLandscape()
        var imageAd : NativeAd.Image? = null
        var imageUri : Uri? = null

        val assetNames: MutableList<String> = ArrayList(3)
        assetNames.add((if (landscape) "landscape" else "portrait") + "_" + (if (bigScreen) "tablet" else "phone"))
        assetNames.add("any_" + (if (bigScreen) "tablet" else "phone"))
        assetNames.add("any")
        for(assetName in assetNames)
        {
            imageAd = loadedNativeCustomTemplateAd?.getImage(assetName)
            if (imageAd !=null && imageAd.uri != null)
            {
                viewHolder.nativeAdView.setAssetName(assetName)
                imageUri = imageAd.uri
                break
            }
        }
        val htmlUrl = loadedNativeCustomTemplateAd?.getText("html_url")?.toString().orEmpty()
        val html = loadedNativeCustomTemplateAd?.getText("html")?.toString().orEmpty()

        if (imageUri != null) {
            Logging.debug("DFPModule", "** ad displaying image ad")
            viewHolder.webView.visibility = View.GONE
            viewHolder.textView.visibility = View.GONE
            // Glide loads the image at its original size and shows ic_error_red if the load fails.
            Glide
                .with(viewHolder.imageView.context)
                .load(imageUri)
                .apply(RequestOptions()
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .error(R.drawable.ic_error_red))
                .into(viewHolder.imageView)
        } else if (!TextUtils.isEmpty(htmlUrl)) {
            Logging.debug("DFPModule", "** ad displaying html url")
            viewHolder.imageView.visibility = View.GONE
            viewHolder.textView.visibility = View.GONE
            viewHolder.nativeAdView.setAssetName("html_url")
            // The web view's file and content access were turned off in bindViewHolder before this
            // runs.
            viewHolder.webView.loadUrl(htmlUrl)
        } else if (!TextUtils.isEmpty(html)) {
            Logging.debug("DFPModule", "** ad displaying html")
            viewHolder.imageView.visibility = View.GONE
            viewHolder.textView.visibility = View.GONE
            viewHolder.nativeAdView.setAssetName("html")
            viewHolder.webView.loadData(html, "text/html", "UTF-8")
        }

        // The headline is shown alongside any body content, or hidden when it is empty.
        if (TextUtils.isEmpty(loadedNativeCustomTemplateAd?.getText("Headline"))) {
            viewHolder.textView.visibility = View.GONE
        } else {
            Logging.debug("DFPModule", "** ad displaying headline")
            viewHolder.textView.text = loadedNativeCustomTemplateAd?.getText("Headline")
        }

        // An impression is recorded every time this method runs, so each rebind records another
        // one.
        viewHolder.nativeAdView.recordImpression()
        viewHolder.nativeAdView.tag = "SUCCESS"
    }

    // Need this flag to differentiate custom ad from native templates
    private var loadedNativeCustomAd: Boolean = false

    private var loadedNativeCustomTemplateAd: NativeCustomTemplateAd? = null

    private var templateId:String? = null

    private val transformation = TransformationUnitDisplay()

    /**
     * Each read of this property builds a new listener, so the one given to AdLoader and the one
     * called on click are different objects with the same behavior. A click shows loading and an
     * opened ad hides it.
     */
    val callback: AdListener
        get() = object: AdListener() {

        override fun onAdLoaded() {
            Logging.debug("DFPModule", "** Dfp ad loaded")
        }
        override fun onAdClicked() {
            showLoading()
            Logging.debug("DFPModule", "** Dfp ad clicked")
        }
        override fun onAdClosed() {
            Logging.debug("DFPModule", "** Dfp ad closed")
        }
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Logging.debug("DFPModule", "** DFPModule couldn't load Ad")
            // Codes 0 to 3 each get their own log message; any other code logs the whole error.
            if (loadAdError.code == 3) {
                Logging.debug("DFPModule", "** The ad request was successful, but no ad was returned due to lack of ad inventory.")
            }
            else if (loadAdError.code == 2) {
                Logging.debug("DFPModule", "** The ad request was unsuccessful due to network connectivity.")
            }
            else if (loadAdError.code == 1) {
                Logging.debug("DFPModule", "** The ad request was invalid; for instance, the ad unit ID was incorrect.")
            }
            else if (loadAdError.code == 0) {
                Logging.debug("DFPModule", "** Something happened internally; for instance, an invalid response was received from the ad server.")
            }
            else {
                Logging.debug("DFPModule", "** Error. Reason: " + loadAdError)
            }
        }
        override fun onAdOpened() {
            hideLoading()
            Logging.debug("DFPModule", "** Dfp ad opened")
        }
    }

    fun startExternalBrowser(context:Context, url: String) {
        // If we don't have a protocol, force https
        val safeUrl = if (!url.contains("://")) "https://" + url else url
        val webpage: Uri = Uri.parse(URLHelper.enrichUrl(safeUrl))
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        context.startActivity(intent)
    }

    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): DFPViewHolder {
        // The layout is inflated without being attached, because the list attaches the returned
        // holder itself.
        val view = layoutInflater.inflate(R.layout.dfp_module_layout, parent, false)
        return DFPViewHolder(view)
    }

    override fun bindViewHolder(holder: DFPViewHolder, position: Int) {
        holder.webView.settings.allowFileAccess = false
        holder.webView.settings.allowContentAccess = false

        // The click listener is set before the early return, so hidden holders get it too. The
        // asset name saved during rendering is passed through toString, which turns a null name
        // into "null".
        holder.nativeAdView.setOnClickListener {
            // Log module action to Tracking Service
            trackingModuleAction(moduleConfiguration.moduleTitle)
            holder.nativeAdView.performClick(holder.nativeAdView?.assetName.toString())
            callback.onAdClicked()
        }

        /**
         * Not showing the module if response has not been received
         */
        if (loadedNativeCustomTemplateAd == null && !loadedNativeCustomAd) {
            holder.nativeAdView.visibility = View.GONE
            return
        }

        /**
         * Setting the module background if available.
         */
        if (!moduleConfiguration.moduleBackgroundColor.isNullOrEmpty()) {
            // Color.parseColor throws IllegalArgumentException for text it cannot parse; that is
            // caught here and the background stays unchanged.
            try {
                holder.dfpView.setBackgroundColor(Color.parseColor(moduleConfiguration.moduleBackgroundColor))
            }
            catch (e: IllegalArgumentException) {
                Logging.debug(this, "Parsing color error DFP module")
            }
        }
        /**
         * Setting title for the module if available.
         */
        if (moduleConfiguration.moduleTitle != null) {
            // The title text is set even when it is empty, but the view is made visible only for a
            // non-empty title and is never hidden again here.
            holder.moduleTitle.text = moduleConfiguration.moduleTitle
            if (!moduleConfiguration.moduleTitle.isNullOrEmpty()) {
                holder.moduleTitle.visibility = View.VISIBLE
            }
            applyTitleStyle(holder.moduleTitle)
            imposeCustomTitleColor(holder.moduleTitle)
        }
        // When the banner flag is set, the banner is rendered and the web and text views are
        // hidden. Otherwise the stored template ad is drawn.
        if (loadedNativeCustomAd) {
            showAdViewWithoutTemplateId(holder);
            holder.nativeAdView.visibility = View.VISIBLE
            holder.webView.visibility = View.GONE
            holder.textView.visibility = View.GONE
        } else {
            holder.nativeAdView.visibility = View.VISIBLE
            showAdViewWithTemplateId( holder)
        }
    }

    override fun onAttach(holder: DFPViewHolder) {
    }

    override fun onDeAttach(holder: DFPViewHolder) {
    }

    /**
     * Styling applies only when the title has text. It sets the configured size and optional font,
     * and applies left, above and below margins converted from dp to px while keeping the right
     * margin. Any exception, such as layout params that are not MarginLayoutParams, is logged and
     * leaves the rest unstyled.
     */
    private fun applyTitleStyle(title: TextView) {
        try {
            if ((null != title.text) && title.text.isNotEmpty()) {
                title.textSize = moduleConfiguration.moduleTitleSize
                if (moduleConfiguration.moduleTitleFont.isNotEmpty()) {
                    val localFonts = LocalFonts()
                    localFonts.obtain(title.context, moduleConfiguration.moduleTitleFont, title)
                }
                val layoutParams = title.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(transformation.dpToPx(moduleConfiguration.leftMargin), transformation.dpToPx(moduleConfiguration.marginAboveTitle), layoutParams.rightMargin, transformation.dpToPx(moduleConfiguration.marginBelowTitle))
                title.layoutParams = layoutParams
            }
        }
        catch (e: Exception) {
            Logging.debug(this, "Parsing custom title error DFP module")
        }
    }

    /**
     * The configured title color is parsed and applied; any exception from parsing is logged and
     * leaves the current color in place.
     */
    private fun imposeCustomTitleColor(title: TextView?) {
        try {
            if (title != null) {
            title.setTextColor(Color.parseColor(moduleConfiguration.moduleTitleColor))
            }
        }
        catch (e : Exception) {
            Logging.debug(this,"Parsing error custom title color module called $TAG")
        }
    }
}
