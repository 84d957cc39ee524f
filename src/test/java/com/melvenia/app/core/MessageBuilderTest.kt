/*
 * Plain JVM tests of MessageBuilder. Each builds a Config whose one user template is selected,
 * then checks render, segments or problem.
 */
package com.melvenia.app.core

import com.melvenia.app.data.Config
import com.melvenia.app.data.UserTemplate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MessageBuilderTest {

    /**
     * The default email has spaces around it, which shows that values are trimmed.
     */
    private fun config(text: String, base: Config = Config(email = " biuro@firma.pl ")) =
        base.copy(selectedId = "t", templates = listOf(UserTemplate("t", "T", text)))

    @Test
    fun emptyValueDropsItsLineAndHeaderAndBlankLinesFold() {
        // Trace: the two leading blank lines go and the four blank lines fold to one. The empty
        // {telefon} takes its header with it, and the blank line after it folds into the one kept.
        // The empty {data} drops its line, and trailing blanks go.
        val config = config("\n\nWitam.\n\n\n\nW pilnych sprawach:\n{telefon}\n\nPisz: {email}\nWracam {data}.\n\n")
        assertEquals("Witam.\n\nPisz: biuro@firma.pl", MessageBuilder.render(config))
        assertEquals(listOf(Segment("biuro@firma.pl", true)), MessageBuilder.segments(config).filter { it.isValue })
    }

    @Test
    fun phoneIsLeftOutUnlessIncluded() {
        val text = "Zadzwoń:\n{telefon}\nKoniec"
        val withPhone = Config(email = "a@b.pl", phone = "501 234 567")
        assertEquals("Zadzwoń:\n501 234 567\nKoniec", MessageBuilder.render(config(text, withPhone)))
        // With includePhone false the value is empty, so both the phone line and its 'Zadzwoń:'
        // header vanish.
        assertEquals("Koniec", MessageBuilder.render(config(text, withPhone.copy(includePhone = false))))
    }

    @Test
    fun genderWordingAsciiOnlyAndUnknownTokens() {
        val text = "Jestem {niedostepny}, {foo} {do kiedy (dzien)}.\n{stopka}"
        val base = Config(email = "a@b.pl", returnDate = "3 grudnia", signature = "Łukasz\nŻółć")
        // {foo} has no value and stays as written. The signature's newline is kept inside its
        // value.
        assertEquals("Jestem niedostępny, {foo} 3 grudnia.\nŁukasz\nŻółć", MessageBuilder.render(config(text, base)))
        assertEquals(
            "Jestem niedostepna, {foo} 3 grudnia.\nLukasz\nZolc",
            MessageBuilder.render(config(text, base.copy(feminine = true, asciiOnly = true))),
        )
    }

    @Test
    fun problemNamesBlankEmailFirstThenEmptyMessage() {
        assertEquals("Podaj e-mail dla klientów.", MessageBuilder.problem(config("Tekst", Config(email = "  "))))
        assertEquals("Treść wiadomości jest pusta.", MessageBuilder.problem(config("Tel:\n{telefon}")))
        assertNull(MessageBuilder.problem(config("Pisz na {email}")))
    }
}
