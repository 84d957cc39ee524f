package com.melvenia.app.core

import android.content.Context
import android.os.Build
import android.telephony.SmsManager

/**
 * Wysyłanie SMS w tle, bez interakcji z użytkownikiem (SEND_SMS).
 * Zwraca true, gdy wysyłka została zlecona bez wyjątku; potwierdzenie
 * doręczenia nie jest sprawdzane.
 */
object SmsSender {

    fun send(context: Context, number: String, text: String): Boolean {
        return try {
            // From API 31, SmsManager comes from the system service; older versions use
            // getDefault.
            val manager = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.getSystemService(SmsManager::class.java)
            } else {
                @Suppress("DEPRECATION")
                SmsManager.getDefault()
            }

            // Longer text is split into several SMS parts and sent as one multipart message.
            val parts = manager.divideMessage(text)
            if (parts.size > 1) {
                manager.sendMultipartTextMessage(number, null, parts, null, null)
            } else {
                manager.sendTextMessage(number, null, text, null, null)
            }
            true
        } catch (e: Exception) {
            // Any exception, for example a missing SEND_SMS permission, yields false.
            false
        }
    }
}
