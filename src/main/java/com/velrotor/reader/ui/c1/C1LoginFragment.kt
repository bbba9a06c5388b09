/*
 * Login screen built on the standard login fragment that reacts to the different kinds of login
 * failure. onFailedLogin writes the failure message into the description text and then branches on
 * the exception type. A device-limit failure with the matching status calls getUserSessions, which
 * sends an asynchronous HTTP GET built from resource strings and the user id. parseData then turns
 * the JSON reply into ExtraDevice objects and starts DeviceLimitActivity with them as extras.
 * Other failures show an alert dialog, and confirming an authentication failure closes the hosting
 * activity.
 */
package com.velrotor.reader.ui.c1

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prirovan.connector.sdk.remoting.WebServiceException
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.login.StandardLoginFragment
import com.velrotor.reader.ui.exception.DeviceLimitException
import com.velrotor.reader.utilities.ActivityUtility

import de.jalderel.areader.R
import de.jalderel.areader.data.ExtraDevice
import de.jalderel.areader.ui.devicelimit.DeviceLimitActivity

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class C1LoginFragment  : StandardLoginFragment() {
    /**
     * Null until onCreateView reads it from the intent or saved state under
     * "loginbuy.provisional_key", or until setProvisional is called.
     */
    private var provisionalItem: ProvisionalItem? = null



    fun getProvisional(): ProvisionalItem? {
        return provisionalItem
    }

    fun setProvisional(provisional: ProvisionalItem?) {
        provisionalItem = provisional
    }

    /**
     * Builds a one-button dialog whose button only dismisses it, reusing the single
     * ShowAlertDialogListener instance; it is built on the fragment's current context.
     */
    private fun showAlertDialog(message: String, title: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(android.R.string.yes, ShowAlertDialogListener.instance)
        builder.show()
    }


    /*
     * Loads the device session list of a C1 user and shows it in the device limit screen.
     */

    val EXCEPTION_STATUS_DEVICELIMIT = 404
    /**
     * Builds the URL from the device_limit_base_url resource with userid and serviceid query
     * parameters (e.g. base?userid=u1&serviceid=s1) and enqueues it. The callbacks therefore run
     * on an OkHttp background thread, and this method returns before any result arrives.
     */
    fun getUserSessions(activity: Activity, userid: String) {
        val vl_resources =   ContextHolder.getInstance().getVlResources()
        val serviceid = vl_resources.getString(R.string.celera_one_service_id)

        L.d("C1", "getUserSessions start ")

        val client = OkHttpClient()

        val url: HttpUrl =
            vl_resources.getString(R.string.device_limit_base_url).toString().toHttpUrlOrNull()!!
        val builder = url.newBuilder()
        // addQueryParameter percent-encodes the value, so ids with reserved characters stay one
        // parameter.
        builder.addQueryParameter("userid", userid)
        builder.addQueryParameter("serviceid", serviceid)
        val url_request = builder.build().toString()
        L.d("C1", "getUserSessions url $url_request")
        val request = Request.Builder().url(url_request).build()
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            // Receives both network errors and JSON errors that onResponse routes here; the dialog
            // is posted with runOnUiThread because this callback runs off the main thread.
            override fun onFailure(call: Call, e: IOException) {
                L.d("C1", "getUserSessions " + e.message)
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        AlertDialog.Builder(activity)
                            .setTitle(R.string.error)
                            .setMessage(e.message)
                            .setPositiveButton(R.string.ok, null)
                            .show()
                    }
                })
            }
            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // The body is read as text whatever the HTTP status code is, so error replies are
                // also handed to the JSON parser.
                val json_data = response.body?.string()
                try {
                    // parseData runs on this background thread, including its startActivity call;
                    // only a JSONException is turned into the failure dialog.
                    parseData(activity,json_data)
                } catch (e: JSONException) {
                    onFailure(call, IOException(e.message, e))
                }
             }

        })
    }

    /**
     * Called by the base class to inject this fragment's dependencies through the application's
     * generic component; requireActivity throws if the fragment is not attached.
     */
    override fun injectDaggerComponent() {
        val activity = requireActivity()
        val app = activity.application
        GenericComponentWrapper.getGenericComponent(app).inject(this)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class inflates the standard login layout; this override only adds the reading
        // of extras.
        val stdLoginView = super.onCreateView(inflater, container, savedInstanceState)

        val activity = requireActivity()
        val errorLogin =
                ActivityUtility.get(activity.intent, savedInstanceState, "error_login_key", "")
        if (errorLogin.length > 0) {
        }

        // Reads the provisional item from the intent or the saved state, whichever
        // ActivityUtility.get resolves; the nullable cast accepts a missing value.
        provisionalItem = ActivityUtility.get(
                activity.intent, savedInstanceState, "loginbuy.provisional_key") as ProvisionalItem?

        return stdLoginView
    }

    /**
     * Every failure first puts its message into login_descriptiontext, then exactly one branch
     * runs. A null throwable, or a Throwable that is not an Exception, only updates the text and
     * shows no dialog.
     */
    override fun onFailedLogin(throwable: Throwable?) {
        val view = requireView()
        val txt = view.findViewById<TextView>(R.id.login_descriptiontext)
        if (txt != null) {
            txt.text = throwable?.message
        }

        if (throwable is DeviceLimitException) {
            // Only a status equal to EXCEPTION_STATUS_DEVICELIMIT (404) loads the session list;
            // any other status leaves just the description text.
            if ( throwable.getStatus() == EXCEPTION_STATUS_DEVICELIMIT) {
                    val activity = requireActivity()
                getUserSessions(activity, throwable.userid)
            }
        } else if (throwable is WebServiceException) {
            // C1 connector SDK errors, e.g. device time out of sync with the server
            if (throwable.message!!.contains("Too big time deviation")) {
                // Shown only when the SDK message contains that exact phrase; any other
                // WebServiceException gets no dialog.
                val error = "Ihre Anmeldung ist nicht möglich, da die Uhrzeit/Datumseinstellung an Ihrem Gerät nicht mit der Serverzeit übereinstimmt. Bitte stellen Sie Ihre Uhrzeit/Datum in den Geräte-Einstellungen auf „automatisch"
                showAlertDialog(error, getString(com.velrotor.reader.R.string.error_logging_in))
            }
        } else if (throwable is AuthenticationException) {
            // No dialog appears when the message is null; otherwise confirming the dialog finishes
            // the whole hosting activity, not only the dialog.
            val error = throwable.message
            if (error != null) {
                val builder = AlertDialog.Builder(context)
                builder.setTitle("Kein Zugriff")
                builder.setMessage(error)
                builder.setPositiveButton(
                        android.R.string.yes,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                val activity = requireActivity()
                                dialog.dismiss()
                                activity.finish()
                            }
                        }
                )
                builder.show()
            }
        } else {
            // Any remaining Exception is reported with the same fixed wrong-credentials message,
            // whatever its real cause.
            if (throwable is Exception) {
                val error =
                    "Ihr Benutzername oder Passwort ist falsch."
                showAlertDialog(error, "Fehler bei der Anmeldung")
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Turns the base class's spinner off whenever the fragment pauses.
        setSpinnerState(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Expects an object with status and data fields, where data holds devices and messages. A
     * status of "error" in any letter case is only logged and nothing is started. Otherwise each
     * readable device becomes an ExtraDevice and DeviceLimitActivity is started. A missing data,
     * devices or messages field throws JSONException to the caller.
     */
    fun parseData(activity: Activity, json_data: String?) {

        val intent = Intent(activity, DeviceLimitActivity::class.java)


        val jObject = JSONObject(json_data)
        val status = jObject.getString("status")
        var heading: String = ""
        var subline: String = ""
        if (status.equals("error", ignoreCase = true)) {
            val errornameobject = jObject.getJSONArray("errors")
            if (errornameobject.length() > 0) {
                // Only the name of the first error is logged.
                val jErrorRespose: JSONObject = errornameobject.getJSONObject(0)
                L.d("C1Login", "getUserSessions reponce error " + jErrorRespose.getString("name"))
            } else {
                L.d("C1Login", "getUserSessions reponce error ")
            }
        } else {
            val devi_list: MutableList<ExtraDevice> = ArrayList<ExtraDevice>()
            val data: JSONObject = jObject.getJSONObject("data")
            val devices: JSONArray = data.getJSONArray("devices")
            val messages: JSONObject = data.getJSONObject("messages")
            // One try block covers both message groups, so a missing field stops reading at that
            // point. Extras put before it remain and later ones are skipped. For example, a
            // missing deviceLoggedOut keeps HEADLINE, SUBLINE and INFO but sets no LOGGEDOUT.
            try {
                val limit_reached_msg = messages.getJSONObject("limitReached")
                heading = limit_reached_msg.getString("headline")
                subline = limit_reached_msg.getString("subline")
                val cta = limit_reached_msg.getJSONObject("cta")
                val cta_text = cta.getString("text")
                val cta_button = cta.getString("button")
                val cta_link = cta.getString("link")

                intent.putExtra("HEADLINE", heading)
                intent.putExtra("SUBLINE", subline)
                intent.putExtra("INFO", cta_text)

                val device_logged_out = messages.getJSONObject("deviceLoggedOut")
                val logged_out_heading = device_logged_out.getString("headline")
                val logged_out_subline = device_logged_out.getString("subline")
                val logged_out_cta = device_logged_out.getJSONObject("cta")
                val logged_out_cta_text = logged_out_cta.getString("text")
                val logged_out_cta_button = logged_out_cta.getString("button")
                val logged_out_cta_link = logged_out_cta.getString("link")
                intent.putExtra("LOGGEDOUT", logged_out_heading)
            } catch (e: JSONException) {
                // Missing message texts are ignored
            }

            // Each device is parsed in its own try, so a bad entry drops only that device; for
            // example, three devices with one lacking trackingId give a list of two.
            val count_devices: Int = devices.length()
            for (i in 0 until count_devices) {
                try {
                    val device: JSONObject = devices.getJSONObject(i)
                    val deviceName: String = device.getString("deviceName")
                    val sessions_j_arr: JSONArray = device.getJSONArray("sessions")
                    val deletable: Boolean = device.getBoolean("deletable")
                    val trackingId: String = device.getString("trackingId")
                    val sessions: ArrayList<String> = ArrayList<String>()
                    val cout_sessions: Int = sessions_j_arr.length()
                    for (j in 0 until cout_sessions) {
                        // Session entries are copied in array order.
                        val session: String = sessions_j_arr[j] as String
                        sessions.add(session)
                    }
                    L.d("C1", "getUserSessions url $deviceName")
                    val dev_obj = ExtraDevice(trackingId, sessions, deletable, deviceName)
                    devi_list.add(dev_obj)
                } catch (e: JSONException) {
                    // Devices that cannot be parsed are skipped
                }
            }
            // Passed through putExtra's Serializable overload, since the list is an ArrayList; its
            // elements are written out when the intent is sent.
            intent.putExtra("DEVICE_LIST", devi_list as ArrayList<ExtraDevice>)
            // Started on the activity given to getUserSessions, from whichever thread called
            // parseData.
            activity.startActivity(intent)
            L.d("C1", "getUserSessions $json_data")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds no state, so the one companion instance serves every dialog from showAlertDialog; the
     * private constructor leaves the companion as the only creator.
     */
    private class ShowAlertDialogListener private constructor() : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, button: Int) {
            dialog.dismiss()
        }

        companion object {
            val instance = ShowAlertDialogListener()
        }
    }


}
