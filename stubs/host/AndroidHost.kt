/*
 * Stand-in for the Android device that runs the app: Robolectric is the app's Android host here.
 * main() starts the booking server replacement (stubs/server) on 127.0.0.1, points the app at it
 * through the system property booking.server.url, and then does what Android does at a launch:
 * it creates the application and starts the manifest's launcher activity. It follows each activity
 * the app starts in turn, and prints each activity reached and the texts its screen shows.
 */
package host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import bookingserver.BookingServer

import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidHost {
    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Retrofit delivers callbacks on the main thread only on "Dalvik".
            System.setProperty("java.vm.name", "Dalvik")
            val server = BookingServer(0).start()
            System.setProperty("booking.server.url", server.url)
            println("Booking server at ${server.url}")
            val result = JUnitCore.runClasses(AndroidHost::class.java)
            result.failures.forEach { println(it.trace) }
            server.stop()
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            intent = null
            // Run the main looper while the app waits for the server, until it starts a screen
            // or settles.
            val deadline = System.currentTimeMillis() + 5_000
            while (intent == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
                intent = shadowOf(activity).nextStartedActivity
            }
            println("== ${type.simpleName}")
            texts(activity.window.decorView).forEach { println("   $it") }
            if (intent?.component == null) break
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
