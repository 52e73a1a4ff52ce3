/*
 * Each test starts a MockWebServer on the loopback address, points the booking.server.url system
 * property at it, and runs the aboutUs call through ApiRepo.callRetrofit with a recording
 * listener. callAboutUs pumps the main looper until the progress bar is hidden. The test then
 * checks which listener methods ran and with what. tearDown stops the server and clears the
 * property so no later test reaches it.
 */
package com.pelvemex.mba.tsoperator.api

import android.os.Looper
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.listener.ApiListener
import com.pelvemex.mba.tsoperator.pojo.about_us.AboutUsModel

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.net.InetAddress
import java.net.ServerSocket

/**
 * One call through APIClient, ApiRepo and ApiRepoCallRetrofitCallback, for each outcome a server can give.
 */
@RunWith(RobolectricTestRunner::class)
class ApiRepoTest {
    companion object {
        /**
         * Runs when the class loads, before any test builds a Retrofit instance.
         */
        init {
            // Retrofit delivers callbacks on the main looper only on "Dalvik".
            System.setProperty("java.vm.name", "Dalvik")
        }
    }

    /**
     * Records each callback in order, so a test can check that exactly one was made, or none.
     */
    private class Outcomes : ApiListener {
        val calls = mutableListOf<String>()
        var body: Any? = null
        var url: String? = null
        var message: String? = null

        override fun success(url: String, response: Any) {
            calls += "success"; this.url = url; body = response
        }

        override fun error(error: String) {
            calls += "error"; message = error
        }

        override fun failure(message: String, url: String) {
            calls += "failure"; this.url = url; this.message = message
        }
    }

    private val server = MockWebServer()
    private lateinit var activity: AppCompatActivity
    private lateinit var progressBar: ProgressBar

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The base URL ends in /api/, so the about_us call lands on /api/about_us.json.
        System.setProperty("booking.server.url", server.url("/api/").toString())
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        progressBar = ProgressBar(activity)
    }

    @After
    fun tearDown() {
        server.shutdown()
        System.clearProperty("booking.server.url")
    }

    /** Runs aboutUs() through ApiRepo and waits until the callback has hidden the progress bar. */
    private fun callAboutUs(): Pair<Outcomes, String> {
        val outcomes = Outcomes()
        val call = APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java).aboutUs()
        // The request's text is passed as the url and must come back unchanged in success or
        // failure.
        val url = call.request().toString()
        ApiRepo.callRetrofit(call, outcomes, url, activity, progressBar, activity)
        // callRetrofit shows the progress bar before it returns.
        assertEquals(View.VISIBLE, progressBar.visibility)
        val deadline = System.currentTimeMillis() + 10_000
        // The reply arrives on an OkHttp thread and is posted to the main looper, so the loop
        // sleeps and runs that looper until the bar hides or 10 seconds pass; a timeout fails the
        // next assertion.
        while (progressBar.visibility == View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(View.GONE, progressBar.visibility)
        return outcomes to url
    }

    @Test
    fun aReplyWithABodyReachesSuccessParsed() {
        server.enqueue(MockResponse().setBody("""{"about_us": "<p>Since 1998</p>"}"""))
        val (outcomes, url) = callAboutUs()
        assertEquals(listOf("success"), outcomes.calls)
        assertEquals(url, outcomes.url)
        // The about_us field is parsed into AboutUsModel.aboutUs.
        assertEquals("<p>Since 1998</p>", (outcomes.body as AboutUsModel).aboutUs)
        assertEquals("/api/about_us.json", server.takeRequest().path)
    }

    @Test
    fun aReplyWithNoBodyReachesNoMethod() {
        // A 204 has no body: the bar is still hidden but no listener method runs.
        server.enqueue(MockResponse().setResponseCode(204))
        val (outcomes, _) = callAboutUs()
        assertEquals(emptyList<String>(), outcomes.calls)
    }

    @Test
    fun aServerErrorReachesErrorWithTheServerErrorText() {
        server.enqueue(MockResponse().setResponseCode(500).setBody("boom"))
        val (outcomes, _) = callAboutUs()
        assertEquals(listOf("error"), outcomes.calls)
        // The listener gets the app's server_error text, not the body "boom".
        assertEquals(activity.getString(R.string.server_error), outcomes.message)
    }

    @Test
    fun aRefusedConnectionReachesFailureWithTheUrl() {
        // The socket is closed on leaving use, so nothing listens on that port and the connection
        // is refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        System.setProperty("booking.server.url", "http://127.0.0.1:$closedPort/api/")
        val (outcomes, url) = callAboutUs()
        assertEquals(listOf("failure"), outcomes.calls)
        assertEquals(url, outcomes.url)
        // body stays null because success never ran.
        assertNull(outcomes.body)
    }
}
