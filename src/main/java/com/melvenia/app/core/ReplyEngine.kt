package com.melvenia.app.core

import android.content.Context
import com.melvenia.app.data.AppSettings
import com.melvenia.app.data.ReplyDb

/**
 * Punkt wejścia logiki autoodpowiedzi.
 * Blokujący (używa SQLite) - nie wywoływać z głównego wątku.
 */
object ReplyEngine {

    const val SOURCE_SMS = "SMS"
    const val SOURCE_CALL = "CALL"

    /**
     * 86,400,000 ms; also the length of the once-per-number reply window.
     */
    private const val DAY_MS = 24L * 60L * 60L * 1000L
    /**
     * 30 days, 2,592,000,000 ms; this needs Long arithmetic and would overflow Int.
     */
    private const val KEEP_HISTORY_MS = 30L * DAY_MS

    fun handle(context: Context, rawNumber: String?, source: String) {
        val appContext = context.applicationContext
        val settings = AppSettings(appContext)

        // 1. Włącznik główny
        if (!settings.awayEnabled) return

        val config = settings.config

        // 2. Komplet ustawień
        if (MessageBuilder.problem(config) != null) return

        // 3. Treść
        val body = MessageBuilder.render(config).trim()
        // Nothing is sent when the rendered text is only whitespace.
        if (body.isEmpty()) return

        // 4. Numer: komórkowy E.164
        val to = PhoneUtil.normalizeMobile(rawNumber) ?: return

        val db = ReplyDb(appContext)
        try {
            // One timestamp drives the reply window check, the log entry and the prune cutoff.
            val now = System.currentTimeMillis()

            // 5. Raz na dobę na numer
            if (db.wasRepliedSince(to, now - DAY_MS)) return

            // 6. Wysyłka i log
            db.insert(to, source, now, SmsSender.send(appContext, to, body))

            // 7. Sprzątanie starych wpisów historii
            db.prune(now - KEEP_HISTORY_MS)
        } catch (e: Exception) {
            // błędy bazy danych są pomijane
        } finally {
            // Runs on the early return inside try as well.
            db.close()
        }
    }
}
