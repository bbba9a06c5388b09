/*
 * Robolectric tests for how ErrorHandlingAsyncTask turns a Retrofit call's answer into one of
 * three WebServiceCallback outcomes: success, failure or cancel. The api helper puts an OkHttp
 * interceptor in front of every call that returns a fixed code and body or throws, and outcome
 * runs one task against it, reducing the callback to a string such as OK LT-1, failure 404 plus a
 * message, or cancel. Bodies are Moshi-parsed as a wrapper with status, data and description. The
 * last test goes through CustomC1Connector and checks, with the requests StandIn recorded, that
 * the time is fetched once and that TimeDataPreserver then repairs the stored offsets.
 */
package com.prirovan.connector.sdk.remoting

import android.app.Activity
import android.app.AlertDialog
import android.content.ContextWrapper
import android.content.Intent
import android.os.SystemClock
import android.widget.TextView
import com.prirovan.connector.sdk.R
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorGetLoginTicketResponse
import com.prirovan.connector.sdk.datamodel.responses.C1ConnectorSessionResponse
import com.prirovan.connector.sdk.model.C1ConnectorSettings
import com.prirovan.connector.sdk.ntp.C1ConnectorTimeProvider
import com.prirovan.connector.sdk.ntp.mutime.Persistence
import com.prirovan.connector.sdk.ntp.mutime.TimeData
import com.prirovan.connector.sdk.ntp.mutime.TimeDataPreserver
import com.velrotor.reader.ui.c1.CustomC1Connector
import java.net.SocketException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import standin.StandIn
import standin.waitUntil

