/*
 * Shows a button that opens another app by its configured application id, with the button image
 * chosen per device form. initialize reads the configuration and must run before bindViewHolder,
 * because the lateinit drawable names are set there. It calls contentReady only when an id is
 * found. Each bind picks a URL or a drawable name for the current layout. A drawable is loaded
 * with Glide, while a URL goes to a WebView with its own tap detection and an orientation listener
 * that reloads the page. onAttach and onDeAttach turn that shared listener on and off.
 */
package dk.velrotor.app_switch

import android.content.Intent
import android.hardware.SensorManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.json.modules.AppSwitchModuleConfiguration
import com.velrotor.reader.base.modules.VLModule
import com.velrotor.reader.base.tracking.SnowPlowTrackingUtilities
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.utils.Screen
import java.util.Calendar
import javax.inject.Inject

open class AppSwitchModule @Inject constructor() : VLModule<AppSwitchModuleViewHolder, AppSwitchModuleConfiguration>() {

    /**
     * Taken from the configuration, or else from the app_switch_app_id string resource, and passed
     * to the launched activity as the "externalApplicationId" extra.
     */
    private var applicationId: String? = null
    private var urlForButtonImage_phone: String? = null
    private var urlForButtonImage_tablet_portrait: String? = null
    private var urlForButtonImage_tablet_landscape: String? = null
    /**
     * Set only in initialize, from the configuration or a fixed default name, and used as the
     * image source whenever the matching URL is null or empty.
     */
    private lateinit var drawableForButtonImage_phone: String
    private lateinit var drawableForButtonImage_tablet_landscape: String
    private lateinit var drawableForButtonImage_tablet_portrait: String
    private var orientationListener: OrientationEventListener? = null
    /**
     * Rewritten on every bind and read again by the orientation listener each time it reloads the
     * web view.
     */
    internal lateinit var imageSource: String

    /**
     * 50 is not in listOfScreenOrientation, so the first reported right angle always counts as a
     * change and reloads.
     */
    internal var currentScreenOrientation: Int = 50
    /**
     * OrientationEventListener reports whole degrees from 0 to 359, so only these exact values
     * trigger a reload and a reading such as 89 is ignored.
     */
    internal var listOfScreenOrientation = mutableListOf(0, 90, 180, 270)

    override var viewType = 16

