package com.pelvemex.mba.tsoperator.fcm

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
 * screen with the message, and its close button removes it.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

    @Test
    fun aPushBecomesANotificationThatOpensTheSplashAndCloses() {
        val app = RuntimeEnvironment.getApplication()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        Robolectric.setupService(FirebaseMessageReceiver::class.java)
            .onMessageReceived(RemoteMessage(mapOf("title" to "Monsoon offer", "body" to "Goa trips 15% off")))
        val notification = manager.allNotifications.single()

        notification.contentIntent.send()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        assertEquals("Monsoon offer", opened.getStringExtra("noti_title"))
        assertEquals("Goa trips 15% off", opened.getStringExtra("noti_message"))

        notification.actions.last().actionIntent.send()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0, manager.allNotifications.size)
    }
}
