/*
 * Receives FCM messages and shows each one as a notification with a custom expanded layout.
 * onMessageReceived takes the title, body, image and link from the data payload, or else from the
 * notification payload, and passes them to showNotification. That method fills the RemoteViews,
 * downloads the image when one is given, and adds a tap intent to SplashActivity carrying the text
 * as extras. It also adds a close action that broadcasts to ButtonReceiver and, when a link
 * exists, a "VISIT LINK" action, then posts under a random id. showUpdateDialog and
 * getBitmapfromUrl are separate helpers that no shown code here calls.
 */
package com.pelvemex.mba.tsoperator.fcm

import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.pelvemex.mba.tsoperator.R
import com.pelvemex.mba.tsoperator.activity.splashscreen.SplashActivity
import com.pelvemex.mba.tsoperator.app_data.AppData
import com.pelvemex.mba.tsoperator.pojo.FirebaseCloudMessage
import com.pelvemex.mba.tsoperator.receiver.ButtonReceiver
import com.pelvemex.mba.tsoperator.util.extentions.toast
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

class FirebaseMessageReceiver : FirebaseMessagingService() {

    companion object {
        private var cloudMessage: FirebaseCloudMessage? = null
        private val CHANNEL_ID = "MITRA_ANDROID_random_digits"
        private val DATABASE_NAME = "db_notification"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        var title =
            if (remoteMessage.data["title"].equals("")) if (!remoteMessage.data["title"]
                    .isNullOrEmpty()
            ) remoteMessage.data["title"].toString() else "" else remoteMessage.data["title"].toString()
        val content =
            if (remoteMessage.data["body"].equals("")) if (!remoteMessage.data["body"]
                    .isNullOrEmpty()
            ) remoteMessage.data["body"].toString() else "" else remoteMessage.data["body"].toString()
        val imageUrl =
            if (remoteMessage.data["image_url"].equals("")) if (!remoteMessage.data["image_url"]
                    .isNullOrEmpty()
            ) remoteMessage.data["image_url"].toString() else "" else remoteMessage.data["image_url"].toString()
        // The data payload wins only when both "title" and "body" are present. Its picture comes
        // from the "image" key and its link from "push_url".
        if (remoteMessage.data["title"] != null && remoteMessage.data["body"] != null) {
            showNotification(
                remoteMessage.data["title"],
                remoteMessage.data["body"],
                remoteMessage.data["image"],
                remoteMessage.data["push_url"]
            )
        } else if (remoteMessage.notification != null) {
            // A notification-only payload never carries a link, so no "VISIT LINK" action is
            // added.
            showNotification(
                remoteMessage.notification!!.title,
                remoteMessage.notification!!.body,
                remoteMessage.notification!!.imageUrl.toString(), null
            )
        }
    }

    private fun getCustomDesign(
        title: String?,
        message: String?
    ): RemoteViews {
        val remoteViews = RemoteViews(applicationContext.packageName, R.layout.notification_layout)
        remoteViews.setTextViewText(R.id.header_title, title)
        remoteViews.setTextViewText(R.id.message, message)
        return remoteViews
    }

