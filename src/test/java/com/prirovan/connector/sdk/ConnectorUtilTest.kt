/*
 * Robolectric tests for TimeDataPreserver's repair of stored time offsets, DialogUtils' API result
 * dialog and ModelPrinter's text form of objects. Each time test first stores a TimeData through
 * Persistence, fires the receiver with an intent action and then reads the offsets back. The
 * expected offsets are given as ranges bounded by wall-clock readings taken before and after the
 * call, because the clock can move while the receiver runs.
 */
package com.prirovan.connector.sdk

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.prirovan.connector.sdk.ntp.mutime.Persistence
import com.prirovan.connector.sdk.ntp.mutime.TimeData
import com.prirovan.connector.sdk.ntp.mutime.TimeDataPreserver
import com.prirovan.connector.sdk.util.DialogUtils
import com.prirovan.connector.sdk.util.ModelPrinter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.app.AlertDialog
import android.content.DialogInterface

@RunWith(RobolectricTestRunner::class)
class ConnectorUtilTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Each call makes a new Persistence, yet the tests read its data through another instance or
     * through a receiver built without one, so the stored time data is shared on the app context
     * rather than held per instance.
     */
    private fun stored(clock: Long, uptime: Long) = Persistence(context).apply {
        onSntpTimeData(TimeData.Builder().systemClockOffset(clock).uptimeOffset(uptime).build())
    }

    @Test
    fun timeDataIsRepairedOnBootAndOnClockChange() {
        // Clock offset 50 and uptime offset 7; the uptime offset is the value the boot action is
        // expected to recompute.
        val persistence = stored(clock = 50, uptime = 7)
        val elapsed = SystemClock.elapsedRealtime()
        var before = System.currentTimeMillis()
        // the receiver as the system makes it: no persistence handed in
        TimeDataPreserver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        val uptime = persistence.timeData!!.uptimeOffset
        // The boot repair sets the uptime offset to wall clock plus clock offset minus elapsed
        // time: with clock offset 50, it lies between before + 50 − elapsed and now + 50 −
        // elapsed.
        assertTrue(uptime in before + 50 - elapsed..System.currentTimeMillis() + 50 - elapsed)
        // The clock offset is kept as stored.
        assertEquals(50, persistence.timeData!!.clockOffset)

        // Overwrites the stored pair in the shared storage that persistence reads.
        stored(clock = 50, uptime = 998_050)
        before = System.currentTimeMillis()
        TimeDataPreserver(persistence).onReceive(context, Intent(Intent.ACTION_TIME_CHANGED))
        val clock = persistence.timeData!!.clockOffset
        // On a clock change the clock offset is recomputed from the stored uptime offset as
        // elapsed + 998050 − wall clock, so the upper bound uses the earlier reading and the lower
        // bound the later one.
        assertTrue(clock in elapsed + 998_050 - System.currentTimeMillis()..elapsed + 998_050 - before)
    }

    @Test
    fun otherActionsAndMissingDataLeaveTimeDataAlone() {
        // With nothing stored, the receiver leaves timeData null instead of creating it.
        val empty = Persistence(context)
        TimeDataPreserver(empty).onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertNull(empty.timeData)

        val persistence = stored(clock = 3, uptime = 4)
        // An action other than boot or clock change leaves both offsets as they were.
        TimeDataPreserver(persistence).onReceive(context, Intent(Intent.ACTION_SCREEN_ON))
        assertEquals(3, persistence.timeData!!.clockOffset)
        assertEquals(4, persistence.timeData!!.uptimeOffset)
    }

    @Test
    fun apiResultDialogShowsStatusAndResponseAndCloses() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        DialogUtils.showApiResultDialog(activity, "OK", "Model [a=1]")
        // The latest dialog is the one just shown; status and response text land in its
        // status_value and response_value views.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("OK", dialog.findViewById<TextView>(R.id.status_value).text.toString())
        assertEquals("Model [a=1]", dialog.findViewById<TextView>(R.id.response_value).text.toString())
        // The negative button dismisses the dialog, and the main looper has to be idled before
        // isShowing reflects it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    /**
     * These nested classes give ModelPrinter an inherited field, a nullable field and an iterable
     * holding a null.
     */
    open class Base(val inherited: String = "base")
    class Child(val name: String?, val list: List<String?>) : Base()

    @Test
    fun modelPrinterPrintsFieldsSuperclassesIterablesAndNull() {
        val child = Child(null, listOf("x", null))
        /**
         * Expected format: simple class name, then the class's own fields one per line, a null
         * field as null and the list as a bracketed block of its elements without a field name;
         * the inherited field is left out.
         */
        assertEquals("Child [\nname=null, \n[\nx, \nnull\n]\n]", ModelPrinter.printCompleteObject(child))
        /**
         * Given the superclass name Base, the inherited field is printed too.
         */
        val withBase = ModelPrinter.printCompleteObjectWithSuperclass(child, "Base")
        assertTrue(withBase, withBase.contains("inherited=base"))
        /**
         * A null object prints as the text null.
         */
        assertEquals("null", ModelPrinter.printCompleteObject(null))
    }
}
