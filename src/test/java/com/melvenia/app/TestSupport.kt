package com.melvenia.app

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import com.android.internal.telephony.ISms
import com.melvenia.app.data.AppSettings
import com.melvenia.app.data.Config
import com.melvenia.app.data.ReplyDb
import com.melvenia.app.data.ReplyEntry
import java.io.ByteArrayOutputStream
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

val context: Context get() = ApplicationProvider.getApplicationContext()

/** Away mode on with a complete saved configuration, as after the user's first setup. */
fun saveAwayConfig(config: Config = Config(email = "biuro@firma.pl", phone = "600 100 200", selectedId = "p_krotki")) {
    AppSettings(context).config = config
    AppSettings(context).awayEnabled = true
}

/** Gives the Robolectric device the SMS service that SmsManager asks for its subscription. */
fun smsCapableDevice() {
    TelephonyManager.disableServiceHandleCaching()
    ShadowServiceManager.addBinderService("isms", ISms::class.java, ISms.Default())
}

fun grantPermissions() {
    shadowOf(context as Application).grantPermissions(
        Manifest.permission.RECEIVE_SMS,
        Manifest.permission.SEND_SMS,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.POST_NOTIFICATIONS,
    )
}

/** The number and text of the last SMS the app sent, multipart messages joined. */
fun lastSentSms(): Pair<String, String>? {
    val manager: SmsManager = context.getSystemService(SmsManager::class.java)
    val shadow = shadowOf(manager)
    shadow.lastSentMultipartTextMessageParams?.let { return it.destinationAddress to it.parts.joinToString("") }
    return shadow.lastSentTextMessageParams?.let { it.destinationAddress to it.text }
}

fun history(): List<ReplyEntry> = ReplyDb(context).use { it.recent(30) }

/** The broadcast Android sends for an incoming SMS: one 3GPP SMS-DELIVER PDU without text. */
fun smsReceivedIntent(from: String): Intent {
    val digits = from.removePrefix("+")
    val pdu = ByteArrayOutputStream().apply {
        write(0x00) // no SMSC address
        write(0x04) // SMS-DELIVER
        write(digits.length)
        write(0x91) // international number
        digits.padEnd(digits.length + digits.length % 2, 'F').chunked(2).forEach { write("${it[1]}${it[0]}".toInt(16)) }
        write(0x00) // protocol id
        write(0x00) // GSM 7-bit
        listOf(0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00).forEach { write(it) } // 2026-12-16 12:00:00
        write(0x00) // no text
    }.toByteArray()
    return Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
        .putExtra("pdus", arrayOf<Any>(pdu))
        .putExtra("format", "3gpp")
}
