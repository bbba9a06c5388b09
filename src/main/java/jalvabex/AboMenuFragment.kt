/*
 * A Fragment that shows a single-column list of text menu items and acts on taps by opening web
 * pages, activities, a sign-out dialog or a support email. The set of items depends on whether the
 * user counts as logged in and on the build flavor. onResume rebuilds the list on every return,
 * and a LogoutWatcher observer swaps in the logged-out list when a logout is posted. Taps come
 * back through the adapter callback aboItemClicked, which dispatches on the label text, so list
 * labels and when branches must match character for character. The lateinit fields are assigned in
 * onViewCreated, which must run before onResume or any click.
 */
package jalvabex

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velrotor.reader.Application
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticateManager
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.base.utils.DecodeJWT
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.User
import com.velrotor.reader.receivers.CloudMessagingUtilities
import com.velrotor.reader.ui.LoginBuyActivity
import dagger.hilt.android.AndroidEntryPoint
import de.jalderel.areader.R
import de.jalderel.areader.piano.PianoPref
import de.jalderel.areader.webview.CSWebviewModule
import dk.velrotor.news_modules.LogoutWatcher
import dk.velrotor.news_modules.SourcePointSettingsActivity
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class AboMenuFragment (): Hilt_AboMenuFragment(), AboMenuAdaptor.AboMenuInterface {

    lateinit var aboAdapter: AboMenuAdaptor
    private lateinit var aboMenuRV: RecyclerView
    /**
     * Injected by Hilt and used only by the sign-out dialog's positive button.
     */
    @Inject
    lateinit var authenticateManager: AuthenticateManager

    lateinit var preferences: SharedPreferences
    private lateinit var userPrefs: UserPreferences
    lateinit var webViewModule: CSWebviewModule

    /**
     * Read once when the fragment object is built; the value "ommain" removes two items, picks the
     * other email body and changes how Abmelden behaves.
     */
    var flavorName = ContextHolder.instance.getAppResources()
        .getString(R.string.flavor_name)

    companion object {
        fun newInstance(): AboMenuFragment {
            return AboMenuFragment()
        }

        const val TRACKING_CONSENT_FRAGMENT_TAG = "tracking_consent_fragment"

		// Keys handed to replaceOptional in enrichInfoUrl, paired with URI-encoded privacy policy
		// resources.
		const val PRIVACY_POLICY_TEXT = "PRIVACY_POLICY_TEXT"
		const val PRIVACY_POLICY_URL = "PRIVACY_POLICY_URL"
		// Only the presence of this key in the default shared preferences is checked, as a second
		// way of counting the user as logged in.
		const val INTERNAL_PARAMETER_CLIENT_TOKEN = "client_token"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.abo_menu_fragment, container, false)
        val toolbar: MaterialToolbar = view.findViewById(R.id.abo_toolbar_menu)
        toolbar.setNavigationIcon(dk.velrotor.dfp.R.drawable.ic_menu_up)
        // A null activity makes the tap do nothing.
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up the recyclerview and all the necessary items
        aboAdapter = AboMenuAdaptor(this)
        webViewModule = CSWebviewModule()

        // The same default preferences store that onResume and aboItemClicked search for the
        // client_token key.
        preferences = PreferenceManager.getDefaultSharedPreferences(Application.appContext)
        userPrefs = UserPreferences.instance()

        aboMenuRV = view.findViewById(R.id.abo_menu_rv)
        // Bound to viewLifecycleOwner, so it stops with the view; only a true value acts, forcing
        // the logged-out list with Anmelden first, and false leaves the current list alone.
        LogoutWatcher.userLoggedOut.observe(viewLifecycleOwner){
            if(it){
                aboMenuRV.adapter = aboAdapter
                val newList = mutableListOf<String>("Anmelden", "Kundenservice", "Vorteilswelt", "Infowelt", "Kontakt", "Impressum", "Datenschutz", "Play Store Abo")
                // For ommain the six remaining items are Anmelden, Kundenservice, Kontakt,
                // Impressum, Datenschutz and Play Store Abo.
                if(flavorName=="ommain") {
                    newList.remove("Infowelt")
                    newList.remove("Vorteilswelt")
                }
                sendItemsToAdapter(aboAdapter, newList)
            }
        }

    }
    // Rebuilds the menu list depending on the login state.
    override fun onResume() {
        super.onResume()
        // The user counts as logged in if either the user preferences have credentials
        // or the client token is stored in the shared preferences
        var menuListIsLogin = UserPreferences.instance().hasCredentials
        // Stored credentials win; the token key is consulted only when they are absent.
        if (!menuListIsLogin) {
            menuListIsLogin = preferences.contains(INTERNAL_PARAMETER_CLIENT_TOKEN)
        }
        // A span count of 1 makes the grid a plain vertical list; the manager and adapter are
        // reset on every resume.
        aboMenuRV.layoutManager = GridLayoutManager(aboMenuRV.context, 1, GridLayoutManager.VERTICAL, false)
        aboMenuRV.adapter = aboAdapter
        // Worked case: logged in on a non-ommain flavor gives eight items with Abmelden first; the
        // same state on ommain gives six.
        val menuList: MutableList<String> = if (menuListIsLogin){
            mutableListOf("Abmelden", "Kundenservice", "Vorteilswelt", "Infowelt", "Kontakt", "Impressum", "Datenschutz", "Play Store Abo")
        }else{
            mutableListOf("Anmelden", "Kundenservice", "Vorteilswelt", "Infowelt", "Kontakt", "Impressum", "Datenschutz", "Play Store Abo")
        }
        if(flavorName=="ommain") {
            menuList.remove("Infowelt")
            menuList.remove("Vorteilswelt")
        }
        // Pass the generated list to the adapter to be displayed
        sendItemsToAdapter(aboAdapter, menuList)
    }

    /**
     * The adapter gets the whole list first, then a change notice for each index of that list,
     * from 0 to size minus 1.
     */
    private fun sendItemsToAdapter(adaptor: AboMenuAdaptor, list: List<String>){
        adaptor.bindData(list)
        list.forEachIndexed { index, _ ->
            aboAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Runs in lifecycleScope on the IO dispatcher, so token decoding and lookups stay off the main
     * thread and the work is cancelled with the fragment's lifecycle.
     */
    private fun handleSendEmail(){
        // Gather data needed for Email

        lifecycleScope.launch(Dispatchers.IO) {
            val resources = ContextHolder.instance.getAppResources()
            // Capitalises only the first letter of the manufacturer, e.g. "acme" and model "X1"
            // give "Acme X1".
            val deviceName = Build.MANUFACTURER[0].uppercaseChar()+Build.MANUFACTURER.substring(1) + " " + Build.MODEL
            val registrationId = CloudMessagingUtilities.getRegistrationId()
            val appVersion = Application.versionName+" "+Application.versionCode
            val accessToken = userPrefs.getUserDataValue("access_token").toString()
            // Two tokens are decoded: accessData from getPianoAccessToken's choice,
            // visioAccessData from the user preferences token alone; which one feeds the body
            // depends on the flavor.
            val accessData = DecodeJWT.decodeToken(getPianoAccessToken().toString())
            val visioAccessData = DecodeJWT.decodeToken(accessToken)
            val androidVersion = "Android: "+Build.VERSION.RELEASE
            val username = User.getUsername().toString()
            val supportEmailAddress = resources.getString(R.string.support_email_address)
            val supportEmailAddressCc = resources.getString(R.string.support_email_address_cc)
            val supportEmailSubject = resources.getString(R.string.support_email_subject)
            var supportEmailBody = ""
            // The ommain body takes fifteen arguments in its own order, ending with an empty
            // string, and reads from visioAccessData.
            if(flavorName == "ommain"){
                var expDate = "null"
                var issDate = "null"
                var loginDate = "null"
                // Any exception stops the block where it happens, so earlier dates keep their text
                // and later ones stay "null"; a missing exp or iat becomes "null" via toString on
                // null.
                try {
                    expDate = visioAccessData.exp?.let { getDateTime(it) }.toString()
                    issDate = visioAccessData.iat?.let { getDateTime(it) }.toString()
                    // take(10) keeps the first ten digits as epoch seconds, so a millisecond value
                    // such as 1700000000123 is read as 1700000000.
                    loginDate = getDateTime(visioAccessData.login_timestamp.toString().take(10).toLong())
                }
                catch (e: Exception){}
                supportEmailBody = resources.getString(R.string.support_email_body, appVersion, androidVersion, deviceName, visioAccessData.sub.toString(), visioAccessData.email.toString(), visioAccessData.aud.toString(), expDate, visioAccessData.family_name.toString(), visioAccessData.given_name.toString(), issDate, visioAccessData.iss.toString(), visioAccessData.jti.toString(), loginDate, visioAccessData.passwordType.toString(), "")
            }
            else {
                var expDate = "null"
                var issDate = "null"
                var loginDate = "null"
                // Same fallback rules as the ommain branch, applied to the fields of accessData.
                try {
                    expDate = accessData.exp?.let { getDateTime(it) }.toString()
                    issDate = accessData.iat?.let { getDateTime(it) }.toString()
                    loginDate = getDateTime(accessData.login_timestamp.toString().take(10).toLong())
                }
                catch (e: Exception){}
                // Eighteen arguments are passed here, and the order must match the placeholders in
                // support_email_body. The access token itself is left out of the body, which goes
                // through whichever mail app the user picks.
                supportEmailBody = resources.getString(
                    R.string.support_email_body,
                    deviceName,
                    registrationId,
                    "de.jalderel.areader",
                    appVersion,
                    androidVersion,
                    accessData.email.toString(),
                    "",
                    userPrefs.getUserDataValue("uid").toString(),
                    accessData.sub.toString(),
                    accessData.aud.toString(),
                    expDate,
                    accessData.family_name.toString(),
                    accessData.given_name.toString(),
                    issDate,
                    accessData.iss.toString(),
                    accessData.jti.toString(),
                    loginDate,
                    accessData.passwordType.toString()
                )
            }
            // Recipient and CC are passed as one-element arrays because those extras expect string
            // arrays.
            val intentToEmail = Intent(Intent.ACTION_SEND)
            intentToEmail.setType("plain/text")
            intentToEmail.putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmailAddress))
            intentToEmail.putExtra(Intent.EXTRA_CC, arrayOf(supportEmailAddressCc))
            intentToEmail.putExtra(Intent.EXTRA_SUBJECT, supportEmailSubject)
            intentToEmail.putExtra(Intent.EXTRA_TEXT, supportEmailBody)
            // This is still running on the IO dispatcher. If the fragment has been detached before
            // the coroutine gets here, the user has left and no chooser is opened.
            activity?.startActivity(
                Intent.createChooser(
                    intentToEmail,
                    resources.getString(R.string.crosswords_title)
                )
            )
        }
    }
    /**
     * Prefers PianoPref's token; if that is null or empty, the user preferences access_token is
     * used only when it is not blank, otherwise the result stays null or empty.
     */
    private fun getPianoAccessToken(): String? {
        var accessToken = PianoPref.instance().accessToken
        if (accessToken.isNullOrEmpty()){
            if(!userPrefs.getUserDataValue("access_token").isNullOrBlank())
                accessToken = userPrefs.getUserDataValue("access_token")
        }
        return accessToken

    }

    /**
     * Login state is recomputed here rather than taken from the list, so a branch sees the state
     * at tap time.
     */
    override fun aboItemClicked(clickedItemType: String) {

        val context = ContextHolder.instance.getContext()
        val resources = ContextHolder.instance.getAppResources()

        // Check if user is logged in so we can adapt buttons
        var menuListIsLogin = UserPreferences.instance().hasCredentials
        if (!menuListIsLogin) { menuListIsLogin = preferences.contains(INTERNAL_PARAMETER_CLIENT_TOKEN) }

        // Labels with no branch fall through and nothing happens.
        when(clickedItemType){
            "Vorteilswelt" -> {
                val websiteToLoad = resources.getString(R.string.vorteilswelt_url)
                webViewModule.openInternallyAboMenu(websiteToLoad, context)
            }
            "Datenschutz" -> {
                val newActivity = Intent(requireActivity(), SourcePointSettingsActivity::class.java)
                requireActivity().startActivity(newActivity)
            }
            "Anmelden" -> {
                // If the user became logged in after the list was built, the Anmelden row opens
                // the sign-out dialog instead of the login screen.
                if (menuListIsLogin) {
                    showSignOutDialog(requireContext())
                } else {
                    val newActivity = Intent(requireActivity(), LoginBuyActivity::class.java)
                    requireActivity().startActivity(newActivity)
                }
            }
            "Play Store Abo" -> {
                // The subscription center resource is passed through URLHelper.enrichUrl before
                // parsing.
                val urlSubscriptionCenter = URLHelper.enrichUrl(
                    Application.vr.getString(dk.velrotor.dfp.R.string.google_subscription_center_url)
                )
                val playIntent = Intent(Intent.ACTION_VIEW)
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // activity.
                playIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                playIntent.data = Uri.parse(urlSubscriptionCenter)
                // Restricting to the Play Store package means the link is not offered to browsers.
                playIntent.setPackage("com.android.vending")
                context.startActivity(playIntent)
            }
            "Infowelt" -> {
                // The empty start value is always replaced by the if expression below.
                var websiteToLoad = ""
                val preURL = resources.getString(R.string.infowelt_url)
                // Only enrich the URL if it contains one of the placeholders [PLATFORM] /
                // [PRIVACY_POLICY_TEXT] / [APP_ID] that have to be replaced
                websiteToLoad = if(preURL.contains("[PLATFORM]") || preURL.contains("[PRIVACY_POLICY_TEXT]") || preURL.contains("[APP_ID]")){
                    enrichInfoUrl(R.string.infowelt_url)
                }else{
                    preURL
                }
                webViewModule.openInternallyAboMenu(websiteToLoad, context)
            }
            "Kontakt" -> {
                handleSendEmail()
            }
            "Abmelden" -> {
                // On ommain, Abmelden always opens LoginBuyActivity, even for a logged-in user.
                if (menuListIsLogin && flavorName != "ommain") {
                    showSignOutDialog(requireContext())
                } else {
                    val newActivity = Intent(requireActivity(), LoginBuyActivity::class.java)
                    requireActivity().startActivity(newActivity)
                }
            }
            "Kundenservice" -> {
                val websiteToLoad = resources.getString(R.string.kundenservice_url)
                webViewModule.openInternallyAboMenu(websiteToLoad, context)
            }
            "Impressum" -> {
                // Impressum always goes through enrichInfoUrl, with no placeholder check.
                val websiteToLoad = enrichInfoUrl(dk.velrotor.dfp.R.string.url_info_view)
                webViewModule.openInternallyAboMenu(websiteToLoad, context)
            }
        }
    }
    /**
     * Loads the string resource through Replace, applies URLHelper.enrichUrl, fills the two
     * optional privacy keys with Uri.encode-escaped text, so a space becomes %20, then formats the
     * result to a String.
     */
    private fun enrichInfoUrl(@StringRes url: Int): String {

        val resources = ContextHolder.instance.getAppResources()

        return Replace.`in`(url)
            .let(URLHelper::enrichUrl)
            .replaceOptional(PRIVACY_POLICY_TEXT, Uri.encode(resources.getString(R.string.privacy_policy_title)))
            .replaceOptional(PRIVACY_POLICY_URL, Uri.encode(resources.getString(dk.velrotor.dfp.R.string.privacy_policy_url)))
            .format()
            .toString()
    }
    /**
     * Takes epoch seconds; the result's shape depends on the platform branch.
     */
    private fun getDateTime(epochSeconds: Long): String {
        // On API 26 and above, java.time converts in the device zone and ISO output has its T
        // swapped for a space; LocalDateTime.toString drops seconds when they are zero, and any
        // failure returns the exception text instead of a date.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return try {
                val date  = Instant.ofEpochSecond(epochSeconds).atZone(ZoneId.systemDefault()).toLocalDateTime().toString()
                date.replace("T", " ")
            }catch (e: Exception){
                e.toString()
            }
        }
        // Older devices use SimpleDateFormat in the default zone, multiplying by 1000 for
        // milliseconds; the single d leaves the day unpadded.
        val sdf = SimpleDateFormat("yyyy-MM-d HH:mm:ss", Locale.GERMANY)
        return sdf.format(Date(epochSeconds * 1000L))
    }

    /**
     * The message is the username, a blank line, then the sign_out_message text; cancelling or
     * tapping outside does nothing else.
     */
    private fun showSignOutDialog(context: Context){
        val dialog = MaterialAlertDialogBuilder(context, dk.velrotor.dfp.R.style.AlertDialogTheme)
            .setTitle(R.string.sign_out)
            .setMessage(User.getUsername()
                .let{ "$it \n\n" + ContextHolder.instance.getAppResources()
                    .getString(R.string.sign_out_message)
                })
            .setCancelable(true)
            .setPositiveButton(
                ContextHolder.instance.getAppResources()
                    .getString(R.string.sign_out)
            ) { dialog, _ ->
                LogoutWatcher.userLoggedOut.postValue(true)
                // The logout flag is posted first, so the observer in onViewCreated swaps to the
                // logged-out list; postValue delivers it later on the main thread.
                authenticateManager.logout(requireActivity())
                dialog.cancel()
            }
            .setNegativeButton(
                dk.velrotor.dfp.R.string.cancel
            ) { dialog, _ ->
                dialog.cancel()
            }
            .setOnDismissListener {
            }

        // Built and shown on each call, so every tap on a sign-out item opens a new dialog.
        dialog
            .create()
            .show()
    }
}
