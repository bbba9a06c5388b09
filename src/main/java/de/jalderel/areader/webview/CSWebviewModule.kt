/*
 * Binds a webview list item in one of two ways, chosen by whether the module configuration has a
 * URL. Without one, it prepares the webview for brochure content and hands it to
 * WISBrochureService, picking region codes by matching the first configured region title against
 * resource arrays. With one, it reads and decodes the stored access token, then loads either
 * directly or after validating the user in a coroutine. The load path shows the region's
 * webViewUrl, a fallback text when offline, or the module URL with cookies cleared and set again.
 * loadUrlIntoWebView reads jwtToken, which handleWebview must have set first.
 */
package de.jalderel.areader.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.webkit.WebViewClientCompat

import com.velrotor.reader.Application
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.model.CSjwtDataClass
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.DecodeJWT
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.view.CheckModuleTitle
import com.velrotor.reader.base.view.TransformationUnitDisplay
import com.velrotor.reader.onboarding.util.WebCookieHelper
import com.velrotor.reader.ui.LoginBuyActivity
import com.velrotor.reader.ui.WebActivity

import de.jalderel.areader.R
import de.weekli.weekliwebwidgets.services.WISBrochureService

import dk.velrotor.webview.WebviewModule
import dk.velrotor.webview.WebviewViewHolder

import java.net.MalformedURLException
import java.net.URL

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Gets its collaborators through field injection, so the injected fields below must be filled
 * before any bind happens.
 */
class CSWebviewModule @Inject constructor() : WebviewModule() {

    @Inject
    lateinit var tabbarItemFactory: TabBarItemFactory
    /**
     * Used only by validateWebviewModule to check the saved credentials before a validated module
     * loads.
     */
    @Inject
    lateinit var authenticateManager: AuthenticateManager
    private val checkTitle = CheckModuleTitle()
    private val transformation = TransformationUnitDisplay()

    private lateinit var userPrefs: UserPreferences
    /**
     * Set by handleWebview on each bind of a URL module and read by loadUrlIntoWebView for the
     * auth cookies; reading it before the first set throws.
     */
    lateinit var jwtToken: String
    lateinit var oAuthPianoJWTData: CSjwtDataClass
    /**
     * Read again from resources on every bind and compared with "ommain" to decide how login state
     * is detected.
     */
    private lateinit var flavorName : String
    /**
     * Points at the private "weekli" preferences file once loadWeekliContent has run.
     */
    lateinit var sharedPreferences: SharedPreferences
    var startY = 0f
    var startX = 0f

    /**
     * An empty or null URL sends the item down the brochure path; any other URL goes to the
     * regular webview path.
     */
    override fun bindViewHolder(holder: WebviewViewHolder, position: Int) {
        flavorName = ContextHolder.getInstance().appResources.getString(R.string.flavor_name)
        if (moduleConfiguration.url.isNullOrEmpty()) {
            // custom logic for weekli content
            loadWeekliContent(holder)
        } else {
            handleWebview(holder, position)
        }
    }

