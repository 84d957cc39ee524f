/*
 * Holds one snapshot of reply settings and works out which template text is active and whether the
 * return day has arrived.
 */
package com.melvenia.app.data

import com.melvenia.app.core.Presets
import java.time.LocalDate

data class Config(
    val email: String = "",
    val phone: String = "",
    val includePhone: Boolean = true,
    val returnDate: String = "",
    val returnEpochDay: Long = -1L,
    val signature: String = "",
    val feminine: Boolean = false,
    val asciiOnly: Boolean = false,
    val selectedId: String = Presets.default.id,
    val templates: List<UserTemplate> = emptyList()
) {
    /**
     * A value of -1 means unset. A stored day equal to today already counts as passed.
     */
    val isReturnDatePassed: Boolean
        get() = returnEpochDay >= 0 && LocalDate.now().toEpochDay() >= returnEpochDay

    fun activeTemplateText(): String {
        // A user template wins over a preset that has the same id.
        templates.firstOrNull { it.id == selectedId }?.let { return it.text }
        Presets.byId(selectedId)?.let { return it.text }
        return Presets.default.text
    }
}
