package com.melvenia.app.core

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.melvenia.app.data.AppSettings
import com.melvenia.app.data.Config
import com.melvenia.app.receivers.ReminderReceiver
import java.time.LocalDate
import java.time.ZoneId

/** The one alarm that wakes ReminderReceiver while away mode is on. */
object AwayAlarm {

    private const val DAY_MS = 24L * 60L * 60L * 1000L

    /** At the start of the return day while that is still ahead, else a day from now; none while off. */
    fun sync(context: Context, config: Config) {
        val alarms = context.getSystemService(AlarmManager::class.java)
        val tick = PendingIntent.getBroadcast(
            context,
            0,
            Intent(context, ReminderReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        if (!AppSettings(context).awayEnabled) {
            alarms.cancel(tick)
            return
        }
        val now = System.currentTimeMillis()
        val returnDay = if (config.returnEpochDay >= 0) {
            LocalDate.ofEpochDay(config.returnEpochDay).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        } else {
            -1L
        }
        alarms.set(AlarmManager.RTC_WAKEUP, if (returnDay > now) returnDay else now + DAY_MS, tick)
    }
}