    private fun loadWeekliContent(holder: WebviewViewHolder) {
        val vr = Application.getVR()
        // Initialize the shared preferences
        sharedPreferences= holder.webview.context.getSharedPreferences("weekli",Activity.MODE_PRIVATE )
        checkTitle.check(moduleConfiguration.moduleTitle, holder.optionalTitle)
        val context = holder.view.context
        imposeCustomTitle(context, holder.optionalTitle)
        imposeCustomTitleColor(holder.optionalTitle)
        holder.webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        holder.webview.webChromeClient = WebChromeClient()
        holder.webview.settings.javaScriptEnabled = true
        // Returning false leaves the event to the WebView itself. On DOWN the start point is
        // recorded; on MOVE the webview asks its ancestors not to intercept, so the scrolling list
        // does not take the gesture; CANCEL gives interception back to the parent.
        holder.webview.setOnTouchListener { v: View, event: MotionEvent ->
            val parent = v.parent
            holder.webview.isFocusable = true
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    mStartY = event.y
                    mStartX = event.x
                }

                MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(false)

                MotionEvent.ACTION_MOVE -> {
                    // WebView is a ViewGroup, so this request travels up the parent chain and
                    // stops every ancestor from intercepting for the rest of the gesture.
                    holder.webview.requestDisallowInterceptTouchEvent(true)
                    holder.webview.isScrollContainer = true
                    holder.webview.bringToFront()
                    holder.webview.isScrollbarFadingEnabled = true
                    holder.webview.isVerticalScrollBarEnabled = true
                    holder.webview.isHorizontalScrollBarEnabled = true
                    holder.webview.getSettings().setUseWideViewPort(true)
                }
                else -> {}
            }
            false
        }
        // Scrollbars start hidden and are switched on only once the user drags inside the webview.
        holder.webview.setBackgroundColor(Color.TRANSPARENT)
        holder.webview.isVerticalScrollBarEnabled = false
        holder.webview.isHorizontalScrollBarEnabled = false
        val wis: WISBrochureService = WISBrochureService.getInstance()


        // Three groups of values are read (main page, prospekte page, spread view), each with a
        // slot, a key, a config and parallel region title and code arrays.
        val slotMainPage = vr.getString(R.string.weekli_slot_main_page)
        val keyMainPage = vr.getString(R.string.weekli_key_main_page)
        val configMainPage = "config="+vr.getString(R.string.weekli_config_main_page)
        val regionTitlesMainPage = vr.getStringArray(R.array.weekli_region_titles_main_page)
        val regionCodesMainPage = vr.getStringArray(R.array.weekli_region_codes_main_page)
        var mainPageRegion:String =""
        // The title and code arrays are read by matching index. With no break, the last match
        // wins; with none, the region stays an empty string. Example: titles ["A","B"], codes
        // ["1","2"] and a first configured title of "B" give "2". A null configuration or title
        // list, or an empty list, throws here.
        for (i in regionTitlesMainPage.indices) {
            // Pick the region code matching the first configured region title
            if (regionTitlesMainPage[i] == regionConfiguration!!.listOfTitles!![0]) {
                mainPageRegion = regionCodesMainPage[i]

            }
        }

        val slotProspektePage = vr.getString(R.string.weekli_slot_prospekte_page)
        val keyProspektePage = vr.getString(R.string.weekli_key_prospekte_page)
        val configProspektePage  = vr.getString(R.string.weekli_key_config_prospekte_page)
        val regionTitlesProspekte = vr.getStringArray(R.array.weekli_region_titles_prospekte_page)
        val regionCodesProspekte = vr.getStringArray(R.array.weekli_region_codes_prospekte_page)
        var prospekteRegion:String =""
        for (i in regionTitlesProspekte.indices) {
            // Pick the region code matching the first configured region title
            if (regionTitlesProspekte[i] == regionConfiguration!!.listOfTitles!![0]) {
                prospekteRegion = regionCodesProspekte[i]

            }
        }

        val slotSpreadView = vr.getString(R.string.weekli_slot_spread_view)
        val keySpreadView = vr.getString(R.string.weekli_key_spread_view)
        val configSpreadView  = vr.getString(R.string.weekli_key_config_spread_view)
        val regionTitlesSpread = vr.getStringArray(R.array.weekli_region_titles_spread_view)
        val regionCodesSpread = vr.getStringArray(R.array.weekli_region_codes_spread_view)
        var spreadRegion:String =""
        for (i in regionTitlesSpread.indices) {
            // Pick the region code matching the first configured region title
            if (regionTitlesSpread[i] == regionConfiguration!!.listOfTitles!![0]) {
                spreadRegion = regionCodesSpread[i]

            }
        }

        val activity = moduleContainer?.activity

        // Loading needs both a hosting activity and a network; if either is missing, the else
        // branch may show the fallback text instead.
        if (activity != null && NetworksUtility.isNetworkAvailable()){
            // Each value is written in its own editor and applied asynchronously.
            sharedPreferences.edit().putString("region", spreadRegion).apply()
            sharedPreferences.edit().putString("attrFromQueryString", "config=${configSpreadView}").apply()
            sharedPreferences.edit().putString("attrFromQuerySlotString", slotSpreadView).apply()

            // A full-container module gets the kiosk with the prospekte region and no slot key;
            // otherwise the widget gets the main-page slot, config and region.
            if (moduleConfiguration.fillContainer) {

                wis.kiosk()
                    .activity(activity)
                    .webView(holder.webview)
                    .attrFromQueryString("embedded=1")
                    .slotKey(null)
                    .region(prospekteRegion)
                    .execute()




            } else {

                wis.widget()
                    .activity(activity)
                    .webView(holder.webview)
                    .slotKey(slotMainPage)
                    .attrFromQueryString(configMainPage)
                    .region(mainPageRegion)
                    .execute()
            }
        }
        else if(holder.fallbackTv != null && holder.webview != null){


            // The text takes the webview's place, and the title is hidden too, so the item does
            // not show an empty header.
            holder.webview.visibility = View.GONE
            holder.fallbackTv.visibility = View.VISIBLE
            //hide this as well
            if (holder.optionalTitle != null) holder.optionalTitle.visibility = View.GONE
        }
    }

    private fun handleWebview(holder: WebviewViewHolder, position: Int) {
        val context = holder.webview.context
        checkTitle.check(moduleConfiguration.moduleTitle, holder.view.findViewById<TextView>(R.id.optional_title))

        val viewContext = holder.view.context
        imposeCustomTitle(viewContext,holder.optionalTitle)
        imposeCustomTitleColor(holder.optionalTitle)
        // Used below both for the stored access token and for the credential check.
        userPrefs = UserPreferences.instance()

        jwtToken = userPrefs.getUserDataValue("access_token").toString()

        oAuthPianoJWTData = DecodeJWT.decodeToken(jwtToken)

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
        // For the "ommain" flavor, login is detected by a "client_token" entry in the default
        // preferences; every other flavor asks UserPreferences for saved credentials.
        val loggedIn = if (flavorName == "ommain"){
            sharedPref.contains("client_token")
        }
        else {
            userPrefs.hasCredentials
        }

        // Because validate is compared with true, a null value counts as false and the page loads
        // at once.
        if (moduleConfiguration.validate == true) {
            // The credential check is a suspend call, so it runs in a coroutine;
            // validateWebviewModule switches to Main itself before touching the views.
            fragmentLifecycleScope.launch {
                validateWebviewModule(holder, context)
            }
        } else {
            setupAndLoadWebview(holder, context!!)
        }
    }


    fun setupAndLoadWebview(holder: WebviewViewHolder, context: Context) {
        holder.webview.webViewClient = WebViewClientCompat()

        // Apply custom top margin
        imposeCustomTopMargin(holder.view)

        val webSettings = holder.webview.settings
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        // The first client does not intercept, so the initial load and its redirects go through
        // unchanged. Once a page finishes, a second client takes over and sends every later
        // navigation to getShouldOverrideUrlLoadingHandler with the module's openInternally
        // setting.
        holder.webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                holder.webview.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        return getShouldOverrideUrlLoadingHandler(url, moduleConfiguration.openInternally)
                    }
                }
            }
        }

        setupWebviewCard(holder.webview)

        // The region's webViewUrl wins over the module URL when the device is online. With no
        // network the fallback text is shown, whichever URL exists; only online with no region URL
        // does the module URL get loaded.
        val regionConfiguration = getRegionConfiguration()
        val linkToOpen = regionConfiguration?.webViewUrl
        if(linkToOpen != null && NetworksUtility.isNetworkAvailable()){

            holder.webview.loadUrl(linkToOpen)

        }else if (!NetworksUtility.isNetworkAvailable()) {
            if(holder.fallbackTv != null && holder.webview != null){


                holder.webview.visibility = View.GONE
                holder.fallbackTv.visibility = View.VISIBLE
                //hide this as well
                if (holder.optionalTitle != null) holder.optionalTitle.visibility = View.GONE
            }

        } else {
            // Through handleWebview this point is reached only with a non-empty module URL.
            val url = moduleConfiguration.url!!

            // Validated modules go through loadUrlIntoWebView, which adds the token cookies; other
            // modules get only the consent cookie.
            if (moduleConfiguration.validate == true) {
                loadUrlIntoWebView(holder.webview,url)
            } else {
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptThirdPartyCookies(holder.webview, true)
                // Cookies are cleared before the consent cookie is set, so that the new cookie is
                // not wiped again.
                clearCookies(context)
                cookieManager.setCookie(url, WebCookieHelper.generateSPConsentCookie(url))
                holder.webview.loadUrl(url)
            }
        }



    }

    private fun imposeCustomTopMargin(view: View) {
        try {
            // Only NumberFormatException is caught; when it occurs, the existing margins stay as
            // they were. The left, right and bottom margins are always kept.
            val margin = transformation.dpToPx(moduleConfiguration.marginAboveTitle).toInt()
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(
                params.leftMargin,
                margin, // top as Int
                params.rightMargin,
                params.bottomMargin
            )
            view.layoutParams = params
        } catch (e: NumberFormatException) {
            Logging.debug(this, "Parsing marginAboveTitle error webview module")
        }
    }

    /**
     * From API 22 the cookies are removed and then flushed to storage. Older versions wrap the
     * removal in a CookieSyncManager sync and do nothing when the context is null.
     */
    fun clearCookies(context: Context?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null)
            CookieManager.getInstance().flush()
        } else if (context != null) {
            val cookieSyncManager = CookieSyncManager.createInstance(context)
            cookieSyncManager.startSync()
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
            cookieManager.removeSessionCookie()
            cookieSyncManager.stopSync()
            cookieSyncManager.sync()
        }
    }

    /**
     * Any exception from validation opens the login screen and leaves the webview unloaded.
     * NEW_TASK allows a context that is not an activity to start it.
     */
    private suspend fun validateWebviewModule(holder: WebviewViewHolder, context: Context) {

        try {
            authenticateManager.validateUserWithSavedCredentials(null)
        } catch (serverError: Exception) {
            val intent = Intent(context, LoginBuyActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return
        }
        // Validation ends off the main thread, and the view work that follows must run on Main.
        withContext(Dispatchers.Main) {
            setupAndLoadWebview(holder, context)
        }
    }

    open fun loadUrlIntoWebView(webView: WebView, url: String?) {
        var domain: String?
        val mContext = webView.context

        try {
            val mURL = URL(url)
            domain = mURL.protocol + "://" + mURL.host
        } catch (e: MalformedURLException) {
            domain = url
            Toast.makeText(
                mContext,
                de.jalderel.areader.R.string.no_network,
                Toast.LENGTH_LONG
            ).show()
        }

        val settings = webView.settings
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.setSupportZoom(true)
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        // In compatibility mode the WebView decides, case by case, which insecure subresources to
        // allow on a secure page.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        settings.allowContentAccess = true
        settings.allowFileAccess = false
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptThirdPartyCookies(webView, true)
        // Clearing happens before the token and consent cookies are written below, so stale
        // cookies from earlier modules do not remain.
        clearCookies(mContext)

        if (domain == null) {
            domain = ""
        }
        if (domain.startsWith("www.")) {
            domain = domain.substring(4, domain.length)
        }

        if (url != null) {
            // The token cookies go to the derived domain and the consent cookie to the full URL.
            // With a null URL, no cookie is set and nothing is loaded.
            val cookiesArray = WebCookieHelper.generateCookie(url, jwtToken)
            for (cookie in cookiesArray) {
                cookieManager.setCookie(domain, cookie)
            }
            cookieManager.setCookie(url, WebCookieHelper.generateSPConsentCookie(url))
        }

        if (url != null) {
            webView.loadUrl(url)
        }

    }

    /**
     * Opens the given address in WebActivity with an empty title and with link handling left to
     * that screen's webview. NEW_TASK allows a context that is not an activity to start it.
     */
    fun openInternallyAboMenu(input: String, context: Context){
        val intent: Intent = WebActivity.createIntent(context, input, "")

        intent.putExtra("com.velrotor.reader.title", "")
        intent.putExtra("com.velrotor.reader.web_view_handles_links", true)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)

    }
}
