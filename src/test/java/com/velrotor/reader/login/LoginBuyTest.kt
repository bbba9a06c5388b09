/*
 * Tests LoginBuyActivity's log-in and buy list. logInOnScreen returns the activity it used: a good
 * log-in stores the credentials and the user data from the backend and finishes the screen, while
 * a bad one shows the backend's message and keeps the screen open with no credentials. The buy
 * list loads two products, and a purchase toasts that it is not complete until
 * BillingClient.markPaidForTest marks that product as paid.
 */
package com.velrotor.reader.login

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.velrotor.reader.R
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.ui.LoginBuyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import standin.logInOnScreen
import standin.waitUntil

@RunWith(RobolectricTestRunner::class)
class LoginBuyTest {
    @Before
    fun setUp() = StandIn.reset()


    @Test
    fun goodLoginStoresCredentialsAndUserDataAndCloses() {
        val activity = logInOnScreen("leser@example.org", "geheim")
        // The screen finishing is the signal that the log-in succeeded.
        waitUntil { activity.isFinishing }
        val preferences = UserPreferences.instance()
        assertEquals("leser@example.org", preferences.username)
        assertTrue(preferences.hasCredentials)
        assertEquals("u-1001", preferences.getUserDataValue("uid"))
        // The external id keeps its comma-separated form in the user data.
        assertEquals("bundle_epaper,bundle_plus", preferences.getUserDataValue("external_id"))
        assertEquals("Subscription", preferences.getUserDataValue("access_type"))
        // The access token has three dot-separated parts.
        assertEquals(3, preferences.getUserDataValue("access_token")!!.split(".").size)
    }

    @Test
    fun badLoginShowsTheBackendsMessage() {
        val activity = logInOnScreen("leser@example.org", "falsch")
        val description = activity.findViewById<TextView>(R.id.login_descriptiontext)
        // The message arrives after the request, so the test waits until the description has text.
        waitUntil { description.text.isNotEmpty() }
        assertEquals("Benutzername oder Passwort ist falsch.", description.text.toString())
        assertFalse(UserPreferences.instance().hasCredentials)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun buyListShowsTheProductsAndAPurchaseAnswersUnpaid() {
        val activity = Robolectric.buildActivity(LoginBuyActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.buy_list)
        // The adapter is filled from the product query, so the test waits for both items.
        waitUntil { list.adapter!!.itemCount == 2 }
        // Without measure and layout the RecyclerView creates no child views and childCount stays
        // 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Each row is a Button whose label is the product name, a colon and the price.
        val labels = (0 until list.childCount).map { (list.getChildAt(it) as Button).text.toString() }
        assertEquals(listOf("E-Paper Monatsabo: 24,99 €", "E-Paper Einzelausgabe: 1,99 €"), labels)

        // Row 1 is the single issue, whose product id is the one marked paid below.
        list.getChildAt(1).performClick()
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("Kauf nicht abgeschlossen", ShadowToast.getTextOfLatestToast())

        // Only after this call does the same click end as a completed purchase.
        BillingClient.markPaidForTest("epaper_single")
        list.getChildAt(1).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Kauf abgeschlossen" }
    }
}
