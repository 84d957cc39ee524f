package com.melvenia.app.receivers

import android.content.Context
import android.content.SharedPreferences

/**
 * Tracks a single incoming call's lifecycle so we only text a number that
 * actually RANG and then went unanswered.
 *
 * RINGING, OFFHOOK and IDLE arrive as separate phone-state broadcasts, so the
 * state is persisted in SharedPreferences rather than held in memory.
 */
class CallTracker(context: Context) {
    /**
     * Application context so the prefs handle does not keep the short-lived receiver context
     * alive.
     */
    private val prefs =
        context.applicationContext.getSharedPreferences("melvenia_call_state", Context.MODE_PRIVATE)

    /** A call has started ringing. Opens a session, or refreshes a stale one. */
    fun onRinging(number: String?) {
        val now = System.currentTimeMillis()
        val active = prefs.getBoolean(KEY_ACTIVE, false)
        val started = prefs.getLong(KEY_STARTED, 0L)

        // A session still marked active after STALE_MS is treated as abandoned
        // state and replaced by a fresh one.
        val stale = active && (now - started) > STALE_MS

        val editor = prefs.edit()
        // A repeated RINGING within a live session keeps its answered flag and start time; only a
        // missing or stale session is reset.
        if (!active || stale) {
            editor.putBoolean(KEY_ACTIVE, true)
                .putBoolean(KEY_ANSWERED, false)
                .putLong(KEY_STARTED, now)
                .remove(KEY_NUMBER)
        }

        // Keep the latest non-blank number reported for this session.
        if (!number.isNullOrBlank()) {
            editor.putString(KEY_NUMBER, number)
        }
        editor.apply()
    }

    /** The call was answered, so it no longer counts as a missed call. */
    fun onOffhook() {
        if (prefs.getBoolean(KEY_ACTIVE, false)) {
            // OFFHOOK with no open session, such as an outgoing call, is ignored rather than
            // opening one.
            prefs.edit().putBoolean(KEY_ANSWERED, true).apply()
        }
    }

    /**
     * The state is going idle: the call has ended or was rejected.
     *
     * Returns the number to auto-reply to, or null when nothing should be sent:
     * no call was being tracked or the call was answered. The session state is
     * cleared in every case.
     */
    fun onIdle(): String? {
        val active = prefs.getBoolean(KEY_ACTIVE, false)
        val answered = prefs.getBoolean(KEY_ANSWERED, false)
        val number = prefs.getString(KEY_NUMBER, null)

        // clear() wipes the whole file, so no key from this session carries into the next.
        prefs.edit().clear().apply()
        return if (active && !answered) number else null
    }

    companion object {
        private const val KEY_ACTIVE = "active"
        private const val KEY_ANSWERED = "answered"
        private const val KEY_NUMBER = "number"
        private const val KEY_STARTED = "started_at"

        /**
         * 120_000 ms is two minutes.
         */
        private const val STALE_MS = 120_000L
    }
}
