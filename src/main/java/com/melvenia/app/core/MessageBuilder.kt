package com.melvenia.app.core

import com.melvenia.app.data.Config

/**
 * Builds the reply from the active template: {tokens} are replaced with values from the settings.
 * A line whose substituted value is empty is dropped, together with its header line ending in ':'.
 */
object MessageBuilder {

    private val TOKEN = Regex("\\{([^{}]*)\\}")

    private val ASCII = mapOf(
        'ą' to 'a', 'ć' to 'c', 'ę' to 'e', 'ł' to 'l', 'ń' to 'n', 'ó' to 'o', 'ś' to 's', 'ź' to 'z', 'ż' to 'z',
        'Ą' to 'A', 'Ć' to 'C', 'Ę' to 'E', 'Ł' to 'L', 'Ń' to 'N', 'Ó' to 'O', 'Ś' to 'S', 'Ź' to 'Z', 'Ż' to 'Z',
    )

    /** The first reason the message can't be sent, as a sentence, or null when it can. */
    fun problem(config: Config): String? = when {
        config.email.isBlank() -> "Podaj e-mail dla klientów."
        render(config).isBlank() -> "Treść wiadomości jest pusta."
        else -> null
    }

    /** The message as it is sent: the segments' texts joined. */
    fun render(config: Config): String = segments(config).joinToString("") { it.text }

    fun segments(config: Config): List<Segment> {
        val values = values(config)
        val lines = mutableListOf<List<Segment>>()
        for (line in config.activeTemplateText().split("\n")) {
            val parts = mutableListOf<Segment>()
            var emptyValue = false
            var start = 0
            for (match in TOKEN.findAll(line)) {
                val value = values[match.groupValues[1]] ?: continue
                if (value.isEmpty()) emptyValue = true
                if (match.range.first > start) parts += Segment(line.substring(start, match.range.first), false)
                parts += Segment(value, true)
                start = match.range.last + 1
            }
            if (emptyValue) {
                // The header ("...:") of a dropped value goes with it.
                if (lines.lastOrNull()?.let { text(it).trimEnd().endsWith(":") } == true) lines.removeAt(lines.lastIndex)
                continue
            }
            if (start < line.length) parts += Segment(line.substring(start), false)
            // Runs of blank lines fold to one; leading blank lines go.
            if (text(parts).isBlank() && (lines.isEmpty() || text(lines.last()).isBlank())) continue
            lines += parts
        }
        while (lines.isNotEmpty() && text(lines.last()).isBlank()) lines.removeAt(lines.lastIndex)

        val result = mutableListOf<Segment>()
        lines.forEachIndexed { i, parts ->
            if (i > 0) result += Segment("\n", false)
            result += parts
        }
        return if (config.asciiOnly) result.map { it.copy(text = ascii(it.text)) } else result
    }

    private fun values(config: Config): Map<String, String> {
        val returnDate = config.returnDate.trim()
        return mapOf(
            "email" to config.email.trim(),
            "telefon" to if (config.includePhone) config.phone.trim() else "",
            "data" to returnDate,
            "do kiedy" to returnDate,
            "do kiedy (dzien)" to returnDate,
            "stopka" to config.signature.trim(),
            "niedostepny" to if (config.feminine) "niedostępna" else "niedostępny",
        )
    }

    private fun text(parts: List<Segment>): String = parts.joinToString("") { it.text }

    private fun ascii(text: String): String = text.map { ASCII[it] ?: it }.joinToString("")
}
