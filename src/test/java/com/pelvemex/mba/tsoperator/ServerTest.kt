package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.os.Looper
import android.webkit.WebView

import bookingserver.BookingServer

import com.pelvemex.mba.tsoperator.activity.HomeActivity
import com.pelvemex.mba.tsoperator.activity.splashscreen.SplashActivity
import com.pelvemex.mba.tsoperator.api.APIClient
import com.pelvemex.mba.tsoperator.api.ApiInterface
import com.pelvemex.mba.tsoperator.pojo.book_e_ticket.book_e_ticket_request.BookETicketRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.LoginRequest
import com.pelvemex.mba.tsoperator.pojo.login.login_request.User
import com.pelvemex.mba.tsoperator.pref.ModelPreferencesManager

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDate

/**
 * Base of the job tests: each test gets its own booking server replacement on 127.0.0.1, and the
 * app is pointed at it through the address setting, as the start command does.
 */
abstract class ServerTest {
    companion object {
        init {
            // Retrofit delivers callbacks on the main looper only on "Dalvik".
            System.setProperty("java.vm.name", "Dalvik")
        }
    }

    lateinit var server: BookingServer

    @Before
    fun startServer() {
        server = BookingServer(0).start()
        System.setProperty("booking.server.url", server.url)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("booking.server.url")
    }

    /** The app's own API client, pointed at the server. */
    val api: ApiInterface get() = APIClient.getClient(APIClient.provideOkHttpClient())!!.create(ApiInterface::class.java)

    /** Logs in through the server and stores the login as the login screen does; gives the token. */
    fun logIn(email: String, password: String): String {
        val user = User().apply { this.email = email; this.password = password }
        val login = api.login("Android", LoginRequest().apply { this.user = user }).execute().body()!!
        ModelPreferencesManager.putLoginResponse(login)
        return login.body!!.customer!!.authenticationToken!!
    }

    /** The night bus from Mumbai to Pune three days ahead, as the search lists it. */
    fun nightBusToPune(): Int = api.availableRoutes("1", "2", LocalDate.now().plusDays(3).toString()).execute()
        .body()!!.result!!.first { it.number == "CB-12" }.reservationId!!

    /** Books seats L2 and L3 on the night bus to Pune, paid from Asha's wallet; gives the PNR. */
    fun bookTwoSeatsFromTheWallet(token: String): String {
        val request = APIClient.gson.fromJson(
            """{"seat_details": [{"seat_number": "L2", "name": "Asha Patil", "age": "35", "sex": "Female"},
                {"seat_number": "L3", "name": "Ravi Patil", "age": "38", "sex": "Male"}],
                "contact_detail": {"email": "asha.patil@example.com", "mobile_number": "9876543210"}}""",
            BookETicketRequest::class.java
        )
        return api.bookETicket("${nightBusToPune()}", "1", "2", "103", "201", "false", "L2,L3", "", "1", "", "false", "true",
            "false", "", token, "false", "false", "", false, request).execute().body()!!["ticket_number"].asString
    }

    /** Starts the app at its launcher, as Android does, and opens the home screen it goes on to. */
    fun startApp(): HomeActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { shadowOf(splash).peekNextStartedActivity() != null }
        return next(splash, HomeActivity::class.java)
    }

    /**
     * Does the web view's part with the page loaded in [webView]: posts its form to the server's
     * payment page and reports the page that the browser is sent on to.
     */
    fun submitPage(webView: WebView) {
        val page = shadowOf(webView).lastLoadDataWithBaseURL.data.replace("&amp;", "&")
        val action = Regex("action='([^']*)'").find(page)!!.groupValues[1]
        val form = Regex("name='([^']*)' value='([^']*)'").findAll(page)
            .joinToString("&") { "${it.groupValues[1]}=${URLEncoder.encode(it.groupValues[2], "UTF-8")}" }
        val post = URL(action).openConnection() as HttpURLConnection
        post.instanceFollowRedirects = false
        post.doOutput = true
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        post.outputStream.use { it.write(form.toByteArray()) }
        val location = post.getHeaderField("Location")
        shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, location, false)
    }

    /** Runs the main looper until [done] holds (server replies arrive on it), for at most 10 s. */
    fun idleUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        shadowOf(Looper.getMainLooper()).idle()
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue("timed out waiting", done())
    }

    /** Opens the activity that [from] started last, with the Intent it started it with. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertNotNull("no activity started", intent)
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
