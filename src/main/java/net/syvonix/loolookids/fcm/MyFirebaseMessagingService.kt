/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * SplashActivity when tapped. onMessageReceived reads the title and body from the message's
 * notification payload and builds the notification on the channel whose id is stored in resources.
 * It then attaches a PendingIntent and posts the notification under an id taken from the current
 * time. onNewToken only defers to the base class.
 */
package net.syvonix.loolookids.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import net.syvonix.cleoandcuquin.R
import net.syvonix.loolookids.ui.splash.SplashActivity

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        // Messages without a notification payload fall back to empty strings, so an empty
        // notification is still posted.
        val title = message.notification?.title ?: ""
        val description = message.notification?.body ?: ""

        val builder = NotificationCompat.Builder(this, getString(R.string.notifications_channel_id))
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(NotificationCompat.BigTextStyle().bigText(description))

        // Before notification channels, sound, vibration and lights are set on the notification itself
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setDefaults(
                    NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE or NotificationCompat.DEFAULT_LIGHTS
            )
        }

        val resultIntent = Intent(this, SplashActivity::class.java)
        // If SplashActivity is already in the task, the activities above it are cleared.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_IMMUTABLE exists from API 23. With request code 0 and FLAG_UPDATE_CURRENT, all
        // notifications share one PendingIntent that is updated in place.
        val resultPendingIntent: PendingIntent? = PendingIntent.getActivity(
            this, 0, resultIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setContentIntent(resultPendingIntent)

        val notification = builder.build()
        // Keeps only the low 32 bits of the millisecond clock, so the id may be negative. Messages
        // arriving in different milliseconds get distinct ids and each stays visible.
        val notificationId = System.currentTimeMillis().toInt()
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(notificationId, notification)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
