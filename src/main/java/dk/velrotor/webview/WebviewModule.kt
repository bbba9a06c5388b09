package dk.velrotor.webview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.velrotor.reader.R
import com.velrotor.reader.base.model.json.configuration.RegionItemConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.view.fonts.LocalFonts
import com.velrotor.reader.ui.WebActivity
import kotlin.math.abs

/**
 * The reader's web module: a web page in a card of a modules tab, under the module's title. The
 * app's subclass binds it (what it loads and how).
 */
abstract class WebviewModule : VLModule<WebviewViewHolder, WebviewModuleConfiguration>() {
    /** Where the last touch on the page started. */
    var mStartX = 0f
    /**
     * Kept between the events of one gesture; each ACTION_DOWN resets both.
     */
    var mStartY = 0f

    /**
     * The region of the module's tab the user chose, else the tab's first one; null when the tab
     * has no regions. (Also reachable as getRegionConfiguration(), as callers use both forms.)
     */
    val regionConfiguration: RegionItemConfiguration?
        @JvmName("regionConfigurationOfTab") get() {
            // No parent configuration or no region list gives null.
            val regions = parentConfiguration?.region ?: return null
            // toString() on a null tabbarId gives the text "null", and that text is used as the
            // key.
            val selected = UserConfig.getSelectedRegion(parentConfiguration?.tabbarId.toString())
            // An id that isn't in the list falls back to the first region; an empty list gives
            // null.
            return regions.firstOrNull { it.id == selected } ?: regions.firstOrNull()
        }

    /**
     * The getter's JvmName frees this JVM name for the function; both return the same value.
     */
    fun getRegionConfiguration(): RegionItemConfiguration? = regionConfiguration

    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): WebviewViewHolder {
        val view = layoutInflater.inflate(R.layout.webview_module, parent, false)
        // Takes the parent's height at this moment, which is 0 if the parent hasn't been laid out
        // yet.
        if (moduleConfiguration.fillContainer) {
            view.layoutParams.height = parent.height
        }
        return WebviewViewHolder(view)
    }

    /** The title's size and font from the module's configuration. */
    fun imposeCustomTitle(context: Context, title: TextView?) {
        title ?: return
        title.textSize = moduleConfiguration.moduleTitleSize
        // An empty font name keeps the TextView's current font.
        if (moduleConfiguration.moduleTitleFont.isNotEmpty()) {
            LocalFonts().obtain(context, moduleConfiguration.moduleTitleFont, title)
        }
    }

    fun imposeCustomTitleColor(title: TextView?) {
        // Color.parseColor throws IllegalArgumentException on a malformed colour string.
        title?.setTextColor(Color.parseColor(moduleConfiguration.moduleTitleColor))
    }

    /**
     * A link tapped in the page opens in the app's web screen (openInternally) or in the browser.
     * @return true when the link was taken away from the module's page
     */
    fun getShouldOverrideUrlLoadingHandler(url: String, openInternally: Boolean): Boolean {
        // Without an activity the link is not handed on, and false leaves it with the page.
        val activity = moduleContainer?.activity ?: return false
        activity.startActivity(
            if (openInternally) WebActivity.createIntent(activity, url, "") else Intent(Intent.ACTION_VIEW, Uri.parse(url))
        )
        // Only links that were handed on are tracked.
        trackingModuleAction(url)
        return true
    }

    /** A page inside the tab's list: sideways swipes stay with the page, the rest scrolls the list. */
    fun setupWebviewCard(webView: WebView) {
        // Pages that use localStorage or sessionStorage need DOM storage turned on.
        webView.settings.domStorageEnabled = true
        webView.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mStartX = event.x
                    mStartY = event.y
                }
                MotionEvent.ACTION_MOVE ->
                    view.parent.requestDisallowInterceptTouchEvent(abs(event.x - mStartX) > abs(event.y - mStartY))
            }
            // Never consumes the event, so the WebView still gets every touch.
            false
        }
    }
}
