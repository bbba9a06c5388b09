package com.velrotor.oauth

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.internal.ContextUtils
import com.velrotor.reader.Application
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.User

import de.jalderel.areader.R

import dk.velrotor.news_modules.LogoutWatcher

import java.net.URI
import java.net.URISyntaxException

class OmainWebFragment : Fragment() {

    private lateinit var mWebView: WebView
    private var mUrl: String? = null

    companion object{
        const val OAUTH = "oauth"
        const val VL_INTERNAL = "vlinternal"
        const val INTERNAL_PARAMETER_CLIENT_TOKEN = "client_token"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment object survives configuration changes, though onViewCreated still rebuilds
        // the URL and the WebView setup each time.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.cs_web_detail_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val userId = UserPreferences.instance().deviceId

        // The resource string is filled with the customer prefix first and the device id second.
        mUrl = String.format(
            ContextHolder.instance.appResources
                .getString(R.string.aid_url_authenticate_oauth),
            ContextHolder.instance.appResources.getString(dk.velrotor.demo.R.string.customer_prefix),
            userId
        )

        
        // Screens at most 1920 pixels tall get the whole view shrunk to 75 percent; a 1920-pixel
        // display is scaled, a 2400-pixel one is not.
        if( requireActivity().windowManager.defaultDisplay.height <= 1920){
            view.scaleX = .75f
            view.scaleY = .75f
        }

        mWebView = view.findViewById(R.id.web_view)
        // The client is set before any load, so redirect links and load errors go through the
        // nested class below.
        mWebView.webViewClient = OAuth2WebFragmentClient()
        val webSettings = mWebView.settings
        webSettings.allowFileAccess = true
        webSettings.javaScriptEnabled = true
        webSettings.allowContentAccess = true

        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
        val hasBackendClientToken = sharedPreferences.contains(INTERNAL_PARAMETER_CLIENT_TOKEN)

        // Reads whatever value authenticate last posted; the dialog appears only while failed is
        // true, and its button just closes it.
        val onOauthError = OnOauthError.listenerObject.value
        if(onOauthError?.failed==true){
            val builder = AlertDialog.Builder(context, dk.velrotor.dfp.R.style.Theme_AppCompat_DayNight_Dialog_Alert)
            builder.setTitle(OnOauthError.listenerObject.value?.title)
                .setMessage(OnOauthError.listenerObject.value?.message)
                .setPositiveButton(android.R.string.yes) { _, _ ->
                }
                .show()
        }

        // A stored token means the user counts as signed in, so the login page is not loaded at
        // all.
        if(hasBackendClientToken){
            mWebView.visibility = View.GONE
            val logo = view.findViewById<View>(R.id.logo_app) as ImageView
            logo.visibility = View.VISIBLE

            val logoutButton = view.findViewById<View>(R.id.oauth_logout_button) as MaterialButton
            logoutButton.visibility = View.VISIBLE
            logoutButton.setOnClickListener {
                showSignOutDialog(view.context)
            }


        }else{
            // mUrl was assigned earlier in this method, so the non-null assertion holds here.
            mWebView.loadUrl(mUrl!!)
        }
    }

    /**
     * Shows the username and a sign-out message; only the positive button changes state, while the
     * negative one just closes the dialog.
     */
    private fun showSignOutDialog(context: Context) {
        val dialogBuilder = MaterialAlertDialogBuilder(context, dk.velrotor.dfp.R.style.AlertDialogTheme)
        dialogBuilder
            .setTitle(R.string.sign_out)
            .setMessage(
                User.getUsername() + " \n\n" +
                        ContextHolder.instance.appResources.getString(R.string.sign_out_message)
            )
            .setCancelable(true)
            .setPositiveButton(ContextHolder.instance.appResources.getString(R.string.sign_out)) { d: DialogInterface, _: Int ->
                LogoutWatcher.userLoggedOut.postValue(true)
                // The token and custom data are removed before the activity finishes, so reopening
                // this screen finds no token and loads the login page again.
                clearAuthenticateUserDataCustom()
                UserPreferences.instance().clearCredentials()
                TrackingUtilities.userLoginChanged()
                TrackingUtilities.trackLogout()
                for (tracker in TrackingUtilities.getTrackers()) {
                    tracker.reinitialize()
                }
                d.cancel()
                activity?.finish()
            }
            .setNegativeButton(dk.velrotor.dfp.R.string.cancel) { d: DialogInterface, _: Int ->
                d.cancel()
            }
            .setOnDismissListener {
            }
        val alert = dialogBuilder.create()
        alert.show()
    }

