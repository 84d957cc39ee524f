/*
 * Persists the reply configuration, the away flag and a last-reminder timestamp in one private
 * SharedPreferences file. The config property builds a fresh Config from individual keys on every
 * read and writes every field back in a single edit on assignment, so callers change settings by
 * copying the current value and assigning it back. User templates are stored as one JSON array
 * string, which the two private helpers encode and decode.
 */
package com.melvenia.app.data

import android.content.Context
import android.content.SharedPreferences
import com.melvenia.app.core.Presets
import org.json.JSONArray
import org.json.JSONObject

class AppSettings(context: Context) {

    /**
     * Uses the application context so that holding this object does not keep an Activity alive.
     */
    private val prefs = context.applicationContext.getSharedPreferences(
        "melvenia_settings",
        Context.MODE_PRIVATE
    )

    /**
     * Each get reads every key anew and returns a new Config, so changes take effect only when
     * assigned back. Missing keys yield the Config defaults: for example, no stored selection
     * gives the default preset id and no stored epoch day gives -1.
     */
    var config: Config
        get() = Config(
            email = prefs.getString(KEY_EMAIL, "") ?: "",
            phone = prefs.getString(KEY_PHONE, "") ?: "",
            includePhone = prefs.getBoolean(KEY_INCLUDE_PHONE, true),
            returnDate = prefs.getString(KEY_RETURN_DATE, "") ?: "",
            returnEpochDay = prefs.getLong(KEY_RETURN_EPOCH_DAY, -1L),
            signature = prefs.getString(KEY_SIGNATURE, "") ?: "",
            feminine = prefs.getBoolean(KEY_FEMININE, false),
            asciiOnly = prefs.getBoolean(KEY_ASCII_ONLY, false),
            selectedId = prefs.getString(KEY_SELECTED, null) ?: Presets.default.id,
            templates = decodeTemplates(prefs.getString(KEY_TEMPLATES, null))
        )
        set(value) {
            // All fields go through one editor and one apply, which updates the in-memory values
            // at once and writes to disk in the background.
            prefs.edit()
                .putString(KEY_EMAIL, value.email)
                .putString(KEY_PHONE, value.phone)
                .putBoolean(KEY_INCLUDE_PHONE, value.includePhone)
                .putString(KEY_RETURN_DATE, value.returnDate)
                .putLong(KEY_RETURN_EPOCH_DAY, value.returnEpochDay)
                .putString(KEY_SIGNATURE, value.signature)
                .putBoolean(KEY_FEMININE, value.feminine)
                .putBoolean(KEY_ASCII_ONLY, value.asciiOnly)
                .putString(KEY_SELECTED, value.selectedId)
                .putString(KEY_TEMPLATES, encodeTemplates(value.templates))
                .apply()
        }

    var awayEnabled: Boolean
        get() = prefs.getBoolean(KEY_AWAY, false)
        set(value) {
            prefs.edit().putBoolean(KEY_AWAY, value).apply()
        }

    var lastReminderAt: Long
        get() = prefs.getLong(KEY_LAST_REMINDER, 0L)
        set(value) {
            prefs.edit().putLong(KEY_LAST_REMINDER, value).apply()
        }

    private fun encodeTemplates(list: List<UserTemplate>): String {
        val array = JSONArray()
        for (t in list) {
            array.put(
                JSONObject()
                    .put("id", t.id)
                    .put("name", t.name)
                    .put("text", t.text)
            )
        }
        return array.toString()
    }

    /**
     * A null or blank string yields an empty list. Any parse error, such as one entry lacking a
     * name field, discards the whole list rather than only that entry.
     */
    private fun decodeTemplates(json: String?): List<UserTemplate> {
        if (json.isNullOrBlank()) return emptyList()
        return try {
            val array = JSONArray(json)
            (0 until array.length()).map { i ->
                val o = array.getJSONObject(i)
                UserTemplate(
                    id = o.getString("id"),
                    name = o.getString("name"),
                    text = o.getString("text")
                )
            }
        } catch (_: Exception) {
            emptyList()
        }
    }

    private companion object {
        const val KEY_EMAIL = "email"
        const val KEY_PHONE = "phone"
        const val KEY_INCLUDE_PHONE = "include_phone"
        const val KEY_RETURN_DATE = "return_date"
        const val KEY_RETURN_EPOCH_DAY = "return_epoch_day"
        const val KEY_SIGNATURE = "signature"
        const val KEY_FEMININE = "feminine"
        const val KEY_ASCII_ONLY = "ascii_only"
        const val KEY_SELECTED = "selected_template"
        const val KEY_TEMPLATES = "user_templates"
        const val KEY_AWAY = "away_enabled"
        const val KEY_LAST_REMINDER = "last_reminder_at"
    }
}
