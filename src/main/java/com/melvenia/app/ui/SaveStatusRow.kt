/*
 * Shows a save bar with two status lines saying whether the draft differs from what is saved, and
 * a Save button that is enabled only while dirty is true. The dirty flag comes from the caller;
 * this row only reads it to choose texts, colours and the enabled state. Clicking Save drops focus
 * and hides the keyboard, hands the draft to persist together with the saved and awayEnabled
 * holders, then checks the draft with MessageBuilder.problem to pick which toast to show.
 */
package com.melvenia.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melvenia.app.core.MessageBuilder
import com.melvenia.app.data.AppSettings
import com.melvenia.app.data.Config

@Composable
internal fun SaveStatusRow(
    focusManager: FocusManager,
    keyboard: SoftwareKeyboardController?,
    settings: AppSettings,
    context: Context,
    dirty: Boolean,
    draft: MutableState<Config>,
    saved: MutableState<Config>,
    awayEnabled: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives the two status lines all the width left after the fixed 12 dp spacer and
        // the button.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                if (dirty) "Niezapisane zmiany" else "Wszystko zapisane",
                color = if (dirty) Paper.accent else Paper.ok,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                if (dirty) "Naciśnij Zapisz, żeby zmiany zaczęły działać." else "Ustawienia są zapisane na telefonie.",
                color = Paper.muted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.width(12.dp))
        // The lambda is remembered only on its plain arguments; draft, saved and awayEnabled are
        // state holders read through value when clicked, so the latest draft is the one saved.
        Button(
            onClick = remember(focusManager, keyboard, settings, context) {
                {
                    // Focus is cleared and the keyboard hidden before persisting; keyboard may be
                    // null, hence the safe call.
                    focusManager.clearFocus()
                    keyboard?.hide()
                    persist(
                        settings = settings,
                        context = context,
                        saved = saved,
                        awayEnabled = awayEnabled,
                        config = draft.value,
                    )
                    // A non-null result means the draft has a problem; since this runs after
                    // persist, the draft is saved either way and the result only changes the
                    // message.
                    val problem = MessageBuilder.problem(draft.value)
                    // awayEnabled is read after persist has been given it; for example, with
                    // awayEnabled false a draft that has a problem still gets the plain short
                    // toast.
                    if (awayEnabled.value && problem != null) {
                        Toast
                            .makeText(
                                context,
                                "Zapisano, ale: $problem Odpowiedzi nie będą wysyłane.",
                                Toast.LENGTH_LONG,
                            )
                            .show()
                    } else {
                        // Short confirmation when there is no problem or away replies are off.
                        Toast.makeText(context, "Zapisano", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            enabled = dirty,
            colors = ButtonDefaults.buttonColors(
                containerColor = Paper.accent,
                contentColor = Paper.onAccent,
                disabledContainerColor = Paper.border,
                disabledContentColor = Paper.muted,
            ),
            content = { Text("Zapisz") },
        )
    }
}
