package com.melvenia.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import com.melvenia.app.core.ReplyEngine

/** Feeds the phone-state broadcasts to CallTracker and replies to a missed call. */
class CallReceiver : BroadcastReceiver() {

    // EXTRA_INCOMING_NUMBER is deprecated but still the number in PHONE_STATE broadcasts.
    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != TelephonyManager.ACTION_PHONE_STATE_CHANGED) return
        val tracker = CallTracker(context)
        when (intent.getStringExtra(TelephonyManager.EXTRA_STATE)) {
            TelephonyManager.EXTRA_STATE_RINGING ->
                tracker.onRinging(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
            TelephonyManager.EXTRA_STATE_OFFHOOK -> tracker.onOffhook()
            TelephonyManager.EXTRA_STATE_IDLE ->
                tracker.onIdle()?.let { ReplyEngine.handle(context, it, ReplyEngine.SOURCE_CALL) }
        }
    }
}
