/*
 * Checks that a Config stored through AppSettings reads back equal from a new instance, that a
 * stored template list with a missing field reads as empty, and which text activeTemplateText
 * picks.
 */
package com.melvenia.app.data

import android.content.Context
import com.melvenia.app.context
import com.melvenia.app.core.Presets
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {

    @Test
    fun templatesAndSelectionSurviveANewInstanceAndAMalformedListGivesNone() {
        val templates = listOf(UserTemplate("u1", "Urlop", "Wracam {data}."), UserTemplate("u2", "Krótki", "Pa"))
        AppSettings(context).config = Config(email = "a@b.pl", selectedId = "u2", templates = templates)
        assertEquals(Config(email = "a@b.pl", selectedId = "u2", templates = templates), AppSettings(context).config)

        // This entry lacks its text, so the whole list is dropped instead of being read in part.
        context.getSharedPreferences("melvenia_settings", Context.MODE_PRIVATE).edit()
            .putString("user_templates", """[{"id":"u1","name":"Urlop"}]""").commit()
        assertEquals(emptyList<UserTemplate>(), AppSettings(context).config.templates)
    }

    @Test
    fun activeTemplateTextFollowsTheSelection() {
        val config = Config(templates = listOf(UserTemplate("u1", "Mój", "Mój tekst")))
        assertEquals("Mój tekst", config.copy(selectedId = "u1").activeTemplateText())
        assertEquals(Presets.list[4].text, config.copy(selectedId = "p_krotki").activeTemplateText())
        // An unknown id falls back to the default preset. The line above expects p_krotki to be
        // the fifth entry of Presets.list.
        assertEquals(Presets.default.text, config.copy(selectedId = "nie_ma").activeTemplateText())
    }
}
