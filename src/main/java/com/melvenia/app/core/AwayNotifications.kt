/*
 * Posts two notifications on one channel that is created on first use. The ongoing one tells
 * whether a return date is set. The reminder says the return date has passed and is held to one a
 * day through AppSettings.lastReminderAt. Both are built by builder, so tapping either opens
 * MainActivity. Every post goes through manager, which creates the channel if it is missing.
 */
package com.melvenia.app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.melvenia.app.MainActivity
import com.melvenia.app.R
import com.melvenia.app.data.AppSettings
import com.melvenia.app.data.Config

/** The ongoing away-mode notification and the reminder to switch away mode off. */
object AwayNotifications {

    /**
     * Public so AwayMode.disable can cancel exactly this notification; notifying again with the
     * same id replaces it instead of adding another.
     */
    const val ONGOING_ID = 1
    private const val REMINDER_ID = 2
    private const val CHANNEL_ID = "away_mode"
    private const val DAY_MS = 24L * 60L * 60L * 1000L

    fun refreshOngoing(context: Context, config: Config) {
        val text = if (config.returnDate.isBlank()) {
            "Odpisuję na nieodebrane połączenia i SMS-y."
        } else {
            "Wracasz ${config.returnDate.trim()}."
        }
        manager(context).notify(
            ONGOING_ID,
            builder(context, "Tryb nieobecności jest włączony", text).setOngoing(true).build(),
        )
    }

    /** Posts the reminder once the return date has come, at most once a day. */
    fun postReminder(context: Context, config: Config) {
        if (!config.isReturnDatePassed) return
        val settings = AppSettings(context)
        val now = System.currentTimeMillis()
        val last = settings.lastReminderAt
        // Zero means no reminder yet. Example: a reminder posted 20 hours ago gives now - last
        // below DAY_MS, so nothing is posted until a full 24 hours have gone by.
        if (last != 0L && now - last < DAY_MS) return
        manager(context).notify(
            REMINDER_ID,
            builder(context, "Data powrotu już minęła", "Wyłącz tryb nieobecności, jeśli już jesteś z powrotem.")
                .setAutoCancel(true)
                .build(),
        )
        // The time is stored only after notify, so the daily window counts from the post that went
        // out.
        settings.lastReminderAt = now
    }

    private fun builder(context: Context, title: String, text: String): Notification.Builder {
        // Request code 0 with FLAG_UPDATE_CURRENT makes both notifications share one PendingIntent
        // to MainActivity.
        val open = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_away)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(open)
    }

    private fun manager(context: Context): NotificationManager {
        val manager = context.getSystemService(NotificationManager::class.java)
        // On API 26 and later a notification needs an existing channel, so the channel is created
        // here before any notify.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Tryb nieobecności", NotificationManager.IMPORTANCE_DEFAULT),
            )
        }
        return manager
    }
}
