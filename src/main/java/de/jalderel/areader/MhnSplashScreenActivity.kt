/*
 * Splash activity that adds a forced-update notice, consent-driven navigation, one-time onboarding
 * and a rate-this-app prompt to the base splash steps. onResume asks the SourcePointHandler to
 * load its message, and the handler reports back through onSpConsentReady or onSpError. Once
 * consent is ready, the activity does one of three things: it launches onboarding and finishes,
 * queues the rating dialog, or opens the main activity. Rating state lives in the "app_rater"
 * preferences and the onboarding flag in "onboarding_screen", so the two are tracked separately.
 */
package de.jalderel.areader

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velrotor.reader.Application
import com.velrotor.reader.SplashScreenActivity
import com.velrotor.reader.base.preferences.AppPrefs
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.DebugPrefsUtil
import com.velrotor.reader.onboarding.util.OnBoardingUtil

import de.jalderel.areader.sourcepoint.SourcePointHandler

class MhnSplashScreenActivity : SplashScreenActivity(), SourcePointHandler.SpCallbackHandler {

    private var mUserClickedOnDynamicSplash: Boolean = false

    private var mSplashImage: ImageView? = null
    private var mSplashStatusLayout: LinearLayout? = null
    private var mSplashStatusText: TextView? = null
    private var sharedPreferences: SharedPreferences? = null
    private val spHandler: SourcePointHandler
    private val handler: Handler

    // True if the activity has been stopped.
    private var mStopped: Boolean = false

    /**
     * Handler() binds to the looper of the constructing thread, so dialogs posted by
     * showRateDialogSP run there. The SourcePointHandler gets this activity as its callback
     * target.
     */
    init {
        spHandler = SourcePointHandler(this)
        handler = Handler()
    }

    override fun onStart() {
        super.onStart()
        mStopped = false
    }

    override fun onStop() {
        super.onStop()
        mStopped = true
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume. Its outcome arrives through onSpConsentReady or onSpError,
        // which is the only place the splash moves on.
        spHandler.loadSpMessage()
    }

    override fun onDestroy() {
        super.onDestroy()
        spHandler.disposeSpMessage()
    }

    override fun loadAndShowSplash() {
        // The splash view gets its tap listener before the base splash logic runs. doneWithSplash
        // replaces that listener when an update is forced.
        mSplashImage = findViewById<View>(R.id.splash) as ImageView?

        mSplashImage?.setOnClickListener { mUserClickedOnDynamicSplash = true }

        super.loadAndShowSplash()
    }

    /**
     * Detect if the app should be forcefully updated.
     *
     * @return True if app should be forced to update.
     */
    private fun shouldForceUpdate(): Boolean {
        // Both conditions must hold: the force_update flag is set, and the device SDK is at least
        // the new app's minimum. Example: a minimum of 26 on an SDK 24 device gives false.
        return Application.getVR().getBoolean(R.bool.force_update) && (Build.VERSION.SDK_INT
                >= Application.getVR()
            .getInteger(R.integer.force_update_min_sdk_of_new_app))
    }

    /**
     * Display the options to update.
     */
    override fun doneWithSplash() {
        sharedPreferences = getSharedPreferences("onboarding_screen", Context.MODE_PRIVATE)
        TrackingUtilities.trackScreenOpening("Splash")
        // When an update is forced, tapping the splash opens the store and the status text and
        // store button become visible. No navigation follows here, so the user stays on the
        // splash.
        if (shouldForceUpdate()) {
            mSplashImage!!.setOnClickListener { openAppInGooglePlay(null) }
            mSplashStatusLayout = findViewById(R.id.splash_status_layout)
            mSplashStatusText = findViewById(R.id.splash_status_text)
            mSplashStatusText?.text = getAppResources().getText(R.string.please_update_app)
            mSplashStatusLayout?.setVisibility(View.VISIBLE)

            findViewById<View>(R.id.splash_open_play_store_button)?.setVisibility(View.VISIBLE)
        }
    }

    override fun onSpConsentReady() {
        sharedPreferences = getSharedPreferences("onboarding_screen", Context.MODE_PRIVATE)
        // Nothing happens in this callback until the notification permission prompt has been
        // shown.
        if (AppPrefs.instance().android13runtimeNotificationPermissionShown) {
            val onBoardingShown = sharedPreferences!!.getBoolean("onboarding_screen_shown", false)
            val util = OnBoardingUtil(this, getAppResources())
            // Onboarding is shown at most once because the flag is written before finish. The main
            // activity is not opened on this path.
            if (util.isRequiredForDisplay() && !onBoardingShown) {
                util.showOnBoardingScreen()
                sharedPreferences!!.edit().putBoolean("onboarding_screen_shown", true).apply()
                finish()
            } else if (!rateThisAppSP()) {
                endSplashActivity()
            }
        }
    }

    override fun onSpError() {
    }

    /**
     * This opens the main activity and then finishes the splash, so the splash is removed from the
     * back stack.
     */
    private fun endSplashActivity() {
        super.openMainActivity()
        finish()
    }

