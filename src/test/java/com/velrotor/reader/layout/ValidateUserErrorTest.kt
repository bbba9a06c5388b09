/*
 * Tests how a drawer item that validates the user reports failures. With no saved log-in, the
 * click on a validating NavDrawerItemWebLink opens the log-in screen. handleValidateUserError is
 * then called directly with three kinds of exception: an AuthenticationException shows its
 * message, a message about time deviation is replaced by a fixed text, and any other message is
 * shown unchanged.
 */
package com.velrotor.reader.layout

import com.velrotor.reader.R
import com.velrotor.reader.base.authenticate.AuthenticationException
import com.velrotor.reader.ui.LoginBuyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.waitUntil

@RunWith(RobolectricTestRunner::class)
class ValidateUserErrorTest {
    @Test
    fun aValidatingDrawerItemShowsEachKindOfFailure() {
        val activity = Robolectric.buildActivity(LoginBuyActivity::class.java).setup().get()
        // The navItemValidate attribute set to true makes the item validate the user before acting
        // on a click.
        val attributes = Robolectric.buildAttributeSet().addAttribute(R.attr.navItemValidate, "true").build()
        val item = NavDrawerItemWebLink(activity, attributes)

        // no saved log-in: the task's failure has no message, so the log-in screen opens
        item.handleNavDrawerClick(activity)
        // The click's result arrives later, so the test waits for a started activity before
        // reading it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginBuyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        handleValidateUserError(AuthenticationException("Kein Abo", null), activity, item)
        assertEquals("Kein Abo", ShadowToast.getTextOfLatestToast())
        handleValidateUserError(Exception("Too big time deviation: 400s"), activity, item)
        // A message about time deviation is shown as the fixed text, not as the raw message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ihre Anmeldung ist nicht möglich"))
        handleValidateUserError(Exception("timeout"), activity, item)
        // Any other exception's message goes into the toast as it is.
        assertEquals("timeout", ShadowToast.getTextOfLatestToast())
    }
}
