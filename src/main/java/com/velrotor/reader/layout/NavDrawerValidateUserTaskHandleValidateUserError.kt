/*
 * Turns an exception from user validation into feedback: a toast with the message, or the item's
 * no-access handling.
 */
package com.velrotor.reader.layout

import android.widget.Toast
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.authenticate.AuthenticationException

internal fun handleValidateUserError(
    e: Exception,
    activity: BaseActivity,
    navDrawerItem: NavDrawerItemLayout
) {
    if (e is AuthenticationException) {
        // An AuthenticationException with a null or empty message is treated as missing access
        // rather than shown as an empty toast.
        if (e.message != null && e.message!!.length > 0) {
            Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
        } else {
            navDrawerItem.handleValidationNoAccess()
        }
    } else {
        // A clock-deviation error gets a fixed German message asking the user to set the device
        // date and time to automatic.
        if (e.message?.contains("Too big time deviation") == true) {
            Toast.makeText(
                activity,
                "Ihre Anmeldung ist nicht möglich, da die Uhrzeit/Datumseinstellung an Ihrem Gerät nicht mit der Serverzeit übereinstimmt. Bitte stellen Sie Ihre Uhrzeit/Datum in den Geräte-Einstellungen auf „automatisch“",
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
        }
    }
}
