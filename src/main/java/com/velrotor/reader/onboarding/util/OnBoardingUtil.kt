package com.velrotor.reader.onboarding.util

import android.app.Activity
import android.content.Intent
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.ui.WebActivity

/**
 * The onboarding page: the web page named by the onboarding_url setting, opened in the web screen
 * named by the onboarding_activity_class setting.
 */
class OnBoardingUtil(private val activity: Activity, private val appResources: AppResources) {
    /**
     * Read from the resources on every access, not cached.
     */
    private val url: String
        get() = appResources.getString(R.string.onboarding_url)

    /**
     * @return true when the app has an onboarding page
     */
    fun isRequiredForDisplay(): Boolean = url.isNotEmpty()

    fun showOnBoardingScreen() {
        // The target screen is a class name from resources, so each app can pick its web screen.
        // setClassName resolves it in this app's own package.
        val intent = Intent().setClassName(activity, appResources.getString(R.string.onboarding_activity_class))
        activity.startActivity(intent.putExtra(WebActivity.LINK, url))
    }
}
