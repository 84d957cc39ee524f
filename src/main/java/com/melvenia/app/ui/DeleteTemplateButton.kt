/*
 * Renders a text button that removes one user template from the draft config, which nothing here
 * persists. The click lambda is remembered per candidate only, because draft, editingId and
 * deleteCandidate are state holders read through value at click time, so it always edits the
 * current draft.
 */
package com.melvenia.app.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.melvenia.app.core.Presets
import com.melvenia.app.data.Config
import com.melvenia.app.data.UserTemplate

@Composable
internal fun DeleteTemplateButton(
    candidate: UserTemplate,
    draft: MutableState<Config>,
    editingId: MutableState<String?>,
    deleteCandidate: MutableState<UserTemplate?>,
) {
    TextButton(
        onClick = remember(candidate) {
            {
                // Remove the template from the draft; a deleted selection falls back to the default preset.
                draft.value = draft.value.copy(
                    templates = draft.value.templates.filterNot { it.id == candidate.id },
                    selectedId = if (draft.value.selectedId == candidate.id) {
                        // For example, with templates A and B and B selected, deleting B leaves
                        // only A and selects the default preset.
                        Presets.default.id
                    } else {
                        draft.value.selectedId
                    },
                )
                // The editor is reset only if it was open on the removed template.
                if (editingId.value == candidate.id) editingId.value = null
                deleteCandidate.value = null
            }
        },
        content = { Text("Usuń") },
    )
}
