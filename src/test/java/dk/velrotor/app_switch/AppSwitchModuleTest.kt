/*
 * Robolectric tests for the app switch module. Each test builds the module through the core
 * component's module factory, gives it a stub container that counts content-ready calls,
 * initializes it and binds it into a new view holder. The tests check several things. The button
 * shows a drawable or a web page depending on the device qualifiers and the orientation. A web
 * button falls back to a text view when there is no network. An accelerometer turn to a right
 * angle reloads only the attached, last-bound holder's web view. A tap starts UniverseActivity
 * with the extras that make it show the other application's tabs.
 */
package dk.velrotor.app_switch

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.modules.ModuleContainer
import com.velrotor.reader.base.modules.VLModule
import de.jalderel.areader.ui.MhnKioskActivity
import dk.velrotor.news_modules.UniverseActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import standin.StandIn

@RunWith(RobolectricTestRunner::class)
class AppSwitchModuleTest {
    /**
     * Read on each access; `started` wraps the same application, and its nextStartedActivity pops
     * the intents that taps have started.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val started get() = shadowOf(app)
    private val portraitUrl = "http://localhost:8765/pages/webmodule/sport"
    /**
     * Counts onContentReady calls from the stub container; JUnit makes a new instance for each
     * test, so the count starts at 0 in every test.
     */
    private var readyCount = 0

    @Before
    fun setUp() = StandIn.reset()

    /**
     * Its activity is null and its fragment getter throws, so any use of the fragment by the
     * module fails the test; only onContentReady has an effect.
     */
    private val container = object : ModuleContainer {
        override val activity: Activity? = null
        override val fragment: Fragment get() = throw UnsupportedOperationException()
        override fun onContentReady(module: VLModule<*, *>) { readyCount++ }
        override fun onContentChanged(module: VLModule<*, *>) {}
        override fun setLoading(loading: Boolean) {}
    }

    /** An app switch module of this entry, made by the module factory, initialized and bound. */
    private fun bound(entry: String): Pair<AppSwitchModule, AppSwitchModuleViewHolder> {
        // The theme is set on the unstarted activity before setup, so views inflated from it later
        // resolve AppTheme attributes.
        val activity = Robolectric.buildActivity(BaseActivity::class.java).apply { get().setTheme(com.velrotor.reader.R.style.AppTheme) }.setup().get()
        // The entry JSON gets type "VLModuleAppSwitch" so the factory builds an AppSwitchModule;
        // for any other module type the cast would throw.
        val module = CoreComponentWrapper.getCoreComponent(app).vlModuleFactory()
            .createModule(JSONObject(entry).put("type", "VLModuleAppSwitch"), null) as AppSwitchModule
        module.moduleContainer = container
        // initialize suspends; runBlocking waits for it to finish before the holder is created and
        // bound.
        runBlocking { module.initialize() }
        val holder = module.createViewHolder(LayoutInflater.from(activity), FrameLayout(activity))
        module.bindViewHolder(holder, 0)
        return module to holder
    }

