/*
 * Renders the body of the message-template card: headings, one selectable row for each built-in
 * preset, one for each of the user's own templates, and a horizontally scrolling row of action
 * buttons. All state is passed in by the caller as MutableState holders, and this code only reads
 * or writes them. Selecting a row writes that id into the draft Config and resets editingIdState
 * to null. Which action buttons appear depends on whether the caller resolved the current
 * selection to a user template, to a preset, or to neither.
 */
package com.melvenia.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melvenia.app.core.Preset
import com.melvenia.app.core.Presets
import com.melvenia.app.data.Config
import com.melvenia.app.data.UserTemplate

/**
 * The ColumnScope receiver lets this content be placed inside a caller's Column.
 */
@Composable
internal fun ColumnScope.MainScreenCardContent(
    draftState: MutableState<Config>,
    editingIdState: MutableState<String?>,
    selectedUser: UserTemplate?,
    selectedPreset: Preset?,
    editorValueState: MutableState<TextFieldValue>,
    deleteCandidateState: MutableState<UserTemplate?>
) {
    Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text("Szablon wiadomości", style = MaterialTheme.typography.titleLarge.copy(fontSize = 22.sp), color = Paper.onAccent, modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp))
                    Text("Wybierz gotową treść albo napisz własną. Wiadomość składa się z tego szablonu i danych z sekcji powyżej.", style = MaterialTheme.typography.bodySmall, color = Paper.onAccent.copy(alpha = .85f), modifier = Modifier.padding(horizontal = 4.dp))
                    Text("Gotowe", style = MaterialTheme.typography.bodySmall, color = Paper.onAccent.copy(alpha = .85f), fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(horizontal = 4.dp))
                    // A row shows as selected when the draft's selectedId equals the preset id, so
                    // at most one row in the preset list is highlighted for a given id.
                    Presets.list.forEach { preset ->
                        TemplateRow(preset.name, preset.description, draftState.value.selectedId == preset.id, {
                            // A new Config is built with copy and assigned to the state. This
                            // replaces the value, which the state holder can observe; changing the
                            // old object in place would not. Selecting a preset also sets
                            // editingIdState to null.
                            draftState.value = draftState.value.copy(selectedId = preset.id); editingIdState.value = null
                        }, true)
                    }
                    Text("Moje szablony", style = MaterialTheme.typography.bodySmall, color = Paper.onAccent.copy(alpha = .85f), fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(start = 4.dp, top = 6.dp))
                    // The hint appears only when the template list is empty. The heading above it
                    // is always shown.
                    if (draftState.value.templates.isEmpty()) {
                        Text("Nie masz jeszcze własnych szablonów. Utwórz np. osobny na urlop i osobny na nieobecność jedno- lub dwudniową.", style = MaterialTheme.typography.bodySmall, color = Paper.onAccent.copy(alpha = .85f), modifier = Modifier.padding(horizontal = 4.dp))
                    }
                    // A blank name is shown as "Bez nazwy" only in the row. The stored template
                    // name stays blank.
                    draftState.value.templates.forEach { template ->
                        TemplateRow(template.name.ifBlank { "Bez nazwy" }, "Własny szablon", draftState.value.selectedId == template.id, {
                            draftState.value = draftState.value.copy(selectedId = template.id); editingIdState.value = null
                        }, true)
                    }
                    // With horizontalScroll, the buttons can extend past a narrow card and the
                    // user scrolls to reach them, rather than having them squeezed into the width.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState())
                            .padding(top = 4.dp),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // "Nowy" is always shown, whatever is selected.
                        AccentOutlinedButton("Nowy", Icons.Default.Add, enabled = true, onClick = {
                            createTemplate(draftState, editingIdState, editorValueState, "Nowy szablon", NEW_TEMPLATE_TEXT)
                        })
                        // The let block returns Unit, which is non-null, so the preset branch
                        // after ?: runs only when selectedUser is null. If both selectedUser and
                        // selectedPreset are null, only "Nowy" is shown.
                        selectedUser?.let { selected ->
                            AccentOutlinedButton("Edytuj", Icons.Default.Edit, enabled = true, onClick = { openEditor(editingIdState, editorValueState, selected) })
                            // The copy's name is the selected name plus a suffix, so a template
                            // named "Urlop" gives "Urlop (kopia)". Its text is the selected
                            // template's text.
                            AccentOutlinedButton("Kopiuj", enabled = true, onClick = { createTemplate(draftState, editingIdState, editorValueState, "${selected.name} (kopia)", selected.text) })
                            // This only records the template in deleteCandidateState. Nothing is
                            // removed from the draft here.
                            AccentOutlinedButton("Usuń", Icons.Default.Delete, enabled = true, onClick = { deleteCandidateState.value = selected })
                        } ?: selectedPreset?.let { preset ->
                            AccentOutlinedButton("Kopiuj i edytuj", Icons.Default.Edit, enabled = true, onClick = { createTemplate(draftState, editingIdState, editorValueState, "${preset.name} (moja wersja)", preset.text) })
                        }
                    }
                }

}
