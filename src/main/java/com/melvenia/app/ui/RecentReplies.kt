/*
 * Renders the recent auto-reply history inside a column: a heading, then either an empty-state
 * message or one row per entry with a status dot, the entry's number and a line giving kind, time
 * and outcome. The list comes in as shared mutable state, so this composable recomposes when it
 * changes, and its clear button writes back to the caller's state after wiping the database.
 */
package com.melvenia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.CircleShape
import com.melvenia.app.core.ReplyEngine
import com.melvenia.app.data.ReplyDb
import com.melvenia.app.data.ReplyEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
internal fun ColumnScope.RecentReplies(history: MutableState<List<ReplyEntry>>, db: ReplyDb) {
    // Delegating the local var to the MutableState makes reads tracked for recomposition and lets
    // the clear button's assignment update the caller's state.
    var history by history

    Text("Ostatnie odpowiedzi", color = Paper.text, style = MaterialTheme.typography.titleMedium)
    if (history.isEmpty()) {
        Text("Brak wysłanych odpowiedzi.", color = Paper.muted, style = MaterialTheme.typography.bodyMedium)
    } else {
        // remember keeps one formatter across recompositions; the pattern turns 5 March at 14:07
        // into "5.03 14:07".
        val fmt = remember { SimpleDateFormat("d.MM HH:mm", Locale("pl", "PL")) }
        history.forEach { e ->
            val kind = if (e.source == ReplyEngine.SOURCE_CALL) "połączenie" else "SMS"
            val result = if (e.ok) "wysłano" else "błąd wysyłki"
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(8.dp)
                        .background(if (e.ok) Paper.ok else MaterialTheme.colorScheme.error, CircleShape)
                )
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the number the leftover row width, keeping the status text at
                // its natural size on the right.
                Text(e.number, Modifier.weight(1f), color = Paper.text, fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodySmall)
                Text(
                    "$kind · ${fmt.format(Date(e.sentAt))} · $result",
                    color = Paper.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // The database is cleared first; emptying the state then recomposes this block into the
        // empty-state message.
        TextButton(onClick = { db.clear(); history = emptyList() }) { Text("Wyczyść historię") }
    }
}