    /**
     * Rate This App: Source Point route
     * Reminds user to rate this app with options: ok, later and no thanks. Only be displayed to user if config.xml option [R.bool.sourcepoint_rate_this_app_enabled] is enabled
     */
    fun rateThisAppSP(): Boolean {
        if (!getAppResources().getBoolean(R.bool.sourcepoint_rate_this_app_enabled)) {
            return false
        }

        // Preference to store the rating behavior
        val prefs = getSharedPreferences("app_rater", Context.MODE_PRIVATE)

        // If the user should not be shown this dialog
        if (prefs.getBoolean("do_not_show_again", false)) {
            return false
        }

        // Counters in prefs
        val editor = prefs.edit()
        // The counter grows only on calls that get past both early returns. When rating is
        // disabled or the user has opted out, it is never touched.
        val launch_count = prefs.getLong("launch_count", 0) + 1
        editor.putLong("launch_count", launch_count)
        // Date firstLaunch in prefs
        var date_firstLaunch = prefs.getLong("date_first_launch", 0)
        // Init date firstLaunch in prefs
        if (date_firstLaunch == 0L) {
            date_firstLaunch = System.currentTimeMillis()
            editor.putLong("date_first_launch", date_firstLaunch)
        }
        // apply the counters and date first launch
        editor.apply()

        // assign rate configuration depending on either debug prefs or app resources
        val mRateDaysUntil: Int = when {
            // A debug value other than "DEFAULT" is parsed as an integer and replaces the resource
            // value. toInt throws on non-numeric text.
            DebugPrefsUtil.getRateDaysUntil() == "DEFAULT" -> {
                getAppResources().getInteger(R.integer.rate_this_app_days_until)
            }
            else -> {
                DebugPrefsUtil.getRateDaysUntil().toInt()
            }
        }

        val mRateLaunchesUntil: Int = when {
            DebugPrefsUtil.getRateLaunchesUntil() == "DEFAULT" -> {
                getAppResources().getInteger(R.integer.rate_this_app_launches_until)
            }
            else -> {
                DebugPrefsUtil.getRateLaunchesUntil().toInt()
            }
        }

        // count of milliseconds (kind of timestamp) until user should be reminded after first app start
        val date_until = mRateDaysUntil * 24L * 60 * 60 * 1000
        // user has installed the app over x days ago
        val date_reached = System.currentTimeMillis() >= date_firstLaunch + date_until
        // user has started the app at least x times
        val launches_reached: Boolean = launch_count >= mRateLaunchesUntil

        // Wait at least days until first prompt
        if (launches_reached && date_reached) {
            // Example: with 3 days and 5 launches, date_until is 3 × 86,400,000 = 259,200,000 ms.
            // The dialog then appears on the fifth counted launch if at least three days have
            // passed since the first; otherwise it waits for whichever condition is still missing.
            showRateDialogSP(editor)
            return true
        }
        return false
    }

    private fun showRateDialogSP(editor: SharedPreferences.Editor?) {
        // Posting defers building and showing the dialog until the current callback has returned.
        handler.post {
            val builder = MaterialAlertDialogBuilder(this@MhnSplashScreenActivity, R.style.AlertDialogTheme)

            val dialog = builder.create()
            val app_name = getAppResources().getString(R.string.app_name)
            dialog.setTitle(getAppResources().getString(R.string.rate, app_name))
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage(getAppResources().getString(R.string.rate_text_details, app_name))
            // The title template is filled with an empty name and trimmed, which gives the button
            // label without the app name.
            val buttonText = getAppResources().getString(R.string.rate, "").trim { it <= ' ' }
            dialog.setButton(
                DialogInterface.BUTTON_POSITIVE, buttonText
            ) { dialog, _ ->
                dialog.dismiss()
                // Rating opts out for good, leaves the splash and opens the store.
                disableDialog(editor)
                endSplashActivity()
                openAppInGooglePlay(null)
            }
            dialog.setButton(
                DialogInterface.BUTTON_NEUTRAL,
                getAppResources().getString(R.string.remind_me_later)
            ) { dialog, _ ->
                dialog.dismiss()
                // The counters are kept, so once both thresholds are met the dialog comes back on
                // every later launch.
                endSplashActivity()
            }
            dialog.setButton(
                DialogInterface.BUTTON_NEGATIVE,
                getAppResources().getString(R.string.no_thanks)
            ) { dialog, _ ->
                disableDialog(editor)
                dialog.dismiss()
                endSplashActivity()
            }
            // Cancelling (for example with Back) acts like remind-me-later: navigation continues
            // and nothing is disabled. A touch outside does not cancel, because
            // canceledOnTouchOutside is false.
            dialog.setOnCancelListener { dialog ->
                dialog.dismiss()
                endSplashActivity()
            }
            dialog.show()
        }
    }

    /**
     * This reuses the editor from rateThisAppSP, and commit writes synchronously. Setting
     * do_not_show_again makes rateThisAppSP return early from then on. A null editor writes
     * nothing.
     */
    private fun disableDialog(editor: SharedPreferences.Editor?) {
        if (editor != null) {
            editor.putBoolean("do_not_show_again", true)
            editor.remove("date_first_launch")
            editor.remove("launch_count")
            editor.commit()
        }
    }
}
