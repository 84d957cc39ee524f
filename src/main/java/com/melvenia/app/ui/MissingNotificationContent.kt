/*
 * Renders, inside the caller's column, a prompt asking the user to enable notifications, whose
 * button passes the current list of missing permissions to the caller's launcher as a permission
 * request.
 */
package com.melvenia.app.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun ColumnScope.MissingNotificationContent(
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    missingNotif: MutableState<List<String>>,
) {
    Text("Włącz powiadomienia", style = MaterialTheme.typography.titleMedium, color = Paper.text)
    Text(
        "Dzięki nim zobaczysz u góry ekranu, że tryb nieobecności jest włączony, i dostaniesz przypomnienie o jego wyłączeniu.",
        style = MaterialTheme.typography.bodyMedium,
        color = Paper.text,
    )
    // The list is read when the button is tapped, not when the prompt is composed, so later
    // updates to the state are used without recomposing.
    AccentOutlinedButton("Zezwól na powiadomienia") { permissionLauncher.launch(missingNotif.value.toTypedArray()) }
}
