/*
 * Wraps the Sourcepoint consent library for one activity. It builds a GDPR campaign config from
 * app resources, creates the consent library lazily on first use, and opens either the consent
 * message or the privacy manager. LocalClient receives the library's callbacks and shows and
 * removes its views. It also turns the consent result into a tracking on or off decision stored in
 * AppPrefs, then reports completion or error to the activity if that activity implements
 * SpCallbackHandler.
 */
package dk.velrotor.news_modules

import android.app.Activity
import android.provider.Settings
import android.util.Log
import android.view.View
import com.sourcepoint.cmplibrary.NativeMessageController
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.creation.config
import com.sourcepoint.cmplibrary.creation.delegate.spConsentLibLazy
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.MessageLanguage
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SpCampaign
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import com.sourcepoint.cmplibrary.model.exposed.TargetingParam
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.SnowPlowTrackingUtilities
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.L
import org.json.JSONObject

class SourcePointHandler(private val callingActivity: Activity) {
    interface SpCallbackHandler {
        fun onSpConsentReady()
        fun onSpError()
    }

    val TAG: String = "SourcePointHandler"

    /**
     * Stays null when the activity does not implement SpCallbackHandler, and then consent and
     * error results are not reported back.
     */
    private var spCallbackHandler: SpCallbackHandler? = null

    private val appResources = ContextHolder.getInstance().appResources

    /**
     * These two must stay declared above sourcePointConfig, because property initializers run in
     * order and the config reads them while it is built. Reassigning targetingValue later changes
     * only the value used in onConsentReady, not the campaign.
     */
    var targetingValue = appResources.getString(R.string.sourcepoint_targeting_value)
    var pmid = appResources.getString(R.string.sourcepoint_pm_id)

    init {
        if (callingActivity is SpCallbackHandler) {
            spCallbackHandler = callingActivity
        }
    }

    private val sourcePointConfig: SpConfig = config {
            setAccountId(appResources.getInteger(R.integer.sourcepoint_account_id).toLong())
            setPropertyId(appResources.getInteger(R.integer.sourcepoint_property_id).toLong())
            setPropertyName(appResources.getString(R.string.sourcepoint_property_name))
            setMessLanguage(MessageLanguage.GERMAN)
            + SpCampaign(CampaignType.GDPR, targetingParams = listOf(
                    TargetingParam("app", targetingValue)),
                    pmId = pmid)
    }

    /**
     * Built on first access from loadSpPM, loadSpMessage or disposeSpMessage, with a LocalClient
     * receiving its callbacks.
     */
    private val spConsentLib: SpConsentLib by spConsentLibLazy {
        setActivity(callingActivity)
        setSpClient(LocalClient())
        setSpConfig(sourcePointConfig)
    }

    fun loadSpPM() {
        // Reads the privacy manager id from resources again, so reassigning pmid has no effect
        // here.
        spConsentLib.loadPrivacyManager(appResources.getString(R.string.sourcepoint_pm_id), CampaignType.GDPR);
    }

    fun loadSpMessage() {
        val deviceId = Settings.Secure.getString(ContextHolder.getInstance().context.contentResolver, Settings.Secure.ANDROID_ID)
        // Joins the app-name resource and the device's ANDROID_ID with an underscore, e.g. name X
        // and id Y give X_Y.
        val custom_id = appResources.getString(com.velrotor.reader.R.string.sourcepoint_webview_consent_app_name) + "_" + deviceId
        spConsentLib.loadMessage(custom_id)
    }

    fun disposeSpMessage() {
        spConsentLib.dispose()
    }

    /**
     * An inner class, so the callbacks can reach spConsentLib, the resources, the activity and the
     * callback handler.
     */
    inner class LocalClient: SpClient {
        override fun onSpFinished(sPConsents: SPConsents) {}
        override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
            Log.i(TAG, "ActionType: ${consentAction.actionType}")
            return consentAction
        }
        override fun onConsentReady(consent: SPConsents) {
            val trackingStatus = AppPrefs.instance()
            val gdpr = consent.gdpr
            // Consent counts only if a GDPR result exists, has grants, contains the vendor key
            // from sourcepoint_vendor_firebase, and that vendor's grant is true; every other case
            // leaves it false.
            var isTrackingConsent = false
            if (gdpr != null) {
                var consentGrants: Map<String, GDPRPurposeGrants>? = gdpr.consent?.grants
                if (consentGrants != null) {
                    if (consentGrants.containsKey(appResources.getString(R.string.sourcepoint_vendor_firebase))) {
                        val purposeGrants: GDPRPurposeGrants? = consentGrants[appResources.getString(R.string.sourcepoint_vendor_firebase)]
                        if (purposeGrants != null && purposeGrants.granted) {
                            if (targetingValue != null) {
                                SnowPlowTrackingUtilities.setupSnowPlowTracker(callingActivity.applicationContext, targetingValue)
                            }
                            L.i("SnowPlowTrackingUtilities", "called SnowPlowTrackingUtilities from areader/MhnSourcePointUtilities")
                            isTrackingConsent = true
                        }
                    }
                }
            }
            // Trackers are rebuilt only when the decision differs from the stored flag. For
            // example, if the stored flag is true and the vendor is missing, the decision is
            // false: the flag is saved as false, the trackers are cleared and set up again, and
            // the Snowplow tracker is set up once more.
            if (isTrackingConsent != trackingStatus.trackingEnabled) {
                trackingStatus.trackingEnabled = isTrackingConsent
                TrackingUtilities.clear()
                TrackingUtilities.setupTrackers(callingActivity.applicationContext)
                if (targetingValue != null) {
                    L.i("SnowPlowTrackingUtilities", "called SnowPlowTrackingUtilities from MhnSourcePointUtilities")
                    SnowPlowTrackingUtilities.setupSnowPlowTracker(callingActivity.applicationContext, targetingValue)
                }
            }
            // Called on every consent result, whether tracking was granted or not.
            spCallbackHandler?.onSpConsentReady()
        }

        override fun onMessageReady(message: JSONObject) {}
        override fun onUIFinished(view: View) {
            spConsentLib.removeView(view)
        }

        override fun onUIReady(view: View) {
            spConsentLib.showView(view)
        }

        /**
         * Logs the message when there is one, otherwise the throwable itself, and then reports the
         * error to the activity.
         */
        override fun onError(error: Throwable) {
            if (error.message != null) {
                L.e(TAG, "Something went wrong: ${error.message}")
            } else {
                L.e(TAG, "Something went wrong: $error")
            }
            spCallbackHandler?.onSpError()
        }

        override fun onNoIntentActivitiesFound(url: String) {}
        override fun onNativeMessageReady(
                message: MessageStructure,
                messageController: NativeMessageController
        ) {
        }
    }
}
