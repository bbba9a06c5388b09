/*
 * Tests MhnKioskAppendixCardHelper on a bare BaseActivity. It checks that getTitleCode follows the
 * region selected for the mhn kiosk. It also checks that the header image chosen by the private
 * bindHeaderImage follows the weekday, the hour and that region. bindHeaderImage is reached
 * through reflection, so renaming it or changing its parameters (two ints and the holder class)
 * breaks this test only at run time.
 */
package de.jalderel.areader.ui

import android.widget.FrameLayout
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.UserConfig
import java.util.Calendar
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MhnKioskAppendixCardHelperTest {
    @Test
    fun derTagImageFollowsWeekdayHourAndTheRegionsTitleCode() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val helper = MhnKioskAppendixCardHelper(activity, emptyList())
        // Before any region is selected there is no title code. Region 1 maps to 1001 and region 2
        // to 9482.
        assertEquals("", helper.getTitleCode())
        UserConfig.setSelectedRegion("mhn", 1)
        assertEquals("1001", helper.getTitleCode())
        UserConfig.setSelectedRegion("mhn", 2)
        assertEquals("9482", helper.getTitleCode())

        val adapter = helper.AppendixAdapter()
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        val bind = adapter.javaClass.getDeclaredMethod("bindHeaderImage", Int::class.java, Int::class.java, holder.javaClass)
            .apply { isAccessible = true }
        fun image(day: Int, hour: Int): Int {
            bind.invoke(adapter, day, hour, holder)
            // createdFromResId tells which drawable resource the holder's image was set from.
            return shadowOf(holder.imageView.drawable).createdFromResId
        }
        // from 18:00 the day's image, before that the previous day's; EMS images for the EMS titles
        assertEquals(R.drawable.dertag__ems_sonntag, image(Calendar.SUNDAY, 18))
        // Sunday at 17 is before 18:00, so Saturday's image is shown. Region 2 is still selected,
        // which gives the EMS set.
        assertEquals(R.drawable.dertag__ems_samstag, image(Calendar.SUNDAY, 17))
        UserConfig.setSelectedRegion("mhn", 1)
        assertEquals(R.drawable.dertag_produktbild__montag, image(Calendar.MONDAY, 18))
        // Monday at 0 falls before 18:00 and gives the previous day's image, Sunday.
        assertEquals(R.drawable.dertag_produktbild__sonntag, image(Calendar.MONDAY, 0))
        // Saturday at 17 gives Friday's image.
        assertEquals(R.drawable.dertag_produktbild__freitag, image(Calendar.SATURDAY, 17))
    }

    @Test
    fun headerIsCountedFromTheStartAndARegionWithoutTitlesHasNoTitleCode() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val helper = MhnKioskAppendixCardHelper(activity, emptyList())
        // With an empty item list, the header alone makes itemCount 1.
        assertEquals(1, helper.AppendixAdapter().itemCount)
        // A region with id 3 and no titles array is added to the loaded config. Selecting it
        // yields no title code.
        AppConfig.getConfig().navigation.getKiosk("mhn")!!.getJSONArray("regions").put(JSONObject().put("id", 3))
        UserConfig.setSelectedRegion("mhn", 3)
        assertEquals("", helper.getTitleCode())
    }
}
