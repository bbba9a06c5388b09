/*
 * Holds the SourcePoint GDPR consent settings and builds a consent library whose callbacks attach
 * and detach the consent view, log user actions and, once consent is known, switch tracking on or
 * off. setupMhnSourcePoint must run first: it stores the application context and reads the
 * account, property and message ids from app resources, and buildGDPRConsentLib passes them to the
 * builder. buildGDPRConsentLib also records the activity that asked, so the ready and error
 * callbacks can close its splash view or finish it. Tracking ends up enabled exactly when the
 * user's accepted vendors include the Firebase vendor string from resources.
 */
package de.jalderel.areader

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.sourcepoint.gdpr_cmplibrary.ActionTypes
import com.sourcepoint.gdpr_cmplibrary.ConsentLibException
import com.sourcepoint.gdpr_cmplibrary.GDPRConsentLib
import com.sourcepoint.gdpr_cmplibrary.GDPRUserConsent
import com.sourcepoint.gdpr_cmplibrary.MessageLanguage
import com.velrotor.reader.Application
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.ui.c1.CustomC1Connector
import com.velrotor.reader.utilities.C1Preferences

import de.jalderel.areader.tracker.PriroVanTracker

/**
 * SourcePoint user consent, used to switch tracking on or off depending on the Firebase vendor's consent.
 */
object MhnSourcePointUtilities {
    private val TAG = MhnSourcePointUtilities::class.java.simpleName

    /**
     * Both are set by setupMhnSourcePoint; ConsentReadyCallback reads both, and its context!!
     * throws if setup never ran.
     */
    var appResources: AppResources? = null
    var context: Context? = null

    /**
     * These stay zero or null until setupMhnSourcePoint reads them from resources, and
     * buildGDPRConsentLib passes them to the builder as they are.
     */
    var accountId = 0
    var propertyId = 0
    var propertyName : String? = null
    var pmId : String? = null
    var targetingValue : String? = null

    /**
     * Overwritten by each buildGDPRConsentLib call, so the callbacks act on the activity of the
     * latest build.
     */
    private var callingActivity: Activity? = null

    /**
     * Must be assigned before the consent UI is ready, because showView and removeView attach the
     * consent view here and reading it unassigned throws.
     */
    lateinit var mainViewGroup: ViewGroup

    private object ActionLogCallback : GDPRConsentLib.onActionCallback {
        override fun run(type: ActionTypes) {
            L.i(TAG,"ActionType: " + type.toString())
        }
    }

    private object ShowViewCallback : GDPRConsentLib.OnConsentUIReadyCallback {
        override fun run(view: View) {
            showView(view)
        }
    }

    private object RemoveViewCallback : GDPRConsentLib.OnConsentUIFinishedCallback {
        override fun run(view: View) {
            removeView(view)
        }
    }

    private object ConsentReadyCallback : GDPRConsentLib.OnConsentReadyCallback {
        override fun run(userConsent: GDPRUserConsent) {
            val appPrefs: AppPrefs = AppPrefs.instance()

            // Example: the stored flag is true and no accepted vendor equals the Firebase string,
            // so anyMatchingVendor is false, the flag is saved as false and the trackers are
            // rebuilt. When both values agree, the trackers are left untouched.
            var trackingIsEnabled = appPrefs.trackingEnabled

            var anyMatchingVendor = false
            // If appResources is null, every vendor is compared with null, nothing matches and
            // tracking is switched off.
            userConsent.acceptedVendors.forEach {
                if (it.equals(appResources?.getString(R.string.sourcepoint_vendor_firebase))) {
                    anyMatchingVendor = true
                }
            }

            if (anyMatchingVendor != trackingIsEnabled) {
                appPrefs.trackingEnabled = anyMatchingVendor

                //nur Celera One ist tabu
                for (abstractTracker in TrackingUtilities.trackers) {
                    // PriroVanTracker stays enabled whatever the consent. Every other tracker is
                    // switched off before the list is cleared and rebuilt.
                    if(abstractTracker !is PriroVanTracker) {
                        abstractTracker.enableTracking(false)
                    }
                }

                // The list is cleared and rebuilt only after the new flag has been saved to
                // preferences.
                TrackingUtilities.clear()
                TrackingUtilities.setupTrackers(context!!.applicationContext)
            }

            // This step runs whether or not the flag changed: a splash screen removes its view and
            // the settings activity closes.
            if(callingActivity is MhnSplashScreenActivity) {
                (callingActivity as MhnSplashScreenActivity).removeView()
            }
            if(callingActivity is MhnSourcePointSettingsActivity) {
                callingActivity?.finish()
            }
        }
    }