    override suspend fun initialize() {
        applicationId = moduleConfiguration.applicationId ?: ContextHolder.getInstance().appResources.getString(R.string.app_switch_app_id)
        drawableForButtonImage_phone = moduleConfiguration.drawableForButtonImage_phone ?: "app_switch_phone"
        drawableForButtonImage_tablet_landscape = moduleConfiguration.drawableForButtonImage_tablet_landscape ?: "app_switch_tablet_landscape"
        drawableForButtonImage_tablet_portrait = moduleConfiguration.drawableForButtonImage_tablet_portrait ?: "app_switch_tablet_portrait"
        urlForButtonImage_phone = moduleConfiguration.urlForButtonImage_phone
        urlForButtonImage_tablet_landscape = moduleConfiguration.urlForButtonImage_tablet_landscape
        urlForButtonImage_tablet_portrait = moduleConfiguration.urlForButtonImage_tablet_portrait
        // A null or empty id means contentReady is never called from here.
        if (applicationId != null && !applicationId.equals("")) {
            contentReady()
        }
    }

    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): AppSwitchModuleViewHolder {
        val root = layoutInflater.inflate(R.layout.app_switch_module, parent, false)
        return AppSwitchModuleViewHolder(root)
    }

    override fun bindViewHolder(holder: AppSwitchModuleViewHolder, position: Int) {
        val context = holder.view.context
        // Both tap paths do the same thing: record the action for tracking, then start the
        // activity with SINGLE_TOP, so an instance already on top of the stack is reused.
        holder.appSwitchImageView.setOnClickListener {
            trackingModuleAction(moduleConfiguration.moduleTitle)
            SnowPlowTrackingUtilities.trackAppSwitch(moduleConfiguration.moduleTitle)
            val startAppIntent = Intent(ContextHolder.getInstance().context, Class.forName("dk.velrotor.news_modules.UniverseActivity"))
            startAppIntent.putExtra("openExternalApplication", true)
            startAppIntent.putExtra("externalApplicationId", applicationId)
            startAppIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(startAppIntent)
        }

        // On a tablet in portrait with an empty portrait URL, for example, the source becomes the
        // portrait drawable name, either configured or the default.
        if (ContextHolder.getInstance().appResources.isTablet) {
            if (Screen.isInLandscape()) {
                if (valueConfiguredFor(urlForButtonImage_tablet_landscape)) imageSource = urlForButtonImage_tablet_landscape!! else imageSource = drawableForButtonImage_tablet_landscape
            } else {
                if (valueConfiguredFor(urlForButtonImage_tablet_portrait)) imageSource = urlForButtonImage_tablet_portrait!! else imageSource = drawableForButtonImage_tablet_portrait
            }
        } else {
            if (valueConfiguredFor(urlForButtonImage_phone)) imageSource = urlForButtonImage_phone!! else imageSource = drawableForButtonImage_phone
        }

        // A source without "http" is treated as a drawable resource name and looked up in the
        // app's own package.
        if (!imageSource.contains("http")) {
            Glide.with(context)
                .load(ContextHolder.getInstance().appResources.getIdentifier(imageSource, "drawable", holder.view.getContext().getPackageName()))
                .transition(DrawableTransitionOptions().crossFade(400))
                .into(holder.appSwitchImageView)
        } else {
            holder.appSwitchImageView.visibility = View.GONE
            holder.appSwitchWebView.visibility = View.VISIBLE
            holder.appSwitchWebView.settings.javaScriptEnabled = true
            holder.appSwitchWebView.settings.loadWithOverviewMode = true
            holder.appSwitchWebView.settings.useWideViewPort = false
            // Shared by the down and up branches through the closure, so the up event can measure
            // the press length.
            var startClickTime = 0L
            // A short touch on the web view counts as a click
            holder.appSwitchWebView.setOnTouchListener(View.OnTouchListener { _, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startClickTime = Calendar.getInstance().timeInMillis
                    }
                    MotionEvent.ACTION_UP -> {
                        val clickDuration = Calendar.getInstance().timeInMillis - startClickTime
                        // A press released after 150 ms launches the app, while one released after
                        // 250 ms, such as a long press or a drag, does nothing.
                        if (clickDuration < 200) {
                            trackingModuleAction(moduleConfiguration.moduleTitle)
                            SnowPlowTrackingUtilities.trackAppSwitch(moduleConfiguration.moduleTitle)
                            val startAppIntent = Intent(ContextHolder.getInstance().context, Class.forName("dk.velrotor.news_modules.UniverseActivity"))
                            startAppIntent.putExtra("openExternalApplication", true)
                            startAppIntent.putExtra("externalApplicationId", applicationId)
                            startAppIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            context.startActivity(startAppIntent)
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles the touch itself.
                false
            })
            // When offline, the URL is not loaded and only the fallback text is shown.
            if (NetworksUtility.isNetworkAvailable()) {
                holder.appSwitchWebView.loadUrl(imageSource)
            } else {
                holder.appSwitchTextViewFallBack.visibility = View.VISIBLE
            }

            // Reload the web content when the device turns to another right-angle orientation
            orientationListener?.disable()
            orientationListener = object : OrientationEventListener(ContextHolder.getInstance().context, SensorManager.SENSOR_DELAY_NORMAL) {
                override fun onOrientationChanged(orientation: Int) {
                    // Runs on every sensor callback, so the fallback text follows connectivity
                    // even when no right-angle change happens.
                    if (NetworksUtility.isNetworkAvailable()) {
                        holder.appSwitchTextViewFallBack.visibility = View.GONE
                        // With the current value at 90, a reading of 180 reloads and stores 180,
                        // and a second 180 is ignored.
                        if (listOfScreenOrientation.contains(orientation) && orientation != currentScreenOrientation) {
                            currentScreenOrientation = orientation
                            holder.appSwitchWebView.invalidate()
                            holder.appSwitchWebView.loadUrl(imageSource)
                        }
                    } else {
                        holder.appSwitchTextViewFallBack.visibility = View.VISIBLE
                    }
                }
            }
            // The listener is enabled on every bind that uses a web source and replaces the
            // previous one in orientationListener, which is disabled first.
            orientationListener!!.enable()
        }
    }

    /**
     * True only for a non-null, non-empty string, so an empty URL in the configuration falls back
     * to the drawable.
     */
    private fun valueConfiguredFor(urlForButtonImage: String?): Boolean {
        return urlForButtonImage != null && urlForButtonImage != ""
    }

    /**
     * A listener exists only after a bind with a web source, so for drawable sources this and
     * onDeAttach do nothing.
     */
    override fun onAttach(holder: AppSwitchModuleViewHolder) { orientationListener?.enable() }

    override fun onDeAttach(holder: AppSwitchModuleViewHolder) { orientationListener?.disable() }

}
