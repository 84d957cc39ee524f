package com.melvenia.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melvenia.app.core.AwayAlarm
import com.melvenia.app.core.AwayNotifications
import com.melvenia.app.data.AppSettings

/**
 * Fires the away-mode reminder and keeps the standing notification fresh.
 *
 * Each tick posts the reminder, refreshes the ongoing notification, and then
 * re-syncs the alarm.
 */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Settings are read fresh on every tick, since the receiver keeps no state between
        // broadcasts.
        val settings = AppSettings(context)
        // Away mode was switched off while the alarm was still pending.
        if (!settings.awayEnabled) return

        val config = settings.config

        AwayNotifications.postReminder(context, config)
        AwayNotifications.refreshOngoing(context, config)

        // Syncing last passes the same config snapshot used for both notifications.
        AwayAlarm.sync(context, config)
    }
}