@RunWith(RobolectricTestRunner::class)
class ErrorHandlingAsyncTaskTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /** An API whose every call gets this answer (or this I/O error) instead of going out. */
    private fun api(code: Int, body: String = "", failure: Exception? = null) = Retrofit.Builder()
        .baseUrl("http://localhost/")
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            failure?.let { throw it }
            // The interceptor never calls chain.proceed, so no request is sent; the fixed message
            // m is never read by the assertions.
            okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code).message("m")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build())
        .addConverterFactory(MoshiConverterFactory.create())
        .build().create(C1ConnectorApi::class.java)

    private fun outcome(
        code: Int, body: String = "", failure: Exception? = null, additionalSuccessCode: Int? = null,
        apiOutput: Boolean = false, activity: Activity? = null, cancel: Boolean = false,
    ): String {
        Persistence(context).onSntpTimeData(TimeData.Builder().build()) // time in sync: no time call
        val api = api(code, body, failure)
        // Cancelling the Call before the task runs is how the test produces a cancelled outcome.
        val call = api.createLoginTicket().apply { if (cancel) cancel() }
        // Set by whichever callback fires; outcome blocks in waitUntil until one of them has set
        // it.
        var result: String? = null
        val callback = object : WebServiceCallback<C1ConnectorGetLoginTicketResponse> {
            override fun onSuccess(status: ApiResponseStatus, data: C1ConnectorGetLoginTicketResponse?) {
                result = "$status ${data?.loginTicket}"
            }

            override fun onCancel() {
                result = "cancel"
            }

            override fun onFailure(error: Exception) {
                // The string keeps the WebServiceException's status and message so tests can
                // compare both.
                result = "failure ${(error as WebServiceException).status} ${error.message}"
            }
        }
        val time = C1ConnectorTimeProvider(api)
        val settings = C1ConnectorSettings("http://localhost/", apiOutput)
        // The additionalSuccessCode overload lets one more HTTP code count as success; an activity
        // is passed only when a dialog has to be shown, otherwise the application context is used.
        val task = if (additionalSuccessCode == null) ErrorHandlingAsyncTask(call, time, settings, activity ?: context, callback)
        else ErrorHandlingAsyncTask(call, additionalSuccessCode, time, settings, activity ?: context, callback)
        task.executeTask()
        waitUntil { result != null }
        return result!!
    }

    @Test
    fun successesAreUnwrapped() {
        // 204 carries no body, so data is null; 201 unwraps data.loginTicket from the wrapper.
        assertEquals("OK null", outcome(204))
        assertEquals("OK LT-1", outcome(201, """{"status":"OK","data":{"loginTicket":"LT-1"}}"""))
        // With 409 registered as an extra success code, the answer counts as OK even though its
        // body says ERROR and holds no data.
        assertEquals("OK null", outcome(409, """{"status":"ERROR"}""", additionalSuccessCode = 409))
    }

    @Test
    fun failuresAndCancelsAreMapped() {
        // An error code with a JSON error body fails with that code and a message that prints the
        // parsed status and description.
        assertEquals("failure 404 C1Error{status=404, description='sr:Device limit reached, error-id=7'}",
            outcome(404, """{"status":"ERROR","description":"sr:Device limit reached, error-id=7"}"""))
        // A non-JSON body under an error code becomes the message as it is.
        assertEquals("failure 409 conflict", outcome(409, "conflict"))
        // an ERROR body under a success code fails with the service's error
        assertEquals("failure 200 WrappedResponse [\nstatus=ERROR, \ndata=null, \ndescription=Session expired\n]",
            outcome(200, """{"status":"ERROR","description":"Session expired"}"""))
        // An unparseable body under 200 fails with status 400.
        assertTrue(outcome(200, "{not json").startsWith("failure 400"))
        // A body of the wrong JSON shape, an I/O exception and a call cancelled beforehand all end
        // in onCancel, not onFailure.
        assertEquals("cancel", outcome(200, """{"status":{}}""")) // JSON of the wrong shape
        // Code 0 is never used here, because the interceptor throws before building a response.
        assertEquals("cancel", outcome(0, failure = SocketException("reset")))
        assertEquals("cancel", outcome(200, """{"status":"OK"}""", cancel = true))
    }

    @Test
    fun apiOutputShowsTheStatusAndThePrintedResult() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With apiOutput true and an activity, the result dialog is shown when the call succeeds.
        outcome(200, """{"status":"OK","data":{"loginTicket":"LT-2"}}""", apiOutput = true, activity = activity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("OK", dialog.findViewById<TextView>(R.id.status_value).text.toString())
        // The response view shows ModelPrinter's form of the data object, not the raw JSON.
        assertEquals("C1ConnectorGetLoginTicketResponse [\nloginTicket=LT-2\n]", dialog.findViewById<TextView>(R.id.response_value).text.toString())

        // A nested session response shows that objects inside the data are printed recursively.
        val sessionApi = api(200, """{"status":"OK","data":{"session":{"id":"GS-1","user":{"id":"u-1001"}}}}""")
        ErrorHandlingAsyncTask(sessionApi.validateGlobalSession("GS-1"), C1ConnectorTimeProvider(sessionApi),
            C1ConnectorSettings("http://localhost/", true), activity, object : WebServiceCallback<C1ConnectorSessionResponse> {
                override fun onSuccess(status: ApiResponseStatus, data: C1ConnectorSessionResponse?) {}
                override fun onCancel() {}
                override fun onFailure(error: Exception) {}
            }).executeTask()
        // The wait ends only once a new dialog has replaced the first one.
        waitUntil { ShadowDialog.getLatestDialog() !== dialog }
        assertEquals("C1ConnectorSessionResponse [\nsession=Session [\nid=GS-1, \nuser=User [\nid=u-1001\n]\n]\n]",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.response_value).text.toString())

        // the calling context is gone before the answer: no dialog, no crash
        val shown = ShadowDialog.getLatestDialog()
        var done = false
        // The ContextWrapper is referenced only by the task, and System.gc runs before
        // executeTask, so it may be collected; the test then only requires that success is still
        // reported and that no new dialog appears.
        val task = ErrorHandlingAsyncTask(sessionApi.validateGlobalSession("GS-1"), C1ConnectorTimeProvider(sessionApi),
            C1ConnectorSettings("http://localhost/", true), ContextWrapper(context), object : WebServiceCallback<C1ConnectorSessionResponse> {
                override fun onSuccess(status: ApiResponseStatus, data: C1ConnectorSessionResponse?) { done = true }
                override fun onCancel() {}
                override fun onFailure(error: Exception) {}
            })
        System.gc()
        task.executeTask()
        waitUntil { done }
        // The latest dialog is still the earlier one, so none was shown for this call.
        assertSame(shown, ShadowDialog.getLatestDialog())
    }

    @Test
    fun connectorCallsSynchronizeTheTimeOnceAndThePreserverRepairsIt() {
        // Resetting StandIn clears the recorded requests, so the count below covers only this
        // test's two calls.
        StandIn.reset()
        val persistence = Persistence(context)
        // Two login-ticket requests through the connector singleton; each must finish before the
        // next starts, and the 60-second wait leaves room for the time request as well.
        repeat(2) {
            var done = false
            CustomC1Connector.instance.createLoginTicket(object : WebServiceCallback<C1ConnectorGetLoginTicketResponse> {
                override fun onSuccess(status: ApiResponseStatus, data: C1ConnectorGetLoginTicketResponse?) { done = true }
                override fun onCancel() {}
                override fun onFailure(error: Exception) {}
            })
            waitUntil(60_000) { done }
        }
        // Only the first call fetched /c1/time; the second used the stored offsets.
        assertEquals(1, StandIn.received("/c1/time").length())
        val synced = persistence.timeData!!
        // The fetched clock offset is within 10 seconds of the local clock.
        assertTrue(Math.abs(synced.clockOffset) < 10_000)
        // Boot time as wall clock plus clock offset minus elapsed time; the stored uptime offset
        // must be within 10 seconds of it.
        val bootTime = System.currentTimeMillis() + synced.clockOffset - SystemClock.elapsedRealtime()
        assertTrue(Math.abs(synced.uptimeOffset - bootTime) < 10_000)

        // Moves the test clock so that a minute more uptime has passed.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 60_000) // a minute of uptime passes
        TimeDataPreserver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        // The boot repair lowers the uptime offset by that minute, within 10 seconds.
        assertTrue(Math.abs(persistence.timeData!!.uptimeOffset - (synced.uptimeOffset - 60_000)) < 10_000)
    }
}