    /**
     * Builds an accelerometer event with the given x and y and z = 0, and delivers it to every
     * registered listener. first() throws unless a test has added an accelerometer sensor, as the
     * tablet and reload tests do.
     */
    private fun turnTo(x: Float, y: Float) {
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val accelerometer = sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).first()
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, 0f)).build())
    }

    @Test
    fun sourceFollowsDeviceAndOrientationAndAWebSourceFallsBackOfflineAndReloadsOnTurning() {
        // With an empty entry the button uses the "app_switch_phone" drawable, shows the image and
        // hides the web view, and the first bind reports ready once.
        val (phone, phoneHolder) = bound("{}")
        assertEquals("app_switch_phone", phone.imageSource)
        assertEquals(View.VISIBLE, phoneHolder.appSwitchImageView.visibility)
        assertEquals(View.GONE, phoneHolder.appSwitchWebView.visibility)
        assertEquals(1, readyCount)
        // A module whose applicationId is empty leaves the count at 1, so binding it does not call
        // onContentReady.
        bound("""{"applicationId": ""}""")
        assertEquals(1, readyCount)

        // The tablet entry has an empty landscape URL and a landscape drawable; the phone and
        // tablet-portrait URLs are both portraitUrl.
        val tablet = """{"urlForButtonImage_phone": "$portraitUrl", "urlForButtonImage_tablet_landscape": "",
            "urlForButtonImage_tablet_portrait": "$portraitUrl", "drawableForButtonImage_tablet_landscape": "app_switch_phone"}"""
        // On a landscape tablet the empty landscape URL leads to the landscape drawable as the
        // image source.
        RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-land")
        assertEquals("app_switch_phone", bound(tablet).first.imageSource)

        RuntimeEnvironment.setQualifiers("sw800dp-w800dp-h1280dp-port")
        // The accelerometer is added before binding, so the module bound next can register for
        // orientation events.
        shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val (_, web) = bound(tablet)
        assertEquals(View.GONE, web.appSwitchImageView.visibility)
        assertEquals(View.VISIBLE, web.appSwitchWebView.visibility)
        assertEquals(portraitUrl, shadowOf(web.appSwitchWebView).lastLoadedUrl)
        // about:blank marks the web view; only a reload by the module replaces it.
        web.appSwitchWebView.loadUrl("about:blank")
        // The marker survives this event, so no reload happens.
        turnTo(-7f, 7f) // 45 degrees: no right angle
        assertEquals("about:blank", shadowOf(web.appSwitchWebView).lastLoadedUrl)
        // Gravity on y only is upright, and the module reloads the portrait URL.
        turnTo(0f, 9.8f) // upright: 0 degrees
        assertEquals(portraitUrl, shadowOf(web.appSwitchWebView).lastLoadedUrl)

        // With no active network, a turn shows the fallback text. A module bound while offline
        // loads no URL at all (lastLoadedUrl stays null) and shows the fallback at once.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        turnTo(9.8f, 0f)
        assertEquals(View.VISIBLE, web.appSwitchTextViewFallBack.visibility)
        val (_, offline) = bound(tablet)
        assertNull(shadowOf(offline.appSwitchWebView).lastLoadedUrl)
        assertEquals(View.VISIBLE, offline.appSwitchTextViewFallBack.visibility)
    }

    @Test
    fun aTapOpensTheOtherApplicationWhoseTabsTheMainScreenThenShows() {
        // Opens the Start tab and idles the main looper so the tab's pending work runs before the
        // list is read.
        val main = Robolectric.buildActivity(MhnKioskActivity::class.java).setup().get()
        main.gotoNamedTab("Start")
        shadowOf(Looper.getMainLooper()).idle()
        val list = main.findViewById<RecyclerView>(com.velrotor.reader.R.id.modules_list)
        // A fixed 480 by 2000 pixel measure and layout makes the RecyclerView create its child
        // views; without a layout pass childCount is 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        // single() also asserts that exactly one app switch button is among the laid-out rows.
        val button = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
            .filterIsInstance<AppSwitchModuleViewHolder>().single()
        button.appSwitchImageView.performClick()
        val intent = started.nextStartedActivity
        assertEquals(UniverseActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("openExternalApplication", false))
        assertEquals("sport", intent.getStringExtra("externalApplicationId"))

        // Starting UniverseActivity with the tap's intent shows the other application's bottom
        // tabs, "Sport" and "Ergebnisse".
        val other = Robolectric.buildActivity(UniverseActivity::class.java, intent).setup().get()
        val menu = other.findViewById<BottomNavigationView>(com.velrotor.reader.R.id.universe_tabs).menu
        assertEquals(listOf("Sport", "Ergebnisse"), (0 until menu.size()).map { menu.getItem(it).title.toString() })

        val web = bound("""{"applicationId": "sport", "urlForButtonImage_phone": "$portraitUrl"}""").second.appSwitchWebView
        // Sends a down and an up at the same point holdMs apart in event time, and also sleeps
        // holdMs of real time between them.
        fun touch(holdMs: Long) {
            val down = SystemClock.uptimeMillis()
            web.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
            Thread.sleep(holdMs)
            web.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMs, MotionEvent.ACTION_UP, 5f, 5f, 0))
        }
        // A 250 ms hold starts nothing, while an immediate release starts the other application,
        // so only a short touch on the web view counts as a tap.
        touch(250)
        assertNull(started.nextStartedActivity)
        touch(0)
        assertEquals("sport", started.nextStartedActivity.getStringExtra("externalApplicationId"))
    }

    @Test
    fun onlyTheLastBoundAndAttachedWebViewReloadsOnTurning() {
        // The sensor exists before binding so that both holders below can be driven by turnTo.
        shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val (module, old) = bound("""{"urlForButtonImage_phone": "$portraitUrl"}""")
        // A second holder is bound to the same module, so the old holder is no longer the last
        // bound one.
        val holder = module.createViewHolder(LayoutInflater.from(old.view.context), FrameLayout(old.view.context))
        module.bindViewHolder(holder, 0)
        old.appSwitchWebView.loadUrl("about:blank")
        // The new holder is detached before the turn. With both web views marked, an upright turn
        // reloads neither: the old holder is not the last bound and the new one is not attached.
        module.onDeAttach(holder)
        holder.appSwitchWebView.loadUrl("about:blank")
        turnTo(0f, 9.8f)
        assertEquals("about:blank", shadowOf(old.appSwitchWebView).lastLoadedUrl)
        assertEquals("about:blank", shadowOf(holder.appSwitchWebView).lastLoadedUrl)
        // After re-attaching, a turn reloads the new holder while the old holder keeps its marker.
        module.onAttach(holder)
        turnTo(9.8f, 0f)
        assertEquals(portraitUrl, shadowOf(holder.appSwitchWebView).lastLoadedUrl)
        assertEquals("about:blank", shadowOf(old.appSwitchWebView).lastLoadedUrl)
    }
}