    /**
     * Removes the client token and one entry per name in the authenticate_user_data_custom array,
     * each stored with a user_data_custom_ prefix; a name a gives the key user_data_custom_a.
     */
    private fun clearAuthenticateUserDataCustom() {
        val ctx = Application.getAppContext()
        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())
        val editor = sharedPreferences.edit()
        editor.remove(INTERNAL_PARAMETER_CLIENT_TOKEN)
        val requestedDataArray =
            ctx.resources.getStringArray(dk.velrotor.dfp.R.array.authenticate_user_data_custom)
        for (key in requestedDataArray) {
            editor.remove("user_data_custom_$key")
        }
        // commit writes synchronously, so the removal is done before the dialog handler goes on to
        // finish the activity.
        editor.commit()
    }

    /**
     * Handles links inside the login page; it reaches the outer fragment's world only through
     * shared preferences and the view's activity.
     */
    class OAuth2WebFragmentClient : WebViewClient() {
        /**
         * Returning true stops the WebView from loading the link itself. Every vlinternal link is
         * consumed whatever its host, but only host oauth is parsed. Any other scheme returns
         * false and loads normally, and a malformed URL logs its stack trace and also loads
         * normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView, clickedUrl: String): Boolean {
            val activity: Activity? = ContextUtils.getActivity(view.context)
            val sharedPreferences: SharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(Application.getAppContext())

            try {
                val mUri = URI(clickedUrl)
                if (mUri.scheme == VL_INTERNAL) {
                    val host = mUri.host
                    if (host == OAUTH) {
                        // Split the redirect query into key/value pairs
                        val query = mUri.query ?: ""
                        val kvlist: Array<String> = query.split("&".toRegex()).toTypedArray()
                        val kv: MutableMap<String, String> = HashMap<String, String>()

                        for (s in kvlist) {
                            // Splitting at the first = only keeps = signs inside values, so a=b=c
                            // gives key a and value b=c. A part without = gets an empty value, and
                            // a repeated key keeps its last value.
                            val pair = s.split("=".toRegex(), 2).toTypedArray()
                            kv[pair[0]] = pair.getOrElse(1) { "" }
                        }
                        // Without client_token the link is still consumed, but nothing is stored
                        // and the activity stays open.
                        if (kv.containsKey(INTERNAL_PARAMETER_CLIENT_TOKEN)) {
                            val editor = sharedPreferences.edit()
                            editor.putString(
                                INTERNAL_PARAMETER_CLIENT_TOKEN,
                                kv[INTERNAL_PARAMETER_CLIENT_TOKEN]
                            )
                            // The token is committed synchronously so OmainOAuthProvider, reading
                            // the same preferences, sees it on its next read.
                            editor.commit()

                            TrackingUtilities.userLoginChanged()

                            activity?.finish()
                        }
                    }
                    return true
                }
            } catch (ex: URISyntaxException) {
                ex.printStackTrace()
            }
            return false
        }


        /**
         * On any load error the fallback page is loaded instead; the comparison keeps a failing
         * fallback from reloading itself in an endless loop.
         */
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            val mUrl = ContextHolder.instance.appResources.getString(R.string.aid_url_fallback_oauth)
            if (failingUrl != mUrl) {
                view.loadUrl(mUrl)
            }
        }

    }
}
