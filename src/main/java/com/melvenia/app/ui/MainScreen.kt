/*
 * Builds the settings screen for an automatic SMS reply mode in Jetpack Compose, together with
 * small shared widgets and state helpers. MainScreen keeps two copies of the Config. The saved
 * copy mirrors AppSettings, and the draft copy is what every control edits. The screen counts as
 * dirty while the two differ, and only the save button writes the draft to settings, through
 * persist. The template editor runs on two more states, the id being edited and a TextFieldValue;
 * openEditor, createTemplate and insertToken write them and mirror their text into the draft
 * through updateTemplate.
 */
package com.melvenia.app.ui

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.SmsMessage
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.melvenia.app.core.AwayMode
import com.melvenia.app.core.AwayNotifications
import com.melvenia.app.core.MessageBuilder
import com.melvenia.app.core.Permissions
import com.melvenia.app.core.Presets
import com.melvenia.app.data.AppSettings
import com.melvenia.app.data.Config
import com.melvenia.app.data.ReplyDb
import com.melvenia.app.data.ReplyEntry
import com.melvenia.app.data.UserTemplate
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// ── Pomocnicze akcje ──────────────────────────────────────────────────────────

internal const val SIGNATURE_SAMPLE = "Pozdrawiam\nImię i nazwisko\nNazwa firmy"

/**
 * Opens the system details page for this app, addressed by a package: URI built from the context's
 * own package name, so permissions can be granted by hand there.
 */
internal fun openAppSettings(context: Context) {
    context.startActivity(
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + context.packageName),
        ),
    )
}

/**
 * Opens the system battery optimization settings screen; the annotation suppresses lint's
 * BatteryLife check for this function.
 */
@SuppressLint("BatteryLife")
private fun openBatterySettings(context: Context) {
    context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
}

/**
 * Standard card for several sections: a full-width rounded card whose content lambda runs inside a
 * padded Column with 12 dp gaps, so callers add children directly and get even spacing.
 */
@Composable
private fun PaperCard(
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = Paper.card),
        border = BorderStroke(1.dp, Paper.border),
        content = {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = content,
            )
        },
    )
}

/**
 * Switch colours in the screen's palette: an accent track with an onAccent thumb when checked, and
 * a muted thumb on the card colour with the input border when unchecked. It must be called from
 * composition because SwitchDefaults.colors is composable.
 */
@Composable
internal fun paperSwitchColors(): SwitchColors = SwitchDefaults.colors(
    checkedThumbColor = Paper.onAccent,
    checkedTrackColor = Paper.accent,
    checkedBorderColor = Paper.accent,
    uncheckedThumbColor = Paper.muted,
    uncheckedTrackColor = Paper.card,
    uncheckedBorderColor = Paper.inputBorder,
)

/**
 * Full-width outlined text field in the screen's palette. Single-line fields get a Done key that
 * clears focus, which closes the keyboard; multi-line fields keep the default action, so Enter
 * adds a line. The icon and placeholder slots stay empty when their arguments are null.
 */
@Composable
internal fun PaperField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    leadingIcon: ImageVector? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
    minLines: Int = 1,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    placeholder: String? = null,
) {
    // The focus manager is read here, during composition, because the keyboard action lambda runs
    // later, outside composition, where CompositionLocals can't be read.
    val focusManager = LocalFocusManager.current
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = placeholder?.let { hint -> { Text(hint, color = Paper.radio) } },
        leadingIcon = leadingIcon?.let { icon ->
            { Icon(icon, contentDescription = null, tint = Paper.accent) }
        },
        keyboardOptions = KeyboardOptions(
            capitalization = capitalization,
            keyboardType = keyboardType,
            imeAction = if (singleLine) ImeAction.Done else ImeAction.Default,
        ),
        keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
        singleLine = singleLine,
        minLines = minLines,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Paper.text,
            unfocusedTextColor = Paper.text,
            focusedContainerColor = Paper.white,
            unfocusedContainerColor = Paper.white,
            cursorColor = Paper.accent,
            focusedBorderColor = Paper.accent,
            unfocusedBorderColor = Paper.inputBorder,
            focusedLabelColor = Paper.accent,
            unfocusedLabelColor = Paper.muted,
        ),
    )
}

/**
 * Selectable row card with a radio mark, a title and a subtitle. onDark switches to colours meant
 * for the accent-filled card. The when branches are ordered so the combined onDark-and-selected
 * case wins first, then onDark alone, then selected. For example, onDark true with selected false
 * gives an onAccent fill at 14 percent alpha and a border at 35 percent, while a selected row on
 * dark gets a solid card fill with an onAccent border.
 */
