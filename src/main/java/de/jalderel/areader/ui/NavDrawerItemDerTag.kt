/*
 * Handles a navigation drawer web link that can require authentication before opening. When
 * validation is required, a click shows a spinner and asks the authentication manager to validate
 * against a configured URL or open the login screen, then opens the link. Before opening,
 * startActivity trims the stored URL back to the configured edition URL and appends one of two
 * suffixes, chosen from the region the user saved for the selected kiosk. mUrl is shared state
 * that is rewritten on every click.
 */
package de.jalderel.areader.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.NetworksUtility
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.layout.NavDrawerItemWebLink
import de.jalderel.areader.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class NavDrawerItemDerTag(context: Context?, attrs: AttributeSet?) : NavDrawerItemWebLink(context, attrs) {

        /**
         * Returns the entry in the selected kiosk's regions array whose id equals the region id
         * saved for that kiosk's id. Returns null when the array is missing or empty, when the
         * saved id is zero or negative, or when no entry matches.
         */
        private fun getSelectedRegion() : JSONObject?  {
            var kiosk = AppConfig.getConfig().navigation.selectedKiosk
            var regions= kiosk.optJSONArray("regions")
            if (regions != null && regions.length() > 0) {
                val kioskId = kiosk.optString("id")
                val savedSelectedRegion: Int = UserConfig.getSelectedRegion(kioskId)
                if (savedSelectedRegion > 0) {
                    val n = regions.length()
                    for (i in 0 until n) {
                        val region = regions.optJSONObject(i)
                        if (null != region && savedSelectedRegion == region.optInt("id")) {
                            return region
                        }
                    }
                }
            }
            return null
        }



        override fun handleNavDrawerClick(activity: BaseActivity) {
            mActivity = activity
            // When validation is off, the link opens at once, with no network check and no
            // spinner.
            if (mValidate){
                if (NetworksUtility.isNetworkAvailable()) {
                    activity.setSpinnerState(true)
                    val application = activity.application
                    val authenticateManager = GenericComponentWrapper.getGenericComponent(application)
                            .authenticateManager()
                    // Work runs in the activity's lifecycle scope. An exception from validation is
                    // logged and swallowed, so the link does not open in that case. The finally
                    // block turns the spinner off on the main thread either way.
                    activity.lifecycleScope.launchWhenCreated {
                        try {
                            mActivity = activity


                            val url = this@NavDrawerItemDerTag.resources
                                    .getString(R.string.url_authenticate_extra)

                            authenticateManager.validateOrOpenLoginScreen(url)
                            startActivity()
                        } catch (e : Exception){
                            L.d("NavDrawerItemDerTag" , "handleNavDrawerClick  Exception $e")
                        } finally {
                            L.d("NavDrawerItemDerTag" , "handleNavDrawerClick finally ")
                            withContext(Dispatchers.Main) {
                                activity.setSpinnerState(false)
                            }
                        }
                    }
                } else {
                    // mActivity was set above, so the toast uses the clicked activity; nothing
                    // opens while offline.
                    Toast.makeText(mActivity, R.string.no_network, Toast.LENGTH_LONG).show()
                }
            } else{
                startActivity()
            }


        }

        override fun startActivity() {
            // Appends the region suffix to the URL after the edition

            val edition = resources.getString(R.string.url_der_tag)
            // Only URLs that contain the edition URL are rewritten; any other link opens
            // unchanged.
            if (mUrl.contains(edition)) {
                // Cuts the URL back to the configured link's length before a suffix is added, so
                // an earlier suffix is dropped and repeated clicks do not stack suffixes.
                if (mUrl.length>edition.length) {
                    mUrl = mUrl.substring(0, edition.length)
                }
                val region = getSelectedRegion()
                var s = ""
                if (region != null) {
                    // optString returns the JSON text of the titles value. The replacements below
                    // strip quotes and brackets, so a value like ["x/y"] becomes x/y.
                    s = region.optString("titles")
                }
                if (s != "") {
                    s = s.replace("\"", "")
                    s = s.replace("[", "")
                    s = s.replace("]", "")
                    // The part after the first slash picks the suffix. For x/y, y is compared with
                    // the three listed values: a match appends noz-b, and anything else appends
                    // noz-a.
                    val objects = s.split("/")
                    s = objects[1]
                    if (s == "9483" || s == "9484" || s == "9482") {
                        mUrl += "noz-b"
                    } else {
                        mUrl += "noz-a"
                    }
                }
            }


            // mUrl keeps the appended suffix after this call; the trim above removes it on the
            // next click.
            if (mUseInternalBrowser) {
                MhnWebActivity.openWebActivity(
                    mActivity, mUrl, mFallbackUrl, mScreenTitle, mWebViewHandlesLinks, mForceUseWebView
                )
            } else {
                super.startActivity()
            }
        }

}
