package com.pelvemex.mba.tsoperator

import android.app.Activity
import android.os.Looper

import bookingserver.BookingServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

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
