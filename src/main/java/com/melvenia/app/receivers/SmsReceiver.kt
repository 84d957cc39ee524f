/*
 * Passes the sender of each received SMS to ReplyEngine, tagged as an SMS source.
 */
package com.melvenia.app.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import com.melvenia.app.core.ReplyEngine

class SmsReceiver : BroadcastReceiver() {

    // Replies to the sender of the first message in the broadcast.
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return

        val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent)
        // Stops without replying when the broadcast holds no messages or the first has no
        // originating address.
        val sender = messages.firstOrNull()?.originatingAddress ?: return

        ReplyEngine.handle(context, sender, ReplyEngine.SOURCE_SMS)
    }
}
