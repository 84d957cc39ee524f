/*
 * Renders the away-mode card body and handles the switch that turns away mode on or off. The
 * constructor holds state holders owned by the caller. invoke reads awayEnabled to choose the
 * wording and colours. A toggle writes awayEnabled and settings.awayEnabled, then calls
 * AwayMode.apply. Turning on runs its checks in a fixed order: missing permissions, then the draft
 * problem, then saving, enabling and applying, and last the notification-permission request.
 * Because draftProblem and awayWarning are plain vals, they change only when the caller builds a
 * new instance.
 */
package com.melvenia.app.ui

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melvenia.app.core.AwayMode
import com.melvenia.app.data.AppSettings
import com.melvenia.app.data.Config

/**
 * Content of the away-mode card: title, description, optional warning, and the on/off switch.
 */
internal class AwayModeCardContent(
    private val focusManager: FocusManager,
    private val keyboard: SoftwareKeyboardController?,
    private val settings: AppSettings,
    private val context: Context,
    private val draftProblem: String?,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    private val awayWarning: String?,
    private val awayEnabled: MutableState<Boolean>,
    private val missing: MutableState<List<String>>,
    private val draft: MutableState<Config>,
    private val saved: MutableState<Config>,
    private val missingNotif: MutableState<List<String>>,
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Row(
            modifier = Modifier.padding(20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column the width left over after the spacer and switch, so
            // long text wraps instead of pushing the switch out of the row.
            Column(modifier = Modifier.weight(1f)) {
                // The title and description switch between the on and off wording together with
                // awayEnabled.
                // Enabled → on-accent colours; disabled → neutral colours
                Text(
                    text = if (awayEnabled.value) "Jestem poza biurem" else "Tryb nieobecności",
                    color = if (awayEnabled.value) Paper.onAccent else Paper.text,
                    style = MaterialTheme.typography.titleLarge.copy(fontSize = 26.sp),
                )
                Text(
                    text = if (awayEnabled.value) "Odpisuję na nieodebrane połączenia i SMS-y. Raz na dobę na każdy numer." else "Wyłączony. Nikt nie dostaje automatycznych odpowiedzi.",
                    modifier = Modifier.padding(top = 8.dp),
                    color = if (awayEnabled.value) Paper.onAccent else Paper.muted,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The warning appears only while away mode is on, so a non-null awayWarning stays
                // hidden while the switch is off.
                if (awayEnabled.value && awayWarning != null) {
                    Text(
                        text = "Uwaga: $awayWarning Odpowiedzi nie będą wysyłane.",
                        modifier = Modifier.padding(top = 8.dp),
                        color = Paper.onAccent,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            Spacer(modifier = Modifier.width(12.dp))
            Switch(
                // Turning on requires granted permissions and a valid draft; the draft is saved before enabling.
                checked = awayEnabled.value,
                onCheckedChange = { newValue ->
                    dismissKeyboard(focusManager, keyboard)
                    if (!newValue) {
                        // Turning off skips every check and does not save the draft. It updates
                        // the UI state and the stored setting before calling apply.
                        awayEnabled.value = false
                        settings.awayEnabled = false
                        AwayMode.apply(context)
                        return@Switch
                    }
                    if (missing.value.isNotEmpty()) {
                        Toast.makeText(context, "Najpierw przyznaj uprawnienia.", Toast.LENGTH_LONG).show()
                        return@Switch
                    }
                    if (draftProblem != null) {
                        Toast.makeText(context, draftProblem, Toast.LENGTH_LONG).show()
                        return@Switch
                    }
                    persist(settings, context, saved, awayEnabled, draft.value)
                    awayEnabled.value = true
                    settings.awayEnabled = true
                    AwayMode.apply(context)
                    // Ask for any notification permissions still missing.
                    if (missingNotif.value.isNotEmpty()) {
                        // The request goes out after away mode is already enabled and applied, so
                        // a denial does not undo the switch. The answer arrives through the
                        // launcher's callback, outside this class.
                        permissionLauncher.launch(missingNotif.value.toTypedArray())
                    }
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Paper.accent,
                    checkedTrackColor = Paper.onAccent,
                    checkedBorderColor = Paper.onAccent,
                    uncheckedThumbColor = Paper.muted,
                    uncheckedTrackColor = Paper.card,
                    uncheckedBorderColor = Paper.inputBorder,
                ),
            )
        }
    }
}
