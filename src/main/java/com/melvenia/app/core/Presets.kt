/*
 * Holds a fixed, ordered catalogue of five auto-reply templates, built once when the object is
 * first used and never changed afterwards. Each template's text mixes plain Polish wording with
 * curly-brace placeholders such as {data}, {email}, {telefon}, {stopka} and, in two templates,
 * {niedostepny}. A template is reached either as the default, which is the first entry, or by an
 * exact id match.
 */
package com.melvenia.app.core

/**
 * Gotowe szablony autoodpowiedzi. {placeholdery} w nawiasach klamrowych
 * są podstawiane z ustawień użytkownika.
 */
object Presets {

    /**
     * Order matters because index 0 serves as the default. The templates use different
     * placeholders: the formal one has no {data}, and the short one has no {telefon} and uses
     * single line breaks to keep the message to fewer SMS parts. Every text ends with {stopka}.
     */
    val list: List<Preset> = listOf(
        Preset(
            id = "p_poza_zasiegiem",
            name = "Poza zasięgiem",
            description = "Uprzejmy i uniwersalny. Domyślny.",
            text =
                "Dziękuję za kontakt.\n\n" +
                "Jestem obecnie poza zasięgiem i nie mogę odebrać telefonu.\n" +
                "Wracam {data}.\n\n" +
                "Proszę o wiadomość e-mail:\n{email}\n\n" +
                "W pilnych sprawach proszę o kontakt telefoniczny:\n{telefon}\n\n" +
                "Odpowiem najszybciej, jak to możliwe.\n\n" +
                "{stopka}"
        ),
        Preset(
            id = "p_1_2_dni",
            name = "Nieobecność 1–2 dni",
            description = "Krótka nieobecność, odpowiedź zaraz po powrocie.",
            text =
                "Dziękuję za wiadomość.\n\n" +
                "Przez najbliższe dni jestem {niedostepny} i nie mogę odebrać telefonu.\n" +
                "Wracam {data}.\n\n" +
                "Proszę o kontakt mailowy:\n{email}\n\n" +
                "W sprawach pilnych zapraszam do rozmowy telefonicznej:\n{telefon}\n\n" +
                "Odpowiem niezwłocznie po powrocie.\n\n" +
                "{stopka}"
        ),
        Preset(
            id = "p_urlop",
            name = "Urlop",
            description = "Dłuższa nieobecność, z datą powrotu.",
            text =
                "Dziękuję za wiadomość.\n\n" +
                "Jestem na urlopie i nie odbieram połączeń.\n" +
                "Wracam {data}.\n\n" +
                "W sprawach pilnych proszę o kontakt:\n{telefon}\n\n" +
                "Pozostałe sprawy proszę kierować na adres e-mail:\n{email}\n\n" +
                "Odpowiem po powrocie z urlopu.\n\n" +
                "{stopka}"
        ),
        Preset(
            id = "p_formalny",
            name = "Formalny, w imieniu firmy",
            description = "Forma „my”: Szanowni Państwo.",
            text =
                "Szanowni Państwo,\n\n" +
                "dziękujemy za kontakt. Obecnie nie możemy odebrać połączenia.\n\n" +
                "Prosimy o wiadomość e-mail:\n{email}\n\n" +
                "W pilnych sprawach prosimy o kontakt telefoniczny:\n{telefon}\n\n" +
                "Odpowiemy najszybciej, jak to możliwe.\n\n" +
                "{stopka}"
        ),
        Preset(
            id = "p_krotki",
            name = "Krótki",
            description = "Oszczędny, mniej SMS-ów.",
            text =
                "Jestem {niedostepny} i nie mogę rozmawiać.\n" +
                "Wracam {data}.\n" +
                "Proszę o wiadomość e-mail: {email}\n" +
                "{stopka}"
        )
    )

    /**
     * Re-read from index 0 on each access, so reordering the list changes the default; the list is
     * non-empty, so this cannot go out of range.
     */
    val default: Preset get() = list[0]

    /**
     * Compares ids exactly and case-sensitively and returns the first match; a null, blank or
     * unknown id yields null, leaving any fallback such as default to the caller.
     */
    fun byId(id: String?): Preset? = list.find { it.id == id }
}
