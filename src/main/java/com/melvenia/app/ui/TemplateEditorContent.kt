/*
 * Renders the editing form for one user template inside a column: a name field, a multi-line reply
 * field, a row of token-insert buttons, a usage hint and an OK button. Each edit goes straight
 * into the draft config through updateTemplate, keyed by the template id. The reply text is also
 * mirrored in editorValue, so the cursor position survives for insertToken. Pressing OK sets
 * editingId to null.
 */
package com.melvenia.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.melvenia.app.data.Config
import com.melvenia.app.data.UserTemplate

/**
 * The caller owns all three states. The name field reads editingTemplate, but the reply field
 * reads editorValue, so editorValue must already hold the template's text when editing starts.
 */
@Composable
internal fun ColumnScope.TemplateEditorContent(
    editingTemplate: UserTemplate,
    draft: MutableState<Config>,
    editorValue: MutableState<TextFieldValue>,
    editingId: MutableState<String?>
) {
    Text(
        "Edycja szablonu",
        color = Paper.text,
        style = MaterialTheme.typography.titleMedium
    )

    PaperField(
        value = editingTemplate.name,
        onValueChange = { text -> updateTemplate(draft, editingTemplate.id, text.take(40)) },
        label = "Nazwa szablonu",
        placeholder = "np. Urlop letni",
        capitalization = KeyboardCapitalization.Sentences
    )

    // Every change updates both states: editorValue keeps the selection used for token insertion,
    // and draft receives only the plain text.
    OutlinedTextField(
        value = editorValue.value,
        onValueChange = { value ->
            editorValue.value = value
            updateTemplate(draft, editingTemplate.id, text = value.text)
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Odpowiedź", color = Paper.muted) },
        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
        minLines = 8,
        shape = RoundedCornerShape(14.dp),
        colors =
            OutlinedTextFieldDefaults.colors(
                focusedTextColor = Paper.text,
                unfocusedTextColor = Paper.text,
                focusedContainerColor = Paper.white,
                unfocusedContainerColor = Paper.white,
                cursorColor = Paper.accent,
                focusedBorderColor = Paper.accent,
                unfocusedBorderColor = Paper.inputBorder,
                focusedLabelColor = Paper.accent,
                unfocusedLabelColor = Paper.muted
            )
    )

    Text(
        "Wstaw w miejscu kursora:",
        color = Paper.muted,
        style = MaterialTheme.typography.bodySmall
    )

    // Each button inserts its placeholder token at the cursor position
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Each pair holds a button label and the exact token handed to insertToken; for example,
        // "Telefon" inserts {telefon}.
        listOf(
            "E-mail" to "{email}",
            "Telefon" to "{telefon}",
            "Data powrotu" to "{data}",
            "Stopka" to "{stopka}",
            "niedostępny/a" to "{niedostepny}"
        ).forEach { (label, token) ->
            AccentOutlinedButton(
                text = label,
                onClick = { insertToken(editingId, editorValue, draft, token) }
            )
        }
    }

    Text(
        "Wiersz, w którym wstawione pole jest puste, znika z wiadomości (razem z nagłówkiem zakończonym dwukropkiem). Puste wiersze oddzielają akapity.",
        color = Paper.muted,
        style = MaterialTheme.typography.bodySmall
    )

    // Nothing is saved here, because every edit has already been written into draft as it was
    // typed.
    Button(
        onClick = { editingId.value = null },
        colors = ButtonDefaults.buttonColors(
            containerColor = Paper.accent,
            contentColor = Paper.onAccent
        )
    ) {
        Text("OK")
    }
}
