package com.pelvemex.mba.tsoperator.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

import com.pelvemex.mba.tsoperator.activity.splashscreen.SplashActivity
import com.google.firebase.messaging.RemoteMessage

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A push message as Firebase hands it to the app becomes a notification that opens the splash
 * screen with the message, and its close button removes it and no other.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

    @Test
    fun aPushBecomesANotificationThatOpensTheSplashAndCloses() {
        val app = RuntimeEnvironment.getApplication()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val receiver = Robolectric.setupService(FirebaseMessageReceiver::class.java)
        receiver.onMessageReceived(RemoteMessage(mapOf("title" to "Monsoon offer", "body" to "Goa trips 15% off")))
        val notification = manager.allNotifications.single()
        // A message that draws a shown one's id (1 in 101) replaces it, as on a device; it is sent again then.
        repeat(5) { if (manager.allNotifications.size < 2) receiver.onMessageReceived(RemoteMessage(mapOf("title" to "Route news", "body" to "New stop at Lonavala"))) }
        val news = manager.allNotifications.first { it.extras.getString(Notification.EXTRA_TITLE) == "Route news" }

        notification.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        assertEquals("Monsoon offer", opened.getStringExtra("noti_title"))
        assertEquals("Goa trips 15% off", opened.getStringExtra("noti_message"))

        news.actions.last().actionIntent.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf(notification), manager.allNotifications)
        notification.actions.last().actionIntent.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, manager.allNotifications.size)
    }
}
