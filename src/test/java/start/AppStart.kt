package start

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.jalderel.areader.MhnApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandIn

/**
 * The host's part of the two starts (README), not run by the normal test command: starts the
 * stand-in server, lets Robolectric create the Application and the manifest's launcher activity,
 * runs the main looper, follows the activities the app itself starts and prints each resumed
 * activity with the texts on its screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /** Program 1: the manifest's application, ApplicationMHN. */
    @Test
    fun program1() = start()

    /** Program 2: the C1 version, MhnApplication, with the same launcher. */
    @Test
    @Config(application = MhnApplication::class)
    fun program2() = start()

    private fun start() {
        StandIn.ensureRunning()
        val app = RuntimeEnvironment.getApplication()
        println("== application: ${app.javaClass.name}")
        // A package without a launcher activity gives null and prints no screen.
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            // An intent without a component is left to the system, so following stops here.
            if (intent.component == null) {
                println("== the app asks the system: ${intent.action}")
                break
            }
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // About 3 s (30 × 100 ms) for work on other threads to post back before the screen is
            // printed.
            repeat(30) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
            println("== resumed: ${type.name}")
            texts(activity.window.decorView).forEach { println("   $it") }
            // Takes the oldest intent this activity started, or null, which ends the loop.
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    private fun texts(view: View): List<String> = when {
        // Invisible and gone views hide their whole subtree.
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
