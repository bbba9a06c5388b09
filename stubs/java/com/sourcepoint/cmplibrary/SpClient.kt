/* Stand-in for the Sourcepoint consent library (cmplibrary 7.x; the app also holds files of an older version, so no one real build fits): the members the app calls. The consent message is a plain native view with accept and reject for the property's vendors (property.json beside it); the choice is remembered on the device. */
package com.sourcepoint.cmplibrary

import android.view.View
import com.sourcepoint.cmplibrary.core.nativemessage.MessageStructure
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import org.json.JSONObject

interface SpClient {
    fun onAction(view: View, consentAction: ConsentAction): ConsentAction
    fun onConsentReady(consent: SPConsents)
    fun onError(error: Throwable)
    fun onMessageReady(message: JSONObject)
    fun onUIFinished(view: View)
    fun onUIReady(view: View)
    fun onNoIntentActivitiesFound(url: String)
    fun onSpFinished(sPConsents: SPConsents)
    fun onNativeMessageReady(message: MessageStructure, messageController: NativeMessageController)
}

interface NativeMessageController
