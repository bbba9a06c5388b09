package de.jalderel.areader.sourcepoint

import android.app.Activity
import android.provider.Settings
import android.util.Log
import android.view.View
import com.sourcepoint.cmplibrary.NativeMessageController
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.creation.config
import com.sourcepoint.cmplibrary.creation.delegate.spConsentLibLazy
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.SpCampaign
import com.sourcepoint.cmplibrary.model.exposed.TargetingParam
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.SnowPlowTrackingUtilities
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.L
import de.jalderel.areader.R
import org.json.JSONObject

/**
 * Wraps the Sourcepoint consent library for one activity. The activity gets callbacks only if it
 * implements SpCallbackHandler.
 */
class SourcePointHandler(private val callingActivity: Activity) {

    val TAG = "SourcePointHandler";

    private val appResources = ContextHolder.instance.appResources

    /**
     * Must stay declared above sourcePointConfig: initializers run in declaration order, and the
     * campaign is built from this value. Reassigning it later leaves the built campaign unchanged
     * but does affect the SnowPlow setup in onConsentReady.
     */
    var targetingValue = appResources.getString(R.string.sourcepoint_targeting_value)
    var pmid = appResources.getString(R.string.sourcepoint_pm_id)

    private val sourcePointConfig = config {
        accountId = appResources.getInteger(R.integer.sourcepoint_account_id)
        propertyName = appResources.getString(R.string.sourcepoint_property_name)
        propertyId = appResources.getInteger(R.integer.sourcepoint_property_id)
        messLanguage = MessageLanguage.GERMAN

        +SpCampaign(
                targetingParams = listOf(
                        TargetingParam("app", targetingValue)),
                campaignType = CampaignType.GDPR,
                pmId = pmid
        )
    }

    // Lazily creates the SpConsentLib instance from sourcePointConfig
    private val spConsentLib by spConsentLibLazy {
        activity = callingActivity
        spClient = LocalClient()
        spConfig = sourcePointConfig
    }

    private var spCallbackHandler: SpCallbackHandler? = null

    // Sets the spCallbackHandler if loading activity implements the interface
    init {
        if(callingActivity is SpCallbackHandler) {
            spCallbackHandler = callingActivity
        }
    }

    fun loadSpPM() {
        // Reads the resource directly, so reassigning pmid has no effect here.
        spConsentLib.loadPrivacyManager(appResources.getString(R.string.sourcepoint_pm_id), CampaignType.GDPR)
    }

    fun loadSpMessage() {
        // Example: app name "reader" and ANDROID_ID "abc" give "reader_abc".
        val androidId = Settings.Secure.getString(ContextHolder.instance.context.contentResolver, Settings.Secure.ANDROID_ID)
        spConsentLib.loadMessage(appResources.getString(R.string.sourcepoint_webview_consent_app_name)+ "_" + androidId)
    }

    /**
     * Disposes the consent library instance.
     */
    fun disposeSpMessage() {
        spConsentLib.dispose()
    }

    /**
     * Implementation of the Sourcepoint client
     */
    inner class LocalClient : SpClient {

        /**
         * Logs the action type and passes the action through.
         */
        override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
            // Returned unchanged so the library proceeds with the user's choice.
            Log.i(TAG, "ActionType: ${consentAction.actionType}")
            return consentAction
        }

        /**
         * Function runs code, when the consents are available.
         * In this case, a tracker object is reset when the user has selected the consent.
         * {@link AppPrefs#trackingEnabled} setting stores the outcome.
         * @param consent SPConsents
         */
        override fun onConsentReady(consent: SPConsents) {
            val appPrefs = AppPrefs.instance()
            val oldTrackingEnabled = appPrefs.trackingEnabled
            val gdpr: SPGDPRConsent? = consent.gdpr
            val purposeId = appResources.getString(R.string.sourcepoint_vendor_firebase)
            // Tracking stays off unless a GDPR consent exists, its grants hold the configured id,
            // and that grant is granted.
            var trackingEnabled = false
            if (gdpr != null) {
                val vendorConsents: Map<String, GDPRPurposeGrants>? = gdpr.consent?.grants
                if (vendorConsents != null && vendorConsents.containsKey(purposeId)) {
                    trackingEnabled = vendorConsents[purposeId]?.granted ?: false
                    if (trackingEnabled) {
                        // Runs on every grant, even when the setting is unchanged. When it does
                        // change, the check below sets the tracker up again after setupTrackers.
                        targetingValue?.let { SnowPlowTrackingUtilities.setupSnowPlowTracker(callingActivity.applicationContext, it) }
                        L.i("SnowPlowTrackingUtilities", "called SnowPlowTrackingUtilities from areader/MhnSourcePointUtilities")
                    }
                }
            }
            // Trackers are rebuilt only when the stored setting changes. Existing ones are
            // disabled before the list is cleared, then recreated.
            if (trackingEnabled != oldTrackingEnabled) {
                appPrefs.trackingEnabled = trackingEnabled
                for (tracker in TrackingUtilities.getTrackers()) {
                    // clean up current tracker since SDK setup according to permissions (including new cookies)
                    tracker.enableTracking(false)
                }
                TrackingUtilities.clear()
                TrackingUtilities.setupTrackers(callingActivity.applicationContext)
                // The !! relies on the null check just above.
                if(targetingValue != null) {
                    L.i("SnowPlowTrackingUtilities", "called SnowPlowTrackingUtilities from MhnSourcePointUtilities")
                    SnowPlowTrackingUtilities.setupSnowPlowTracker(callingActivity.applicationContext, targetingValue!!)
                }
            }

            // Copied to a local because a mutable property cannot be smart-cast.
            val sourcepointCallback = spCallbackHandler
            if(sourcepointCallback != null) {
                sourcepointCallback.onSpConsentReady()
            }

        }

        /**
         * Function to handle errors. Uses the spCallbackHandler to trigger methods from implementing class.
         * @param error Throwable
         */
        override fun onError(error: Throwable) {
            // The activity is notified below whether or not the error has a message.
            var errMsg = error.message
            if (errMsg != null) {
                L.e(TAG, "Something went wrong error message: ${error.message}")
                L.e(TAG, "Something went wrong: ${error}")
            } else {
                L.e(TAG, "Something went wrong: ${error}")
            }

            val sourcepointCallback = spCallbackHandler
            if(sourcepointCallback != null) {
                sourcepointCallback.onSpError()
            }
        }

        @Deprecated("onMessageReady callback will be removed in favor of onUIReady. Currently this callback is disabled.")
        override fun onMessageReady(message: JSONObject) {
            // Disabled in favor of "onUIReady"
        }

        /**
         * Function to remove view when UI is finished, in this case WebView is destroyed.
         * @param view View
         */
        override fun onUIFinished(view: View) {
            spConsentLib.removeView(view)
        }

        /**
         * Function to display view when UI is ready, in this case WebView is shown
         * @param view View
         */
        override fun onUIReady(view: View) {
            spConsentLib.showView(view)
        }

        /**
         * Intentionally left empty.
         */
        override fun onNoIntentActivitiesFound(url: String) {
        }

        override fun onSpFinished(sPConsents: SPConsents) {
            // do nothing here
        }

        override fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController) {
            // do nothing here
        }
    }

    /**
     * Interface to be implemented by Activities, where a SourcePointHandler instance is triggered to allow for
     * certain actions being taken.
     */
    interface SpCallbackHandler {
        /**
         * Called after consent has been processed and tracking adjusted.
         */
        fun onSpConsentReady();
        fun onSpError();
    }
}
