/*
 * Renders the section shown when SMS and call-information permissions are missing. It offers two
 * actions: re-requesting the listed permissions through the caller's launcher, or calling
 * openAppSettings with the given context. A closing note tells users of manually installed apps
 * how to allow restricted settings before trying again.
 */
package com.melvenia.app.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ColumnScope.MissingPermissionsContent(
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    context: Context,
    missing: MutableState<List<String>>,
) {
    // Unlike the notification prompt, this wraps everything in its own padded column, so the
    // ColumnScope receiver plays no part in the layout.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start, modifier = Modifier.padding(18.dp)) {
        Text("Brakuje uprawnień", style = MaterialTheme.typography.titleMedium)
        Text("Aplikacja potrzebuje dostępu do SMS-ów i informacji o połączeniach, żeby wiedzieć, kto dzwonił, i móc odpisać.", style = MaterialTheme.typography.bodyMedium)
        Button(
            onClick = { permissionLauncher.launch(missing.value.toTypedArray()) },
            colors = ButtonDefaults.buttonColors(containerColor = Paper.accent, contentColor = Paper.onAccent),
        ) { Text("Przyznaj uprawnienia ponownie") }
        OutlinedButton(onClick = { openAppSettings(context) }) { Text("Otwórz ustawienia aplikacji") }
        // This hint is always shown, because nothing here checks whether the restricted-settings
        // block is actually in effect.
        Text(
            "Jeśli system nie pozwala ich przyznać (aplikacja instalowana ręcznie): Ustawienia aplikacji → menu ⋮ → " +
                "\"Zezwól na ustawienia z ograniczeniami\", a potem przyznaj uprawnienia ponownie.",
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
