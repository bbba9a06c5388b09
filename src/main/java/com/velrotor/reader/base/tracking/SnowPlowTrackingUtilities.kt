/*
 * Sends e-paper reading analytics to a Snowplow collector through a single shared tracker held in
 * a singleton object. setupSnowPlowTracker downloads a remote configuration and creates the
 * tracker asynchronously, storing it in the lateinit tracker field. The track methods each build
 * an event, attach a user entity from getUserSelfDescJson and usually an e-paper entity, then send
 * it only if the tracker field is initialized. Events produced before setup finishes, or when
 * setup fails, are built and then discarded. Every public entry point first returns early when the
 * app's package is the one excluded by shouldUseSnowPlowTracker.
 */
package com.velrotor.reader.base.tracking

import android.content.Context
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.SessionConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.event.ScreenView
import com.snowplowanalytics.snowplow.event.SelfDescribing
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import com.snowplowanalytics.snowplow.tracker.DevicePlatform
import com.snowplowanalytics.snowplow.tracker.LogLevel
import com.snowplowanalytics.snowplow.util.TimeMeasure
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.R
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.L
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object SnowPlowTrackingUtilities : AbstractTracker() {
    @JvmStatic
    val instance: SnowPlowTrackingUtilities by lazy { SnowPlowTrackingUtilities }

    private const val TAG = "SnowPlowTrackingUtilities"
    const val NAMESPACE_TRACKER = "spTracker"

    const val COLLECTOR_URL_STAGE = "tracking-collector.example"

    /**
     * Session timeout in seconds, used when the remote config leaves a timeout out.
     */
    const val TIMEOUT_FALLBACK = 1800L

    var schemaUser: String = COLLECTOR_URL_STAGE
    /**
     * Iglu schema URIs for the e-paper entity and the page-view event; being var, they can be
     * replaced before tracking.
     */
    var schemaEpaper: String = "iglu:de.noz.digital/nozmhn_epaper_data/jsonschema/1-0-2"
    var schemaPageViews: String = "iglu:de.noz.digital/nozmhn_epaper_article_pageview/jsonschema/1-0-3"
    var namespace: String = ""
    var appId: String = ""
    /**
     * Title of the last publication sent by trackPublication; it suppresses repeated screen views
     * for the same publication.
     */
    var lastPublicationOpened = ""

    const val PAYWALL_IS_DISPLAYED = "paywall_is_displayed"
    const val BUNDLE_LIST = "bundle_list"
    const val PIANO_USER_ID = "uid"
    const val PIANO_BUNDLE_LIST = "external_id"

    const val EPAPER_ARTICLE_ID = "epaper_articleId"
    const val EPAPER_ARTICLE_ID_EXTERNAL = "epaper_articleIdExternal"
    const val EPAPER_ARTICLE_LENGTH = "epaper_articleLength"
    const val EPAPER_ARTICLE_TITLE = "epaper_articleTitle"
    const val EPAPER_CUSTOMER_ID = "epaper_customerId"
    const val EPAPER_CUSTOMER_NAME = "epaper_customerName"
    const val EPAPER_LAYOUT = "epaper_layout"
    const val EPAPER_ORIENTATION = "epaper_orientation"
    const val EPAPER_PAGES_TOTAL = "epaper_pagesTotal"
    const val EPAPER_PAGE_CATEGORY = "epaper_pageCategory"
    const val EPAPER_PAGE_NUMBER = "epaper_pageNumber"
    const val EPAPER_PUBLICATION_DATE = "epaper_publicationDate"
    const val EPAPER_PUBLICATION_ID = "epaper_publicationId"
    const val EPAPER_PUBLICATION_TITLE = "epaper_publicationTitle"
    const val EPAPER_USER_ID = "epaper_userId"

    /**
     * Stays uninitialized until the config request succeeds, so every reader checks isInitialized
     * first.
     */
    lateinit var tracker: TrackerController

    /**
     * Assigned together with tracker inside onResponse.
     */
    lateinit var networkConfig: NetworkConfiguration

    /**
     * Reads the package name from ContextHolder, so ContextHolder must be set up before any method
     * here is called.
     */
    private fun shouldUseSnowPlowTracker(): Boolean {
        return ContextHolder.instance.context.applicationContext.packageName != "de.om.areader"
    }

    /**
     * Fetches the remote SnowPlow configuration and creates the tracker, once.
     */
    fun setupSnowPlowTracker(
        context: Context,
        flavor: String,
    ) {
        if (!shouldUseSnowPlowTracker()) {
            return
        }

        // Makes repeated setup calls no-ops once a tracker exists. A call after a failed or empty
        // config response runs the whole request again.
        if (this::tracker.isInitialized) {
            return
        }

        // Defaults for the tracker options. The callback overwrites them with the config values,
        // and a null config field keeps the default. devicePlatform and logLevel are never
        // overwritten.
        var collectorUrl = ""
        var backgroundTimeout = 0L
        var foregroundTimeout = 0L
        var sessionContext = true
        var applicationContext = true
        var platformContext = true
        var geoLocationContext = true
        var screenContext = true
        var screenViewAutoTracking = false
        var lifecycleAutoTracking = false
        var installAutoTracking = true
        var exceptionAutoTracking = true
        var diagnosticAutoTracking = false
        var devicePlatform = DevicePlatform.Mobile
        var logLevel = LogLevel.VERBOSE
        var cmpId: String? = null

        val configUrl = ContextHolder.instance.appResources.getString(R.string.snow_plow_config)
        val retIn = RetrofitSnowPlowConfig
            .getCustomSnowPlowConfig(configUrl, context.cacheDir)
            .create(RetrofitSnowPlowConfig.SnowPlowConfigInterface::class.java)

        L.i(TAG, "entered setupSnowPlowTracker $context, $flavor")

        // The request is enqueued, so this method returns before the tracker exists; track calls
        // made meanwhile are dropped.
        CoroutineScope(Dispatchers.IO).launch {
            retIn.getCustomSnowPlowConfig().enqueue(object : Callback<SnowPlowConfig> {
                override fun onResponse(call: Call<SnowPlowConfig>, response: Response<SnowPlowConfig>) {
                    val config = response.body()
                    // A missing body leaves tracker uninitialized, so tracking stays off until
                    // setup is called again.
                    if (config == null) {
                        L.w(TAG, "No SnowPlow config received for $flavor")
                        return
                    }

                    collectorUrl = config.collectorUrl ?: ""
                    // Timeouts fall back to 1800 s only when the config omits them. The boolean
                    // flags keep the defaults above.
                    backgroundTimeout = config.backgroundTimeout ?: TIMEOUT_FALLBACK
                    foregroundTimeout = config.foregroundTimeout ?: TIMEOUT_FALLBACK
                    sessionContext = config.sessionContext ?: sessionContext
                    applicationContext = config.applicationContext ?: applicationContext
                    platformContext = config.platformContext ?: platformContext
                    geoLocationContext = config.geoLocationContext ?: geoLocationContext
                    screenContext = config.screenContext ?: screenContext
                    screenViewAutoTracking = config.screenViewAutoTracking ?: screenViewAutoTracking
                    lifecycleAutoTracking = config.lifecycleAutoTracking ?: lifecycleAutoTracking
                    installAutoTracking = config.installAutoTracking ?: installAutoTracking
                    exceptionAutoTracking = config.exceptionAutoTracking ?: exceptionAutoTracking
                    diagnosticAutoTracking = config.diagnosticAutoTracking ?: diagnosticAutoTracking
                    cmpId = config.cmpId

                    networkConfig = NetworkConfiguration(collectorUrl, HttpMethod.POST)

                    val trackerConfig = TrackerConfiguration(flavor)
                        .devicePlatform(devicePlatform)
                        .logLevel(logLevel)
                        .sessionContext(sessionContext)
                        .applicationContext(applicationContext)
                        .platformContext(platformContext)
                        .geoLocationContext(geoLocationContext)
                        .screenContext(screenContext)
                        .screenViewAutotracking(screenViewAutoTracking)
                        .lifecycleAutotracking(lifecycleAutoTracking)
                        .installAutotracking(installAutoTracking)
                        .exceptionAutotracking(exceptionAutoTracking)
                        .diagnosticAutotracking(diagnosticAutoTracking)

                    // Foreground timeout comes first, then background; both values are read as
                    // seconds.
                    val sessionConfig = SessionConfiguration(
                        TimeMeasure(foregroundTimeout, TimeUnit.SECONDS),
                        TimeMeasure(backgroundTimeout, TimeUnit.SECONDS),
                    )

                    // The namespace is fixed, while the flavor is passed to TrackerConfiguration.
                    tracker = Snowplow.createTracker(context, NAMESPACE_TRACKER, networkConfig, trackerConfig, sessionConfig)
                    L.i(TAG, "SnowPlow tracker created")
                }

                // Only logs. tracker stays uninitialized, and a later setup call can retry.
                override fun onFailure(call: Call<SnowPlowConfig>, t: Throwable) {
                    L.e(TAG, "Could not load SnowPlow config: " + t.message)
                }
            })
        }
    }

    /**
     * Before setup finishes, or in the excluded package, there is no tracker yet and only the
     * user id is updated.
     */
    override fun userLoginChanged() {
        // The tracker may be created before the user logs in, so the uid is filled in
        // from the Piano user id here if it is still empty.
        if (this::tracker.isInitialized && tracker.subject.userId.isNullOrBlank() &&
            !UserPreferences
                .instance()
                .getUserDataValue(PIANO_USER_ID)
                .isNullOrBlank()
        ) {
            // Fills in the id only when the subject has none, so an id that is already set is
            // never overwritten.
            tracker.subject.userId = UserPreferences.instance().getUserDataValue(PIANO_USER_ID)
        }

        // The parent's handling runs in every case, including when no tracker exists yet.
        super.userLoginChanged()
    }

    /**
     * TrackDownload not sent to snowplow.
     */
    fun trackDownload(
        catalog: Catalog,
        reason: String,
        uuid: UUID,
    ) {
        if (!shouldUseSnowPlowTracker()) {
            // Do nothing
            return
        }
    }

    /**
     * Sends a screen view for an opened publication at most once per publication title, unless the
     * caller is SpreadPublicationView.
     */
    fun trackPublication(
        article: Article?,
        catalog: Catalog,
        screenName: String?,
        isInLandscape: Boolean,
        uuid: UUID,
        spreadPage: Int,
        categoryByPage: String?,
    ) {
        if (!shouldUseSnowPlowTracker()) {
            // Do nothing
            return
        }

        // Current page category (or Titelseite if not provided)
        val cleanCategoryName = categoryByPage?.substringBefore(" from") ?: "Titelseite"
        // If the device is in landscape or not
        val orientation = if (isInLandscape) "landscape" else "portrait"
        // If the publication is opened as single or double layout
        val layout = if (isInLandscape) "double" else "single"

        // The screen name is built from the publication, the spread page and the page category
        val screenViewName = ("publication/" + catalog.catalog + "/" + spreadPage + "/" + cleanCategoryName).lowercase()
        // Example: catalog "ABC", spread page 3, category "Sport from page 3" gives
        // "publication/abc/3/sport". The whole name is lowercased, but the entity below keeps the
        // category in its original case.
        val screenView = ScreenView(screenViewName, uuid)

        // Add context data to the view
        screenView.entities.add(
            getUserSelfDescJson(),
        )

        // Add the epaper entity to the screen view
        screenView.entities.add(
            SelfDescribingJson(
                schemaEpaper,
                object : HashMap<String, Any?>() {
                    // Instance initializer of an anonymous HashMap subclass. It fills the e-paper
                    // entity when the map is created.
                    init {
                        put("epaper_customerName", article?.customer)
                        // folderId must parse as an integer for the entity to be built.
                        put("epaper_customerId", Integer.parseInt(catalog.folderId))
                        put("epaper_publicationId", catalog.catalog)
                        put("epaper_publicationTitle", catalog.nameOfCatalog)
                        put("epaper_publicationDate", catalog.published)
                        put("epaper_pagesTotal", catalog.pages)
                        put("epaper_pageNumber", spreadPage)
                        put("epaper_pageCategory", cleanCategoryName)
                        put("epaper_orientation", orientation)
                        put("epaper_layout", layout)

                        // Tag user ID, only if defined
                        userId?.let {
                            // Added only when the inherited userId is non-null; otherwise the key
                            // is absent rather than null.
                            put("epaper_userId", it.maxLength())
                        }
                    }
                },
            ),
        )

        // Tracks the given view on the current tracker instance.
        val track = lastPublicationOpened != catalog.title || screenName == "SpreadPublicationView"
        // Sends when the title differs from the last one sent, or when the caller is
        // SpreadPublicationView. Example: opening "Daily" twice from another screen sends one
        // view, but a new "Weekly" sends again. lastPublicationOpened changes only after a real
        // send, so events dropped before setup don't block later ones.
        if (this::tracker.isInitialized && track) {
            tracker.track(screenView)
            lastPublicationOpened = catalog.title ?: ""
            L.i(TAG, "tracked Publication")
        }
    }

    /**
     * Sends a self-describing page-view event for an article, with the e-paper entity built from
     * the article's page and category.
     */
    fun trackPageViews(
        article: Article?,
        catalog: Catalog,
        isInLandscape: Boolean,
    ) {
        if (!shouldUseSnowPlowTracker()) {
            // Do nothing
            return
        }

        val sde = HashMap<String, Any>()
        val orientation = if (isInLandscape) "landscape" else "portrait"
        val layout = if (isInLandscape) "double" else "single"

        // With a null article, toString() turns these values into the literal text "null", not an
        // absent value.
        sde.put("epaper_articleTitle", article?.title.toString())
        sde.put("epaper_articleIdExternal", article?.externalId.toString())
        // Keeps the reference id up to the first "/", so "123/4" becomes "123".
        sde.put("epaper_articleId", article?.refID.toString().substringBefore("/"))
        // Each space, newline, carriage return or HTML tag is replaced by one space before the
        // length is counted. Example: "<p>Hi there</p>" becomes " Hi there " with length 10. Null
        // content counts as 0.
        sde.put("epaper_articleLength", Integer.parseInt((article?.content?.replace(" |\\n|\\r|<.+?>".toRegex(), " ")?.length ?: 0).toString().maxLength(99)))

        val sdj = SelfDescribingJson(schemaPageViews, sde)

        // The page-view data is the event payload, while the user and e-paper entities are
        // attached as context.
        val selfDescribingTracking = SelfDescribing(sdj)

        // Add context data to the view
        selfDescribingTracking.entities.add(
            getUserSelfDescJson(),
        )

        // Add the epaper entity to the event
        selfDescribingTracking.entities.add(
            SelfDescribingJson(
                schemaEpaper,
                object : HashMap<String, Any?>() {
                    init {
                        put("epaper_customerName", article?.customer)
                        put("epaper_customerId", Integer.parseInt(catalog.folderId))
                        put("epaper_publicationId", catalog.catalog)
                        put("epaper_publicationTitle", catalog.nameOfCatalog)
                        put("epaper_publicationDate", catalog.published)
                        put("epaper_pagesTotal", catalog.pages)
                        // Unlike trackPublication, page number and category come from the article
                        // and may be null.
                        put("epaper_pageNumber", article?.page)
                        put("epaper_pageCategory", article?.categoryName)
                        put("epaper_orientation", orientation)
                        put("epaper_layout", layout)

                        // Tag user ID, only if defined
                        userId?.let {
                            put("epaper_userId", it.maxLength())
                        }
                    }
                },
            ),
        )

        // Tracks the given event on the current tracker instance.
        if (this::tracker.isInitialized) {
            tracker.track(
                selfDescribingTracking,
            )

            L.i(TAG, "tracked Page Views")
        }
    }

    /**
     * Sends a screen view named after the module, carrying only the user entity.
     */
    fun trackAppSwitch(moduleTitle: String?) {
        if (!shouldUseSnowPlowTracker()) {
            // Do nothing
            return
        }

        // A null title falls back to "App switch" as the screen name.
        val activityName = moduleTitle ?: "App switch"

        val screenView = ScreenView(activityName)

        screenView.entities.add(
            getUserSelfDescJson(),
        )

        // Tracks the given view on the current tracker instance.
        if (this::tracker.isInitialized) {
            tracker.track(
                screenView,
            )
            L.i(TAG, "tracked App Switch")
        }
    }

    // User entity with the Piano bundle list (comma separated in the user data)
    private fun getUserSelfDescJson(): SelfDescribingJson {
        // The stored value is split on commas, so "a,b" gives ["a", "b"]; a null or blank value
        // gives an empty array, never null.
        val bundleList: Array<String>? =
            if (!UserPreferences.instance().getUserDataValue(PIANO_BUNDLE_LIST).isNullOrBlank()) {
                UserPreferences.instance().getUserDataValue(PIANO_BUNDLE_LIST)?.split(",")?.toTypedArray()
            } else {
                arrayOf()
            }

        // paywall_is_displayed is always sent as false.
        return SelfDescribingJson(
            schemaUser,
            object : HashMap<String, Any?>() {
                init {
                    put(PAYWALL_IS_DISPLAYED, false)
                    put(BUNDLE_LIST, bundleList)
                }
            },
        )
    }
}
