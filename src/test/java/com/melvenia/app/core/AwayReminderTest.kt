/*
 * Sends ReminderReceiver's broadcast with a return day in the past. The reminder must come once
 * per day next to the ongoing notification, and nothing may be posted once away mode is off.
 */
package com.melvenia.app.core

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.melvenia.app.context
import com.melvenia.app.data.AppSettings
import com.melvenia.app.data.Config
import com.melvenia.app.receivers.ReminderReceiver
import com.melvenia.app.saveAwayConfig
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AwayReminderTest {

    private val notifications: NotificationManager = context.getSystemService(NotificationManager::class.java)

    private fun tick(): List<String?> {
        // Clearing first makes each call return only what this one broadcast posted.
        notifications.cancelAll()
        context.sendBroadcast(Intent(context, ReminderReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(notifications).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }
    }

    @Test
    fun passedReturnDateRemindsOnceADayWhileAwayModeIsOn() {
        val yesterday = LocalDate.now().minusDays(1).toEpochDay()
        saveAwayConfig(Config(email = "a@b.pl", returnDate = "wczoraj", returnEpochDay = yesterday))

        assertEquals(setOf("Data powrotu już minęła", "Tryb nieobecności jest włączony"), tick().toSet())
        assertTrue(AppSettings(context).lastReminderAt > 0)
        // lastReminderAt was just set, so a second tick within the day posts only the ongoing
        // notification.
        assertEquals(listOf("Tryb nieobecności jest włączony"), tick())

        // The throttle is reset so that the empty result can come only from away mode being off,
        // not from the daily limit.
        AppSettings(context).lastReminderAt = 0L
        AppSettings(context).awayEnabled = false
        assertEquals(emptyList<String>(), tick())
    }
}