@Composable
internal fun TemplateRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit,
    onDark: Boolean = false,
) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = when {
                onDark && selected -> Paper.card
                onDark -> Paper.onAccent.copy(alpha = 0.14f)
                selected -> Paper.selected
                else -> Paper.card
            },
        ),
        border = BorderStroke(
            if (selected) 2.dp else 1.5.dp,
            when {
                onDark && selected -> Paper.onAccent
                onDark -> Paper.onAccent.copy(alpha = 0.35f)
                selected -> Paper.accent
                else -> Paper.border
            },
        ),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // RadioButton bez własnego onClick — kliknięcie obsługuje cała karta.
            RadioButton(
                selected = selected,
                onClick = null,
                colors = RadioButtonDefaults.colors(
                    selectedColor = Paper.accent,
                    unselectedColor = if (onDark) Paper.onAccent.copy(alpha = 0.7f) else Paper.radio,
                ),
            )
            Spacer(Modifier.width(10.dp))
            // The text column takes the width left after the radio and spacer, so long titles wrap
            // instead of widening the row.
            Column(modifier = Modifier.weight(1f)) {
                // Title and subtitle switch to onAccent colours only for unselected rows on dark;
                // a selected row has a card-coloured fill, so it keeps the normal text colours.
                Text(
                    title,
                    color = if (onDark && !selected) Paper.onAccent else Paper.text,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    subtitle,
                    color = if (onDark && !selected) Paper.onAccent.copy(alpha = 0.8f) else Paper.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Choice button meant to sit in a Row with weights: the modifier goes to the Card, and the label
 * is centred in a full-width box. Selection thickens the border to 2 dp and colours both border
 * and label with the accent.
 */
@Composable
internal fun ChoiceChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) Paper.selected else Paper.white,
        ),
        border = BorderStroke(
            if (selected) 2.dp else 1.5.dp,
            if (selected) Paper.accent else Paper.inputBorder,
        ),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                label,
                color = if (selected) Paper.accent else Paper.text,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}

/**
 * Outlined button in the accent colour, or in onAccent when onDark is set for accent-filled cards;
 * the same colour feeds both border and content. Vertical content padding is zero, so height comes
 * from the modifier or the button's own minimum.
 */
@Composable
internal fun AccentOutlinedButton(
    text: String,
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
    onDark: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val accent = if (onDark) Paper.onAccent else Paper.accent
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        border = BorderStroke(1.5.dp, accent),
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = accent),
    ) {
        // The optional icon is 18 dp with a 6 dp gap before the text; with a null icon only the
        // text shows.
        icon?.let {
            Icon(it, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
        }
        Text(text)
    }
}

/**
 * Clears focus from whichever field has it, then hides the soft keyboard. The controller may be
 * null, and then only focus is cleared.
 */
internal fun dismissKeyboard(focusManager: FocusManager, keyboard: SoftwareKeyboardController?) {
    focusManager.clearFocus()
    keyboard?.hide()
}

/**
 * Commits a config. It writes the config to AppSettings first, then to the saved state, so the
 * screen's dirty check compares against it. AwayMode.apply receives only the context and is called
 * after both writes, and only while away mode is on. The draft itself is left to the caller.
 */
internal fun persist(
    settings: AppSettings,
    context: Context,
    saved: MutableState<Config>,
    awayEnabled: MutableState<Boolean>,
    config: Config,
) {
    settings.config = config
    saved.value = config
    // Przy aktywnym trybie away od razu stosuje nową konfigurację.
    if (awayEnabled.value) AwayMode.apply(context)
}

/**
 * Shows a platform date picker for the return date and writes the choice into the draft only, so
 * it becomes permanent only on save. The picker opens on the stored day when returnEpochDay is
 * zero or more; a negative value counts as unset, and the picker opens on today.
 */
internal fun pickReturnDate(context: Context, draft: MutableState<Config>) {
    val today = LocalDate.now()
    val initial = draft.value.returnEpochDay
        .takeIf { it >= 0 }
        ?.let(LocalDate::ofEpochDay)
        ?: today
    DatePickerDialog(
        context,
        { _, year, month, day ->
            val picked = LocalDate.of(year, month + 1, day)
            // DatePickerDialog months count from 0, hence the plus one above and the minus one
            // below. A day in the current year is formatted as day and month name, and one in any
            // other year also gets the year, both in Polish. The epoch day is stored beside the
            // text so the picker can reopen on it.
            val pattern = if (picked.year == today.year) "d MMMM" else "d MMMM yyyy"
            draft.value = draft.value.copy(
                returnDate = picked.format(DateTimeFormatter.ofPattern(pattern, Locale("pl", "PL"))),
                returnEpochDay = picked.toEpochDay(),
            )
        },
        initial.year,
        initial.monthValue - 1,
        initial.dayOfMonth,
    ).apply {
        // Nie pozwalaj wybrać daty z przeszłości.
        datePicker.minDate = System.currentTimeMillis() - 1000
        // minDate is set one second before now, so today stays selectable while earlier days are
        // blocked. show runs after the limit is set, so the limit is in place from the first
        // frame.
        show()
    }
}