    /**
     * FirebaseMessagingService calls onMessageReceived off the main thread, which lets this method
     * do the blocking image download inline.
     */
    fun showNotification(title: String?, message: String?, imageUrl: String?, customURL: String?) {
        Log.d("ShowNotification", "$message $imageUrl $title")
        try {
            val customView = RemoteViews(applicationContext.packageName, R.layout.notification_layout)
            if (title.isNullOrEmpty() || title == "") {
                customView.setViewVisibility(R.id.header_title, View.GONE)
            }
            if (message.isNullOrEmpty() || message == "") {
                customView.setViewVisibility(R.id.message, View.GONE)
            }
            // Only an empty string hides the picture at once. Any other value is fetched, and an
            // IOException during the fetch hides the picture instead.
            if (imageUrl.isNullOrEmpty() && imageUrl == "") {
                customView.setViewVisibility(R.id.notification_big_picture, View.GONE)
            } else {
                try {
                    val url = URL(imageUrl)
                    val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
                    val inputStream = connection.getInputStream()
                    // use closes the stream after decoding. decodeStream gives null for data it
                    // cannot decode, which leaves the image view empty.
                    val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                    customView.setImageViewBitmap(R.id.notification_big_picture, bitmap)
                } catch (e: IOException) {
                    Log.d("TAG", "Error loading image: ${e.message}")
                    customView.setViewVisibility(R.id.notification_big_picture, View.GONE)
                }
            }
            customView.setTextViewText(R.id.header_title, title)
            customView.setTextViewText(R.id.message, message)
            // The value in 0..100 is both the notification id and the close button's request code.
            // A new message that draws the same number replaces the one already shown.
            val random = (0..100).random()
            val intent = Intent(applicationContext, SplashActivity::class.java)
            intent.putExtra("noti_title", title)
            intent.putExtra("noti_message", message)
            intent.putExtra("noti_image", imageUrl)
            intent.putExtra("noti_id", random)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The request code is the low 8 bits of the clock, so a time ending in 0x1234 gives
            // 0x34 = 52. Extras do not count when Android matches PendingIntents, so a reused code
            // with an equal intent returns the existing one with its old extras.
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                this, (System.currentTimeMillis() and 0xff).toInt() /* Request code */, intent,
                PendingIntent.FLAG_IMMUTABLE
            )

            val buttonIntent = Intent(applicationContext, ButtonReceiver::class.java)
            buttonIntent.putExtra("notificationId", random)
            // Giving notificationId both as an extra and as the request code keeps each posted
            // notification's close action separate.
            val buttonPI =
                PendingIntent.getBroadcast(applicationContext, random, buttonIntent, PendingIntent.FLAG_IMMUTABLE)

            val visitLinkIntent = Intent(Intent.ACTION_VIEW)
            if (!customURL.isNullOrEmpty()) {
                visitLinkIntent.data = Uri.parse(customURL)
            }
            // Request code 0 is shared, but the data Uri counts when intents are matched, so each
            // different link gets its own PendingIntent.
            val visitLinkPI =
                PendingIntent.getActivity(applicationContext, 0, visitLinkIntent, PendingIntent.FLAG_IMMUTABLE)

            val builder = NotificationCompat.Builder(applicationContext,"notification_channel")
                .setCustomBigContentView(customView)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setShowWhen(true).apply {
                    if(!customURL.isNullOrEmpty()){
                        addAction(R.drawable.ic_notifications_black_24dp, "VISIT LINK", visitLinkPI)
                    }
                    addAction(R.drawable.ic_close, getString(R.string.closeNotification), buttonPI)
                    // The pattern alternates wait and vibrate in milliseconds: wait 1 s, buzz 1 s,
                    // wait 1 s, buzz 1 s, wait 1 s. From Android O the channel's settings apply
                    // instead.
                    setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
                    setOnlyAlertOnce(true)
                    setContentTitle(title)
                    setContentText(message)
                    setStyle(NotificationCompat.DecoratedCustomViewStyle())
                    setContentIntent(pendingIntent)
                    // This later call replaces the launcher icon set earlier in the chain.
                    setSmallIcon(R.drawable.ic_noti)
                }
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists changes nothing important, so repeating this
            // on each message leaves the first settings in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel("notification_channel", "web_app", NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            notificationManager.notify(random, builder.build())
        } catch (e: Exception) {
            // A notification that cannot be built is dropped and logged
            Log.e("ShowNotification", "Error showing notification", e)
        }
    }

    /**
     * A critical update offers only "Update", and the dialog cannot be dismissed by back or
     * outside touch in either case. A non-critical one also has "Cancel", which only dismisses.
     */
    fun showUpdateDialog(
        isCritical: Boolean,
        url: String,
        title: String
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle(title)
        if (isCritical) {
            builder.setMessage("This app will not work. App needs to update it to improve its compatibility.")
            builder.setCancelable(false)
        } else {
            builder.setMessage("A new version is available for your Device. Would you like to update?")
            builder.setNegativeButton(
                "Cancel"
            ) { dialog, which -> dialog.dismiss() }
        }

        builder.setPositiveButton(
            "Update"
        ) { dialog, which ->
            val uri = Uri.parse(AppData.androidUrl)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(goToMarket)
            } catch (anfe: Exception) {
                toast("Unable to find the application")
            }
        }
        val alert11 = builder.create()
        alert11.show()
    }

    /**
     * Returns the decoded bitmap, or null when any exception occurs during connection or reading,
     * or when the data cannot be decoded.
     */
    fun getBitmapfromUrl(imageUrl: String?): Bitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.getInputStream()
            BitmapFactory.decodeStream(input)
        } catch (e: Exception) {
            // Log exception
            Log.e("awesome", "Error in getting notification image: " + e.localizedMessage)
            null
        }
    }

}
