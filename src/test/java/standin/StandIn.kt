package standin

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.velrotor.reader.R
import com.velrotor.reader.ui.LoginBuyActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The tests' side of the stand-in server: starts it once per test JVM in its own process, reads
 * what it received and resets it.
 */
object StandIn {
    private const val BASE = "http://localhost:${StandInServer.PORT}"

    /**
     * Concurrent callers would otherwise both see the port closed and both start a server.
     */
    @Synchronized
    fun ensureRunning() {
        // Any listener on the port counts as the server.
        if (isUp()) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        // Same classpath, so the server class loads as in the tests.
        val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), StandInServer::class.java.name)
            .redirectErrorStream(true).redirectOutput(File("target/standin-server.log")).start()
        // Otherwise the server process outlives the tests.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Polls every 50 ms, up to 20 s.
        val until = System.currentTimeMillis() + 20_000
        while (!isUp()) {
            check(System.currentTimeMillis() < until) { "stand-in server did not start" }
            Thread.sleep(50)
        }
    }

    private fun isUp() = try {
        Socket("localhost", StandInServer.PORT).close(); true
    } catch (e: Exception) {
        false
    }

    private fun call(path: String, method: String = "GET"): String {
        val connection = URL(BASE + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        // Reading throws on an HTTP error status, so a failed call fails the test.
        return connection.inputStream.use { String(it.readBytes()) }
    }

    /** Starts the server when needed and makes it forget earlier tests. */
    fun reset() {
        ensureRunning()
        call("/standin/reset", "POST")
    }

    /** The requests the server received under this path, oldest first. */
    fun received(path: String): JSONArray = JSONArray(call("/standin/received?path=$path"))

    /** The parameters of the requests the server received under this path, oldest first. */
    fun params(path: String): List<JSONObject> = received(path).let { r -> (0 until r.length()).map { r.getJSONObject(it).getJSONObject("params") } }
}

/**
 * Runs the main looper until the condition holds, for work that finishes on other threads.
 */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val until = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < until) { "condition not met in time" }
        // Runs callbacks that other threads posted to the main looper; they run only when it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Opens the log-in screen and logs in with these credentials through its form.
 */
fun logInOnScreen(user: String, password: String): LoginBuyActivity {
    val activity = Robolectric.buildActivity(LoginBuyActivity::class.java).setup().get()
    activity.findViewById<EditText>(R.id.login_username).setText(user)
    activity.findViewById<EditText>(R.id.login_password).setText(password)
    activity.findViewById<View>(R.id.login_button).performClick()
    return activity
}