/**
 * Replaces the name and/or text of the template with the given id. It builds a new list and a new
 * Config, so Compose sees a state change. A null argument keeps the old value, so passing only
 * text leaves the name alone, while an empty string does clear a field. With no matching id the
 * list is copied unchanged; every template carrying that id is updated.
 */
internal fun updateTemplate(draft: MutableState<Config>, id: String, name: String? = null, text: String? = null) {
    draft.value = draft.value.copy(
        templates = draft.value.templates.map {
            if (it.id == id) it.copy(name = name ?: it.name, text = text ?: it.text) else it
        },
    )
}

/**
 * Points the editor at a template by recording its id and loading its current text into a fresh
 * TextFieldValue. The fresh value puts the cursor at the start and drops any earlier selection.
 * The local delegated vars write straight through to the MutableState objects passed in, so
 * composables reading those states recompose.
 */
internal fun openEditor(editingId: MutableState<String?>, editorValue: MutableState<TextFieldValue>, template: UserTemplate) {
    var editingId by editingId
    var editorValue by editorValue
    editingId = template.id
    editorValue = TextFieldValue(template.text)
}

internal fun createTemplate(
    draft: MutableState<Config>,
    editingId: MutableState<String?>,
    editorValue: MutableState<TextFieldValue>,
    name: String,
    text: String,
) {
    // A random UUID string gives the new template its id. The template is appended after the
    // existing ones, selected at once and opened in the editor, all in the draft, so it is stored
    // only when the user saves.
    val template = UserTemplate(UUID.randomUUID().toString(), name, text)
    draft.value = draft.value.copy(
        templates = draft.value.templates + template,
        selectedId = template.id,
    )
    openEditor(editingId, editorValue, template)
}

// Wstawianie znacznika od razu zmienia tekst szablonu w szkicu.
internal fun insertToken(
    editingId: MutableState<String?>,
    editorValue: MutableState<TextFieldValue>,
    draft: MutableState<Config>,
    token: String,
) {
    val editingId by editingId
    var editorValue by editorValue
    // With no template open in the editor there is nowhere to insert, so the call does nothing.
    val id = editingId ?: return
    val selection = editorValue.selection
    // min and max put the selection ends in order, so a selection dragged backwards works too, and
    // a collapsed selection inserts at the cursor. For example, text abc with selection 1 to 2 and
    // token {x} gives a{x}c, with the cursor at 4, just after the token.
    val newText = editorValue.text.replaceRange(selection.min, selection.max, token)
    editorValue = TextFieldValue(newText, TextRange(selection.min + token.length))
    // The new text also goes into the draft, so the preview and the dirty state update without a
    // keystroke in the editor.
    updateTemplate(draft, id, text = newText)
}

// ── Ekran główny ──────────────────────────────────────────────────────────────

