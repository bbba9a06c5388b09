/*
 * A navigation drawer item that opens the consent dialog when tapped and saves the result.
 * handleNavDrawerClick builds the dialog by reflection and shows it. It then subscribes to the
 * shared consent view model's event stream. When a FinishedFlow event arrives, it writes the
 * tracking choice, the joined dialog texts, the configured consent groups and links, a seen flag
 * and the display date to preferences, then starts the main activity again. The fromNavdrawer flag
 * is set when the dialog is shown and cleared when the flow finishes.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.ui.tracking.consent.Consent3SharedViewModel
import com.velrotor.reader.ui.tracking.consent.GDPR3ConsentDialog
import com.velrotor.reader.utilities.ActivityUtility
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class NavDrawerItemConsentDialog(context: Context, attrs: AttributeSet) : NavDrawerItemLayout(context, attrs) {
    /**
     * Holds the current event subscription so a repeated tap can dispose it before subscribing
     * again.
     */
    private var subscription: Disposable? = null

    override fun handleNavDrawerClick(activity: BaseActivity?) {
        // With a null activity nothing happens: no dialog is shown and no subscription is made.
        if (activity != null) {
            val fm = activity.supportFragmentManager
            // Searching by tag keeps a second dialog from stacking on one that is already
            // attached. The subscription below is still renewed in that case.
            if (fm.findFragmentByTag("GDPR3ConsentDialog") == null) {
                try {
                    // The dialog class name comes from a string resource. Its newInstance method
                    // is invoked with a null receiver, so it must be static. A missing class or
                    // method, or a failed cast, lands in the catch and leaves fromNavdrawer
                    // unchanged.
                    val cls = activity.classLoader.loadClass(activity.appResources.getString(R.string.consent_dialog_class))
                    val method = cls.getMethod("newInstance")
                    val dialog = method.invoke(null)
                    (dialog as GDPR3ConsentDialog).show(fm, "GDPR3ConsentDialog")
                    ConsentPreferences.instance().fromNavdrawer = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The subscription is tied to the activity lifecycle, and each event is handled 100 ms
            // after it is emitted. A later tap replaces the earlier subscription.
            subscription?.dispose()
            // The when has no else branch, so any event other than FinishedFlow is ignored.
            subscription = activity.getViewModel(Consent3SharedViewModel::class.java)
                    .eventStream
                    .compose(activity.bindToLifecycle())
                    .delay(100, TimeUnit.MILLISECONDS)
                    .subscribe{ event ->
                        when (event) {
                            is Consent3SharedViewModel.ViewModelEvents.FinishedFlow -> {
                                // The answer sets tracking: a refusal switches it off again.
                                activity.appPrefs.trackingEnabled = event.allowTracking

                                // Store the text shown in the consent dialog
                                ConsentPreferences.instance().consentDialogText = Application.getVR().getString(R.string.consent_main_text) +
                                        Application.getVR().getString(R.string.consent_headline) +
                                        Application.getVR().getString(R.string.consent_necessary) +
                                        Application.getVR().getString(R.string.consent_selected) +
                                        Application.getVR().getString(R.string.consent_all) +
                                        Application.getVR().getString(R.string.consent_group_necessary_name) +
                                        Application.getVR().getString(R.string.consent_group_necessary_description) +
                                        Application.getVR().getString(R.string.consent_group_tracking_name) +
                                        Application.getVR().getString(R.string.consent_group_tracking_description) +
                                        Application.getVR().getString(R.string.consent_group_targeting_name) +
                                        Application.getVR().getString(R.string.consent_group_targeting_description)

                                // optJSONArray returns null when the key is missing or is not an
                                // array. The stored value is then set to null so data from an
                                // earlier consent is not kept.
                                val groups = AppConfig.config.settings.optJSONArray("consent_groups")
                                if (groups != null) {
                                    ConsentPreferences.instance().consentGroupData = groups.toString()
                                } else {
                                    ConsentPreferences.instance().consentGroupData = null
                                }

                                // Links are handled the same way as the groups above: serialized
                                // JSON text, or null when absent.
                                val links = AppConfig.config.settings.optJSONArray("consent_links")
                                if (links != null) {
                                    ConsentPreferences.instance().consentLinkData = links.toString()
                                } else {
                                    ConsentPreferences.instance().consentLinkData = null
                                }

                                activity.appPrefs.haveSeenGDPRDialog = true
                                val date = Calendar.getInstance().time
                                val dateformat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                                // The date is formatted as day/month/four-digit year in the
                                // default locale, with no time part.
                                ConsentPreferences.instance().consentDateShown = dateformat.format(date)
                                ConsentPreferences.instance().fromNavdrawer = false
                                // The main activity is started before this one is finished, so a
                                // fresh main activity replaces the current screen.
                                ActivityUtility.startMainActivity(activity)
                                activity.finish()
                            }
                        }
                    }
        }
    }
}