    private object ConsentErrorCallback : GDPRConsentLib.OnErrorCallback {
        override fun run(e: ConsentLibException) {
            if(e.consentLibErrorMessage != null) {
                L.e(TAG, "Something went wrong:" + e.consentLibErrorMessage)
            } else {
                L.e(TAG, "Something went wrong:" + e.toString())
            }

            // Unlike the ready path, any activity other than the splash screen is finished here,
            // and the tracking flag stays as it was.
            if(callingActivity is MhnSplashScreenActivity) {
                (callingActivity as MhnSplashScreenActivity).removeView()
            } else {
                callingActivity?.finish()
            }
        }
    }

    fun showView(view: View) {
        // Only a view without a parent is added, because Android's addView throws for a view that
        // already has one. The layout params are then widened to MATCH_PARENT so the consent view
        // fills mainViewGroup.
        if (view.parent == null) {
            view.layoutParams = ViewGroup.LayoutParams(0, 0)
            view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            view.bringToFront()
            view.requestLayout()

            if(mainViewGroup != null) {
                mainViewGroup.addView(view)
            }
        }
    }

    fun removeView(view: View) {
        // Only an attached view is removed.
        if(view.parent != null) {

            if (mainViewGroup != null) {
                mainViewGroup.removeView(view)
            }
        }
    }

    fun buildGDPRConsentLib(activity : Activity) : GDPRConsentLib? {
        callingActivity = activity

        //Falls c1TrackingId leer oder null seine neu von C1 holen
        var c1Preference = C1Preferences.instance()
        var c1TrackingId = c1Preference.c1TrackingId
        // An empty stored id is replaced by the connector's id and cached in the preferences, so
        // later builds reuse it as the consent auth id.
        if(c1TrackingId.equals("") || c1TrackingId == null) {
            c1TrackingId = CustomC1Connector.getInstance().trackingId
            c1Preference.c1TrackingId = c1TrackingId
        }

        // Consent messages are requested in German with a 3000 ms timeout, and the targeting value
        // is sent under the key "app".
        var gdprConsentLib = GDPRConsentLib.newBuilder(accountId,
            propertyName,
            propertyId,
            pmId,
            context)
            .setMessageTimeOut(3000)
            .setTargetingParam("app", targetingValue)
            .setMessageLanguage(MessageLanguage.GERMAN)
            .setAuthId(c1TrackingId)
            .setOnConsentUIReady(ShowViewCallback)
            .setOnAction(ActionLogCallback)
            .setOnConsentUIFinished(RemoveViewCallback)
            .setOnConsentReady(ConsentReadyCallback)
            .setOnError(ConsentErrorCallback)
            .build()

        return gdprConsentLib
    }

    /**
     * Must run before buildGDPRConsentLib, since it stores the application as the context the
     * builder and the ready callback use.
     */
    fun setupMhnSourcePoint(application: Application) {
        context = application

        val appResources = CoreComponentWrapper.getCoreComponent(application).appResources();
        MhnSourcePointUtilities.appResources = appResources

        // When no resources are available, the ids keep their defaults of zero or null.
        if(appResources != null) {
            accountId = appResources!!.getInteger(R.integer.sourcepoint_account_id)
            propertyId = appResources!!.getInteger(R.integer.sourcepoint_property_id)
            propertyName = appResources!!.getString(R.string.sourcepoint_property_name)
            pmId = appResources!!.getString(R.string.sourcepoint_pm_id)
            targetingValue = appResources!!.getString(R.string.sourcepoint_targeting_value)
        }
    }
}
