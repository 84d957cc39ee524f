/*
 * Renders the editable contact and message settings form for the out-of-office SMS, and writes
 * every user edit back into a shared Config draft. The class keeps a MutableState<Config> owned by
 * the caller, and Content emits its rows straight into the caller's Column. Each input reads its
 * value from draft.value. Each handler replaces the whole draft with a copy() that changes one
 * field, so the caller sees the new Config and Compose recomposes the form from it. Nothing is
 * saved here; the caller decides when to persist the draft.
 */
package com.melvenia.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.melvenia.app.data.Config

/**
 * The class keeps no state of its own beyond these two references. Handlers read draft.value when
 * they fire, not when the lambda is built, so a copy always starts from the latest draft and no
 * earlier edit is lost.
 */
internal class PaperCardContent(
    private val draft: MutableState<Config>,
    private val context: Context,
) {
    /**
     * The ColumnScope receiver means this must be called inside a Column. Its children become
     * siblings in that Column, so the caller's arrangement sets the spacing between the rows
     * below.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("Dokąd kierujesz klientów", style = MaterialTheme.typography.titleMedium, color = Paper.text)
            Text(
                "To nie są Twoje dane osobowe. Te informacje trafią do SMS-a, żeby klient wiedział, jak się z Tobą (lub z zespołem) skontaktować.",
                style = MaterialTheme.typography.bodySmall, color = Paper.muted
            )
        }
        // The e-mail is stored exactly as typed, with no trimming or validation here. KeyboardType
        // only changes which soft keyboard is offered.
        PaperField(
            value = draft.value.email,
            onValueChange = { draft.value = draft.value.copy(email = it) },
            label = "E-mail dla klientów",
            leadingIcon = Icons.Default.Email,
            keyboardType = KeyboardType.Email
        )
        PaperField(
            value = draft.value.phone,
            onValueChange = { draft.value = draft.value.copy(phone = it) },
            label = "Telefon dla klientów (opcjonalnie)",
            leadingIcon = Icons.Default.Phone,
            keyboardType = KeyboardType.Phone
        )
        // The switch is bound to includePhone on its own and does not look at the phone field, so
        // it can be on while the phone number is empty.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text(
                "Podawaj numer telefonu w wiadomości",
                modifier = Modifier.weight(1f),
                color = Paper.text,
                fontWeight = FontWeight.Medium
            )
            Spacer(Modifier.width(12.dp))
            Switch(
                checked = draft.value.includePhone,
                onCheckedChange = { draft.value = draft.value.copy(includePhone = it) },
                colors = paperSwitchColors()
            )
        }

        // Okres nieobecności — opcjonalna data powrotu.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            Text("Kiedy wracasz (opcjonalnie)", style = MaterialTheme.typography.bodySmall, color = Paper.muted)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // ifBlank and isBlank treat a whitespace-only returnDate as unset. For example, "
                // " shows the muted placeholder and the "Wybierz datę" label, and it hides the
                // clear button.
                Text(
                    text = draft.value.returnDate.ifBlank { "Nie ustawiono" },
                    modifier = Modifier.weight(1f),
                    color = if (draft.value.returnDate.isBlank()) Paper.muted else Paper.text,
                    fontWeight = FontWeight.Medium
                )
                // The picker gets the draft itself, so it writes the chosen date into the draft
                // directly rather than returning it through a callback.
                AccentOutlinedButton(
                    text = if (draft.value.returnDate.isBlank()) "Wybierz datę" else "Zmień",
                    icon = Icons.Default.DateRange,
                    onClick = { pickReturnDate(context, draft) }
                )
                if (draft.value.returnDate.isNotBlank()) {
                    // Clearing resets returnDate and returnEpochDay in one copy, writing "" and
                    // -1L, so the shown text and the stored day never disagree after a clear.
                    TextButton(onClick = {
                        draft.value = draft.value.copy(returnDate = "", returnEpochDay = -1L)
                    }) { Text("Wyczyść") }
                }
            }
            Text(
                "Data trafia do wiadomości („Wracam 3 grudnia.”). Gdy nadejdzie, MelveNia przypomni o wyłączeniu trybu nieobecności.",
                style = MaterialTheme.typography.bodySmall, color = Paper.muted
            )
        }
        PaperField(
            value = draft.value.signature,
            onValueChange = { draft.value = draft.value.copy(signature = it) },
            label = "Stopka (opcjonalnie)",
            singleLine = false,
            minLines = 3,
            capitalization = KeyboardCapitalization.Sentences
        )
        // The sample button shows only while the signature is blank. It replaces the whole field
        // with SIGNATURE_SAMPLE. Once it has run, the next recomposition sees a non-blank
        // signature and hides the button.
        if (draft.value.signature.isBlank()) {
            AccentOutlinedButton(
                text = "Wstaw wzór podpisu",
                icon = Icons.Default.Edit,
                onClick = {
                    draft.value = draft.value.copy(
                        signature = SIGNATURE_SAMPLE
                    )
                }
            )
        }
        Text(
            "Stopka może mieć kilka wierszy, np. Pozdrawiam, imię i nazwisko, nazwa firmy.",
            style = MaterialTheme.typography.bodySmall,
            color = Paper.muted
        )
        Text("W szablonach piszesz o sobie:", color = Paper.text, fontWeight = FontWeight.Medium)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Both chips are bound to the single feminine flag, so exactly one is always selected.
            // The false case picks the masculine wording "niedostępny", and tapping the chip that
            // is already selected writes the same value again.
            ChoiceChip(
                label = "jestem niedostępny",
                selected = !draft.value.feminine,
                onClick = { draft.value = draft.value.copy(feminine = false) },
                modifier = Modifier.weight(1f)
            )
            ChoiceChip(
                label = "jestem niedostępna",
                selected = draft.value.feminine,
                onClick = { draft.value = draft.value.copy(feminine = true) },
                modifier = Modifier.weight(1f)
            )
        }
        // weight(1f) on the text column takes up the spare width, which pins the Spacer and Switch
        // to the row's end. Rows 57 and 75 use the same layout. Only the asciiOnly flag is stored
        // here; the letter replacement the caption describes happens wherever the message is
        // built.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)) {
                Text("Bez polskich znaków", color = Paper.text, fontWeight = FontWeight.Medium)
                Text(
                    "Mniej SMS-ów w jednej wiadomości (ą→a, ł→l itd.).",
                    style = MaterialTheme.typography.bodySmall,
                    color = Paper.muted
                )
            }
            Spacer(Modifier.width(12.dp))
            Switch(
                checked = draft.value.asciiOnly,
                onCheckedChange = { draft.value = draft.value.copy(asciiOnly = it) },
                colors = paperSwitchColors()
            )
        }
    }
}