@Composable
fun MainScreen(reloadKey: Int) {
    val context = LocalContext.current
    // AppSettings and ReplyDb are built once, when the screen first enters composition, and are
    // reused across recompositions.
    val settings = remember { AppSettings(context) }
    val db = remember { ReplyDb(context) }
    val awayEnabled = remember { mutableStateOf(settings.awayEnabled) }
    val saved = remember { mutableStateOf(settings.config) }
    // The draft starts equal to saved, so a freshly shown screen has nothing to save.
    val draft = remember { mutableStateOf(saved.value) }
    // dirty is recomputed on every recomposition by comparing the two Config values with equals.
    // Any difference, such as a changed template or a new selection, shows the unsaved-changes
    // message.
    val dirty = draft.value != saved.value
    // The editor id and text are kept as MutableState objects as well as delegated vars, because
    // the helper functions above take the state objects and write them from callbacks. A null
    // editingId means no editor is open.
    val editingIdState = remember { mutableStateOf<String?>(null) }
    var editingId by editingIdState
    val editorValueState = remember { mutableStateOf(TextFieldValue("")) }
    var editorValue by editorValueState
    // A non-null deleteCandidate is what opens the delete confirmation dialog.
    var deleteCandidate by remember { mutableStateOf<UserTemplate?>(null) }
    // Both permission lists are read once here, then reread after each reload and each permission
    // request. The missing list gates the away switch.
    var missing by remember { mutableStateOf(Permissions.missing(context)) }
    var missingNotif by remember { mutableStateOf(Permissions.missingNotifications(context)) }
    // History is held as a state object so RecentReplies can read it and the refresh button can
    // replace it.
    val historyState = remember { mutableStateOf<List<ReplyEntry>>(emptyList()) }
    var history by historyState
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    val uriHandler = LocalUriHandler.current

    // Runs on first composition and again whenever reloadKey changes. It rechecks both permission
    // lists, rereads the away flag and reapplies away mode when it is on. It then loads the reply
    // history on the IO dispatcher, which keeps the database read off the main thread.
    LaunchedEffect(reloadKey) {
        missing = Permissions.missing(context)
        missingNotif = Permissions.missingNotifications(context)
        awayEnabled.value = settings.awayEnabled
        if (awayEnabled.value) AwayMode.apply(context)
        history = withContext(Dispatchers.IO) { recentRepliesFetch(db) }
    }
    // Okresowo odczytuje stan trybu away zapisany w ustawieniach.
    LaunchedEffect(Unit) {
        // Loops until the screen leaves composition, when the LaunchedEffect coroutine is
        // cancelled. Each pass waits 1500 ms and copies the stored flag, so a change made
        // elsewhere shows up within about a second and a half.
        while (true) {
            delay(1500)
            awayEnabled.value = settings.awayEnabled
        }
    }
    // The result map is ignored; both lists are read again after the dialog closes, which also
    // covers partial grants.
    val permissionsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(),
    ) {
        missing = Permissions.missing(context)
        missingNotif = Permissions.missingNotifications(context)
    }

    // Problem szkicu liczony na bieżąco, jeszcze przed zapisem.
    val draftProblem = MessageBuilder.problem(draft.value)
    // A null result counts as no problem in the elvis chains below. The saved config's problem
    // reaches the user only through awayWarning.
    val savedProblem = MessageBuilder.problem(saved.value)
    // Brak uprawnień ma pierwszeństwo przed problemem zapisanej konfiguracji.
    val awayWarning = when {
        // awayWarning is null only when no permission is missing and the saved config has no
        // problem.
        missing.isNotEmpty() -> "Najpierw przyznaj uprawnienia."
        else -> savedProblem
    }
    // Podgląd i liczba części SMS liczone z tekstu, który zostanie wysłany.
    val previewSegments = remember(draft.value) { MessageBuilder.segments(draft.value) }
    // Segments are cached per draft value and joined into the plain text that the SMS will carry.
    // That text is measured again only when it changes.
    val renderedPreview = remember(previewSegments) {
        previewSegments.joinToString("") { it.text }
    }
    val smsParts = remember(renderedPreview) {
        // SmsMessage.calculateLength returns an array whose first element is the number of SMS
        // parts; passing false lets it choose the Unicode encoding when the text needs it. Any
        // exception falls back to one part, so the count always has a value.
        runCatching {
            SmsMessage.calculateLength(renderedPreview, /* use7bitOnly = */ false)[0]
        }.getOrDefault(1)
    }

    // selectedId is looked up among the user templates here and among the presets on the next
    // line. editingTemplate is the draft copy of the template open in the editor. It is null when
    // no editor is open or when its id is no longer in the draft.
    val draftTemplate = draft.value.templates.firstOrNull { it.id == draft.value.selectedId }
    val draftPreset = Presets.byId(draft.value.selectedId)
    val editingTemplate = draft.value.templates.firstOrNull { it.id == editingId }
    // Confirming a delete changes only the draft, so the template stays in settings until save,
    // and the undo button can still bring it back.
    deleteCandidate?.let { template ->
        AlertDialog(
            onDismissRequest = { deleteCandidate = null },
            title = { Text("Usunąć własny szablon?") },
            text = { Text("Szablon „${template.name}” zostanie usunięty po zapisaniu zmian.", color = Paper.text) },
            confirmButton = {
                TextButton(
                    onClick = {
                        draft.value = draft.value.copy(
                            // Nigdy nie zostawiaj aplikacji bez wybranej treści odpowiedzi.
                            selectedId = if (draft.value.selectedId == template.id) {
                                // Deleting the selected template moves the selection to the first
                                // preset, so some reply text stays chosen; deleting an unselected
                                // one keeps the selection.
                                Presets.list.first().id
                            } else {
                                draft.value.selectedId
                            },
                            templates = draft.value.templates.filterNot { it.id == template.id },
                        )
                        if (editingId == template.id) editingId = null
                        deleteCandidate = null
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
                ) { Text("Usuń") }
            },
            dismissButton = {
                TextButton(
                    onClick = { deleteCandidate = null },
                ) { Text("Anuluj") }
            },
            containerColor = Paper.card,
        )
    }

    // A tap anywhere on the screen that no child consumes clears focus and hides the keyboard.
    Scaffold(
        modifier = Modifier.pointerInput(Unit) { detectTapGestures(onTap = { dismissKeyboard(focusManager, keyboard) }) },
        bottomBar = {
            Surface(
                color = Paper.card,
                tonalElevation = 0.dp,
                shadowElevation = 8.dp,
                border = BorderStroke(1.dp, Paper.border),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The status text takes the free width. It shows the unsaved warning in the
                    // error colour while dirty and a muted saved note otherwise.
                    Text(
                        if (dirty) "Masz niezapisane zmiany." else "Zapisano.",
                        color = if (dirty) MaterialTheme.colorScheme.error else Paper.muted,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.weight(1f),
                    )
                    // This writes the saved config back to settings, drops all draft edits and
                    // reapplies away mode when it is on. An open editor reloads its template's
                    // saved text.
                    AccentOutlinedButton(
                        text = "Cofnij",
                        modifier = Modifier.heightIn(min = 40.dp),
                        onClick = {
                            dismissKeyboard(focusManager, keyboard)
                            settings.config = saved.value
                            draft.value = saved.value
                            saved.value.templates.firstOrNull { it.id == editingId }?.let { openEditor(editingIdState, editorValueState, it) }
                            if (awayEnabled.value) AwayMode.apply(context)
                        },
                    )
                    // Save has no enabled condition, so it also runs with nothing changed. persist
                    // writes the settings and saved state and reapplies away mode when it is on.
                    // The toast tells the user whether the running auto-reply already uses the new
                    // settings.
                    Button(
                        modifier = Modifier.heightIn(min = 40.dp),
                        onClick = {
                            dismissKeyboard(focusManager, keyboard)
                            persist(settings, context, saved, awayEnabled, draft.value)
                            saved.value = draft.value
                            Toast.makeText(
                                context,
                                if (awayEnabled.value) {
                                    "Zapisano — autoodpowiedź uwzględnia zmiany."
                                } else {
                                    "Zapisano ustawienia."
                                },
                                Toast.LENGTH_SHORT,
                            ).show()
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Paper.accent,
                            contentColor = Paper.onAccent,
                            disabledContainerColor = Paper.border,
                            disabledContentColor = Paper.muted,
                        ),
                    ) { Text("Zapisz zmiany") }
                }
            }
        },
        containerColor = Paper.bg,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Nagłówek aplikacji
            Row(
                modifier = Modifier.padding(top = 8.dp, start = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A 34 dp accent circle holding the envelope icon sits before the app title.
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .background(Paper.accent, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Default.Email,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Paper.onAccent,
                    )
                }
                Spacer(Modifier.width(10.dp))
                Text("MelveNia", style = MaterialTheme.typography.titleLarge, color = Paper.text)
            }

            // Karta statusu
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(28.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (awayEnabled.value) Paper.accent else Paper.card,
                ),
                border = if (awayEnabled.value) null else BorderStroke(1.dp, Paper.border),
            ) {
                // The status card is filled with the accent and has no border while away mode is
                // on; while it is off, it uses the plain card colour with a border.
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(24.dp),
                ) {
                    Text(
                        if (awayEnabled.value) "MELVENIA JEST AKTYWNY!" else "MELVENIA JEST NIEAKTYWNY",
                        color = if (awayEnabled.value) Paper.muted else Paper.text,
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Włączenie wymaga poprawnego szkicu i przyznanych uprawnień; wyłączenie jest zawsze możliwe.
                    val toggleAllowed = awayEnabled.value || (draftProblem == null && missing.isEmpty())
                    // Turning it on needs a draft without a problem and an empty missing list,
                    // while turning it off needs nothing.
                    Switch(
                        checked = awayEnabled.value,
                        onCheckedChange = { on ->
                            if (on) {
                                // The stored flag is written before the state. The polling loop
                                // copies settings into the state every 1500 ms and would otherwise
                                // flip the switch back. AwayMode.enable runs after both.
                                settings.awayEnabled = true
                                awayEnabled.value = true
                                AwayMode.enable(context)
                                Toast.makeText(
                                    context,
                                    "Tryb away włączony — nowe wiadomości dostają autoodpowiedź.",
                                    Toast.LENGTH_SHORT,
                                ).show()
                            } else {
                                // Turning off keeps the same order: the stored flag first, then
                                // the state, and only then the notification and AwayMode calls.
                                settings.awayEnabled = false
                                awayEnabled.value = false
                                // The ongoing notification is cancelled by its id before
                                // AwayMode.disable runs.
                                context.getSystemService(NotificationManager::class.java).cancel(AwayNotifications.ONGOING_ID)
                                AwayMode.disable(context)
                                Toast.makeText(
                                    context,
                                    "Tryb away wyłączony — powiadomienia nieaktywne.",
                                    Toast.LENGTH_SHORT,
                                ).show()
                            }
                        },
                        enabled = toggleAllowed,
                        colors = paperSwitchColors(),
                        modifier = Modifier.size(150.dp, 82.dp),
                    )
                    // Message precedence: a draft problem first, then awayWarning, which ranks
                    // missing permissions above a saved-config problem, and only then a status
                    // line chosen by the away flag.
                    Text(
                        draftProblem ?: awayWarning
                            ?: if (awayEnabled.value) "W skrócie: MelveNia jest aktywny i gotowy do pracy."
                            else "Kliknij duży przycisk, aby aktywować autoodpowiedź.",
                        color = if (awayEnabled.value) Paper.onAccent else Paper.text,
                        fontWeight = if (awayEnabled.value) FontWeight.SemiBold else FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            // Brakujące uprawnienia
            if (missing.isNotEmpty()) {
                // Shown only while some required permission is missing.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(24.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
                ) {
                    Column(
                        modifier = Modifier.padding(18.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(
                            "Brakujące uprawnienia",
                            style = MaterialTheme.typography.titleSmall,
                            color = MaterialTheme.colorScheme.onErrorContainer,
                        )
                        Text(
                            "Aplikacja nie może działać bez dostępu do wiadomości i wysyłania SMS.",
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Requests exactly the missing permissions; the launcher callback then
                        // recomputes both lists.
                        Button(
                            colors = ButtonDefaults.buttonColors(containerColor = Paper.accent, contentColor = Paper.onAccent),
                            onClick = {
                                permissionsLauncher.launch(missing.toTypedArray())
                                // Na Androidzie 11+ dodatkowo otwiera ustawienia aplikacji,
                                // żeby uprawnienia dało się przyznać ręcznie.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    openAppSettings(context)
                                }
                            },
                        ) { Text("Przyznaj uprawnienia") }
                    }
                }
            }

            // Notification permissions are requested separately and don't gate the away switch.
            // The card disappears once the list is empty after a request or a reload.
            if (missingNotif.isNotEmpty()) {
                PaperCard {
                    Text(
                        "Powiadomienia",
                        style = MaterialTheme.typography.titleSmall,
                        color = Paper.text,
                    )
                    Text(
                        "Bez zgody na powiadomienia MelveNia nie będzie pokazywał statusu. Najpierw odmawiając, system blokuje ponowne pytanie, dlatego nie pokazałeś(-aś) prośby o zgodę.",
                        color = Paper.text,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Uses the same launcher, so a grant here also refreshes the main missing
                    // list.
                    AccentOutlinedButton(
                        text = "Przyznaj powiadomienia",
                        onClick = {
                            permissionsLauncher.launch(missingNotif.toTypedArray())
                        },
                    )
                }
            }

            // Co wysłać
            PaperCard {
                // PaperCardContent is created from the draft state and the context on each
                // recomposition, and its Content is composed inside this card.
                with(PaperCardContent(draft, context)) { Content() }
            }

            // Wybór szablonu
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(28.dp),
                colors = CardDefaults.cardColors(containerColor = Paper.accent),
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    Text(
                        "Wybierz szablon",
                        color = Paper.onAccent,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // A single row stands for all user templates and is selected whenever the
                    // selected id belongs to one of them. Clicking selects the first user template
                    // and opens it in the editor. With no templates defined, the selection becomes
                    // an empty id and the editor is left as it was.
                    TemplateRow(
                        title = "Urlop / Niedostępność",
                        subtitle = run {
                            // The subtitle shows the trimmed signature as it would close the
                            // message; a blank signature shows a hint instead.
                            val name = draft.value.signature.trim()
                            if (name.isNotEmpty()) {
                                "Pod wiadomością będzie: Pozdrawiam,\n${name}"
                            } else {
                                "Możesz dodać podpis w ustawieniach powyżej (opcjonalne)."
                            }
                        },
                        selected = draftTemplate != null,
                        onClick = {
                            val first = draft.value.templates.firstOrNull()
                            draft.value = draft.value.copy(selectedId = first?.id ?: "")
                            if (first != null) openEditor(editingIdState, editorValueState, first)
                        },
                        onDark = true,
                    )

                    // The preset list is a LazyColumn inside a vertically scrolling Column, so it
                    // needs a fixed height. The height is 180 dp with more than three presets,
                    // otherwise 56 dp per preset plus 40, for example 152 dp for two.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(if (Presets.list.size > 3) 180.dp else (56 * Presets.list.size + 40).dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Rows are keyed by preset id. Choosing a preset closes the template
                        // editor, since presets aren't edited here.
                        items(Presets.list, key = { it.id }) { preset ->
                            TemplateRow(
                                title = preset.name,
                                subtitle = preset.description,
                                selected = draft.value.selectedId == preset.id,
                                onClick = {
                                    draft.value = draft.value.copy(selectedId = preset.id)
                                    editingId = null
                                },
                                onDark = true,
                            )
                        }
                    }

                    // Shows the user template name when the selection is one, else the preset
                    // name, and otherwise the word brak.
                    Text(
                        "Wybrany szablon: ${draftTemplate?.name ?: draftPreset?.name ?: "brak"}",
                        color = Paper.onAccent,
                        style = MaterialTheme.typography.bodySmall,
                    )

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Adds a template with a default name and NEW_TEMPLATE_TEXT, selects it
                        // and opens it for editing.
                        AccentOutlinedButton(
                            text = "+ Zdefiniuj własny szablon",
                            icon = Icons.Default.Add,
                            modifier = Modifier.weight(1f),
                            onDark = true,
                        ) {
                            createTemplate(draft, editingIdState, editorValueState, "Nowy szablon", NEW_TEMPLATE_TEXT)
                        }
                        // The delete button shows only while a user template is selected, and it
                        // only opens the confirmation dialog.
                        draftTemplate?.let { template ->
                            AccentOutlinedButton(
                                text = "Usuń szablon",
                                onDark = true,
                                modifier = Modifier.weight(1f),
                            ) { deleteCandidate = template }
                        }
                    }

                    // This hint shows only while no editor is open.
                    if (editingId == null) {
                        Text(
                            "Wybierz szablon i zdefiniuj nowy, aby zacząć edycję.",
                            color = Paper.onAccent,
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }

            // Edytor szablonu
            if (editingTemplate != null) {
                // The editor appears only when the edited id is found in the draft. If undo drops
                // a template that was never saved, editingId may still hold its id, but the editor
                // stays hidden.
                PaperCard {
                    Text(
                        "Edycja wybranego szablonu",
                        style = MaterialTheme.typography.titleSmall,
                        color = Paper.text,
                    )
                    // The name field has no local copy and edits the draft directly, so every
                    // keystroke goes through updateTemplate.
                    BasicTextField(
                        value = editingTemplate.name,
                        onValueChange = { name -> updateTemplate(draft, editingTemplate.id, name = name) },
                        singleLine = true,
                        textStyle = MaterialTheme.typography.headlineSmall.copy(color = Paper.text),
                        cursorBrush = SolidColor(Paper.accent),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The body field keeps its own TextFieldValue, so cursor and selection survive
                    // recomposition, and it mirrors its text into the draft. Text that reaches the
                    // draft another way appears here only after openEditor reloads it.
                    OutlinedTextField(
                        value = editorValue,
                        onValueChange = { value ->
                            editorValue = value
                            updateTemplate(draft, editingTemplate.id, text = value.text)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 300.dp),
                        minLines = 14,
                        shape = RoundedCornerShape(20.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Paper.text,
                            unfocusedTextColor = Paper.text,
                            disabledTextColor = Paper.text,
                            focusedContainerColor = Paper.card,
                            unfocusedContainerColor = Paper.card,
                            focusedBorderColor = Paper.border,
                            unfocusedBorderColor = Paper.border,
                        ),
                    )
                    Text(
                        "Podgląd z przykładową datą. Podświetlone elementy zostaną zastąpione przy wysyłce.",
                        color = Paper.muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(
                        "Wybierz zmienną i naciśnij +. Nie powielaj „Szanowni Państwo”, „Z poważaniem” ani podpisu ręcznie.",
                        color = Paper.text,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Each button inserts its placeholder at the cursor, or over the selection, in
                    // the open template, using the editor's current selection.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        OutlinedButton(
                            onClick = { insertToken(editingIdState, editorValueState, draft, "{niedostepny}") },
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = Paper.accent,
                            ),
                            border = BorderStroke(1.dp, Paper.accent),
                            shape = RoundedCornerShape(12.dp),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                        ) { Text("+ {niedostepny}") }
                        OutlinedButton(
                            onClick = { insertToken(editingIdState, editorValueState, draft, "{do kiedy}") },
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = Paper.accent,
                            ),
                            border = BorderStroke(1.dp, Paper.accent),
                            shape = RoundedCornerShape(12.dp),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                        ) { Text("+ {do kiedy}") }
                        OutlinedButton(
                            onClick = { insertToken(editingIdState, editorValueState, draft, "{do kiedy (dzien)}") },
                            colors = ButtonDefaults.outlinedButtonColors(
                                contentColor = Paper.accent,
                            ),
                            border = BorderStroke(1.dp, Paper.accent),
                            shape = RoundedCornerShape(12.dp),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
                        ) { Text("+ {do kiedy (dzien)}") }
                    }
                }
            }

            // Podgląd SMS
            val preview = buildAnnotatedString {
                // Segments flagged isValue, the parts that replace placeholders, get the highlight
                // style. The rest is appended plain, so the preview reads as the final SMS text.
                previewSegments.forEach { segment ->
                    if (segment.isValue) {
                        withStyle(
                            SpanStyle(
                                color = Paper.highlightText,
                                background = Paper.highlight,
                                fontWeight = FontWeight.SemiBold,
                            ),
                        ) { append(segment.text) }
                    } else {
                        append(segment.text)
                    }
                }
            }
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = Paper.white),
                border = BorderStroke(1.5.dp, Paper.inputBorder),
            ) {
                Column(
                    modifier = Modifier.padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        "Podgląd wiadomości SMS",
                        style = MaterialTheme.typography.titleMedium,
                        color = Paper.text,
                        fontWeight = FontWeight.Bold,
                    )
                    // When the draft has a problem, the problem text takes the place of the part
                    // count. Otherwise the count is shown, with a plural ending when it is not
                    // one, in the accent colour for a single SMS and the error colour for two or
                    // more.
                    Text(
                        if (draftProblem != null) {
                            "$draftProblem," +
                                "\nWybierz szablon, godzinę i dzień powrotu – podgląd pokazuje finalny tekst z bieżącymi zmianami, tak jak przy wysyłce."
                        } else {
                            val multi = if (smsParts == 1) "" else "y"
                            "Liczba segmentów: $smsParts SMS$multi (automatycznie przy >160 znakach GSM-7 lub >70 przy Unicode)."
                        },
                        color = if (draftProblem != null) Paper.muted
                            else if (smsParts == 1) Paper.accent else MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Text(preview, color = Paper.text, style = MaterialTheme.typography.bodyMedium)
                }
            }

            // Panel bezpieczeństwa
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(28.dp),
                colors = CardDefaults.cardColors(containerColor = Paper.accent),
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        "Panel bezpieczeństwa",
                        color = Paper.onAccent,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        "MelveNia korzysta tylko z uprawnień potrzebnych do czytania nadawcy i wysyłania krótkiej odpowiedzi.",
                        color = Paper.onAccent,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // pushStyle and pop bracket each styled run. Every push needs a matching pop,
                    // or the style would carry on into the text appended after it.
                    Text(
                        buildAnnotatedString {
                            pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
                            append("Kontrola: ")
                            pop()
                            append("Aktualny status działania widzisz na ekranie głównym po przejściu w tryb ")
                            pushStyle(SpanStyle(color = Paper.onAccent, fontWeight = FontWeight.Bold))
                            append("away mode")
                            pop()
                            append(".")
                        },
                        color = Paper.onAccent,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // Both buttons leave the app for system settings: the first opens the app
                    // details page, the second the battery optimization settings.
                    OutlinedButton(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { openAppSettings(context) },
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = Paper.onAccent,
                            containerColor = Color.Transparent,
                        ),
                        border = BorderStroke(1.dp, Paper.onAccent),
                    ) { Text("Ustawienia MelveNia") }
                    OutlinedButton(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { openBatterySettings(context) },
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = Paper.onAccent,
                            containerColor = Color.Transparent,
                        ),
                        border = BorderStroke(1.dp, Paper.onAccent),
                    ) { Text("Ustawienia baterii") }
                }
            }

            // Historia
            PaperCard {
                // RecentReplies gets the history state and the database. The refresh button
                // reloads the list on the IO dispatcher in the screen's coroutine scope, which is
                // cancelled when the screen leaves composition.
                RecentReplies(historyState, db)
                AccentOutlinedButton(
                    text = "Odśwież",
                    onClick = {
                        scope.launch { history = withContext(Dispatchers.IO) { recentRepliesFetch(db) } }
                    },
                )
            }

            // Stopka
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp, bottom = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    "Aplikacja stworzona przez Example Studio",
                    color = Paper.muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                Text(
                    "www.studio.example",
                    color = Paper.accent,
                    fontWeight = FontWeight.SemiBold,
                    textDecoration = TextDecoration.Underline,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                        .clickable {
                            // runCatching discards any failure to open the link, such as when no
                            // app can handle it, so a tap never crashes the screen.
                            runCatching { uriHandler.openUri("https://www.studio.example") }
                        }
                        .padding(8.dp),
                )
            }
        }
    }
}

/**
 * Starting body for a new template, written as a raw string so its blank lines and line breaks are
 * kept. The braced placeholders stay in the text and pass to MessageBuilder with the draft, which
 * builds the segments shown in the preview.
 */
internal const val NEW_TEMPLATE_TEXT = """Dziękuję za kontakt.

Jestem obecnie {niedostepny} i nie mogę odebrać telefonu.

Proszę o wiadomość e-mail:
{email}

{stopka}"""
