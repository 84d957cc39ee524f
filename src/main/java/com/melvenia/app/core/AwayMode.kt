package com.melvenia.app.core

import android.app.NotificationManager
import android.content.Context
import com.melvenia.app.data.AppSettings

/** Switches what away mode keeps running: the ongoing notification and the reminder alarm. */
object AwayMode {

    fun enable(context: Context) {
        val config = AppSettings(context).config
        AwayNotifications.refreshOngoing(context, config)
        AwayAlarm.sync(context, config)
    }

    fun disable(context: Context) {
        context.getSystemService(NotificationManager::class.java).cancel(AwayNotifications.ONGOING_ID)
        AwayAlarm.sync(context, AppSettings(context).config)
    }

    /** Enables or disables, as the stored away flag says. */
    fun apply(context: Context) {
        if (AppSettings(context).awayEnabled) enable(context) else disable(context)
    }
}
