/* Stand-in for the Sourcepoint consent library (cmplibrary 7.x; the app also holds files of an older version, so no one real build fits): the members the app calls. The consent message is a plain native view with accept and reject for the property's vendors (property.json beside it); the choice is remembered on the device. */
package com.sourcepoint.cmplibrary

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ActionType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.GDPRPurposeGrants
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.SpConfig
import org.json.JSONObject

class SpConsentLib(private val activity: Activity, private var client: SpClient?, private val config: SpConfig) {
    private val stored = activity.getSharedPreferences("sourcepoint_standin", Context.MODE_PRIVATE)
    private val key = "consent_${config.accountId}_${config.propertyId}"
    private var shown: View? = null

    /** The consent message, unless the user already chose; then the stored consent is ready. */
    fun loadMessage(authId: String) {
        // The authId is ignored here, while Sourcepoint uses it to tie the consent to that user.
        val vendors = vendors() ?: return
        if (stored.contains(key)) {
            ready(vendors, stored.getBoolean(key, false))
        } else {
            showMessage(vendors, "Ihre Privatsphäre")
        }
    }

    /** The privacy manager: the same choice, offered again. */
    fun loadPrivacyManager(pmId: String, campaignType: CampaignType) {
        // The pmId and campaignType are ignored here, while Sourcepoint loads the privacy manager
        // with that id.
        showMessage(vendors() ?: return, "Datenschutz-Einstellungen")
    }

    fun showView(view: View) {
        activity.addContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun removeView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    fun dispose() {
        shown?.let { removeView(it) }
        client = null
    }

    /** @return the property's vendors, or null after telling the client it is offline or the property is unknown */
    private fun vendors(): List<String>? {
        val network = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        if (network?.isConnected != true) {
            client?.onError(IllegalStateException("no internet connection"))
            return null
        }
        val property = JSONObject(javaClass.getResourceAsStream("property.json")!!.use { String(it.readBytes()) })
        if (property.getInt("accountId") != config.accountId || property.getInt("propertyId") != config.propertyId) {
            client?.onError(IllegalStateException("unknown property ${config.propertyName}"))
            return null
        }
        val vendors = property.getJSONObject("vendors")
        return vendors.keys().asSequence().toList()
    }

    private fun showMessage(vendors: List<String>, title: String) {
        // A message still open (the activity was only paused) gives way to the new one.
        shown?.let { removeView(it) }
        val message = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
            addView(TextView(activity).apply { text = title })
        }
        for ((label, accepted) in listOf("Akzeptieren" to true, "Ablehnen" to false)) {
            message.addView(Button(activity).apply {
                text = label
                setOnClickListener {
                    // The action onAction returns is ignored here, while Sourcepoint goes on with
                    // the returned action.
                    client?.onAction(message, ConsentAction(if (accepted) ActionType.ACCEPT_ALL else ActionType.REJECT_ALL))
                    stored.edit().putBoolean(key, accepted).apply()
                    shown = null
                    client?.onUIFinished(message)
                    ready(vendors, accepted)
                }
            })
        }
        shown = message
        client?.onUIReady(message)
    }

    private fun ready(vendors: List<String>, accepted: Boolean) {
        val consents = SPConsents(SPGDPRConsent(GDPRConsent(vendors.associateWith { GDPRPurposeGrants(accepted) })))
        client?.onConsentReady(consents)
        client?.onSpFinished(consents)
    }
}
