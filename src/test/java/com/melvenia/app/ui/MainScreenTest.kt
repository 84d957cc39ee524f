/*
 * Compose UI tests of MainActivity under Robolectric. They cover the contact fields and the
 * preview, presets and the template editor, the reply history, the away-mode switch with its
 * notification and alarm, permission gating, shortcuts to system settings and the return-date
 * picker. The seed rule runs before the compose rule launches the activity, so the first load sees
 * granted permissions, a saved setup and two history rows. The helpers scroll a node into view
 * before acting on it.
 */
package com.melvenia.app.ui

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInputSelection
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.TextRange
import androidx.lifecycle.Lifecycle
import com.melvenia.app.MainActivity
import com.melvenia.app.context
import com.melvenia.app.core.AwayNotifications
import com.melvenia.app.data.AppSettings
import com.melvenia.app.data.Config
import com.melvenia.app.data.ReplyDb
import com.melvenia.app.grantPermissions
import com.melvenia.app.history
import com.melvenia.app.receivers.ReminderReceiver
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@OptIn(ExperimentalTestApi::class)
class MainScreenTest {

    /** Before the activity starts: permissions granted, a saved setup and two replies in the history. */
    @get:Rule(order = 0)
    val seed = object : ExternalResource() {
        // Order 0 puts this ahead of the compose rule. Data seeded after launch would not show
        // until the next resume.
        override fun before() {
            grantPermissions()
            // The preview texts checked below come from the template this Config selects by
            // default.
            AppSettings(context).config = Config(email = "biuro@firma.pl", phone = "600 100 200")
            ReplyDb(context).use {
                // The two rows differ in source and in outcome, so the history test can find both
                // labels and the failure note.
                it.insert("+48501234567", "CALL", System.currentTimeMillis(), true)
                it.insert("+48600200300", "SMS", System.currentTimeMillis() - 1000, false)
            }
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Nodes further down the page are scrolled into view before they are clicked.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Finds an editable field by its label, which is part of the field's text semantics.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo()

    /**
     * Substring matching finds a line inside the whole preview text.
     */
    private fun shows(text: String) =
        compose.onNodeWithText(text, substring = true).performScrollTo().assertExists()

    @Test
    fun contactEditsShowInThePreviewAreSavedAndUndone() {
        // Replacing the text does not save it, yet the preview already shows the new values.
        field("E-mail dla klientów").performTextReplacement("nowy@firma.pl")
        field("Telefon dla klientów (opcjonalnie)").performTextReplacement("501 000 000")
        shows("Proszę o wiadomość e-mail:\nnowy@firma.pl")
        shows("kontakt telefoniczny:\n501 000 000")

        // The stored email changes only once Zapisz zmiany is pressed.
        compose.onNodeWithText("Zapisz zmiany").performClick()
        assertEquals("nowy@firma.pl", AppSettings(context).config.email)

        field("E-mail dla klientów").performTextReplacement("inny@firma.pl")
        // Cofnij puts the last saved value back in the field, and storage still holds that saved
        // email.
        compose.onNodeWithText("Cofnij").performClick()
        compose.onNode(hasSetTextAction() and hasText("nowy@firma.pl")).assertExists()
        assertEquals("nowy@firma.pl", AppSettings(context).config.email)
    }

    @Test
    fun pickingAPresetChangesThePreview() {
        // The preset list scrolls on its own, so the page is first scrolled to just below it.
        compose.onNodeWithText("+ Zdefiniuj własny szablon").performScrollTo()
        // Choosing this preset must replace the preview with its text, here in the masculine form.
        compose.onNodeWithText("Nieobecność 1–2 dni").performClick()
        shows("Przez najbliższe dni jestem niedostępny")
    }

    @Test
    fun ownTemplateOpensInTheEditorTakesTokensAtTheCursorAndIsDeleted() {
        click("+ Zdefiniuj własny szablon")
        val editor = compose.onNode(hasSetTextAction() and hasText("Jestem obecnie", substring = true))
        // Offset 9 falls right after 'Dziękuję ', so the token goes in there and not at the end.
        editor.performTextInputSelection(TextRange(9))
        click("+ {niedostepny}")
        editor.assert(hasText("Dziękuję {niedostepny}za kontakt.", substring = true))
        // The preview substitutes the token with no added space, just as it was inserted.
        shows("Dziękuję niedostępnyza kontakt.")

        // Saving first gives Cofnij the version that holds the token to go back to.
        compose.onNodeWithText("Zapisz zmiany").performClick()
        editor.performTextReplacement("Tekst do cofnięcia")
        compose.onNodeWithText("Cofnij").performClick()
        editor.assert(hasText("Dziękuję {niedostepny}za kontakt.", substring = true))

        click("Usuń szablon")
        // The second 'Usuń' confirms the deletion. After it, both the editor section and the new
        // template are gone.
        compose.onNodeWithText("Usuń").performClick()
        compose.onNodeWithText("Edycja wybranego szablonu").assertDoesNotExist()
        compose.onAllNodesWithText("Nowy szablon").fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
    }

    @Test
    fun historyListsRepliesAndClears() {
        // History rows may appear after the first frame, so the test waits up to five seconds for
        // the first number.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("+48501234567").fetchSemanticsNodes().isNotEmpty() }
        shows("połączenie ·")
        shows("SMS ·")
        shows("błąd wysyłki")

        click("Wyczyść historię")
        compose.onNodeWithText("Brak wysłanych odpowiedzi.").assertExists()
        // Clearing empties both the list on screen and the database.
        assertEquals(emptyList<Any>(), history())
    }

    @Test
    fun statusSwitchTurnsAwayModeOnAndOff() {
        val notificationManager: NotificationManager = context.getSystemService(NotificationManager::class.java)
        val alarmManager: AlarmManager = context.getSystemService(AlarmManager::class.java)
        val notifications = shadowOf(notificationManager)
        val alarms = shadowOf(alarmManager)
        // The first toggleable node is taken to be the away-mode switch.
        val switch = compose.onAllNodes(isToggleable()).onFirst()

        // The seed rule granted every permission, so the switch is enabled and turns away mode on.
        switch.performScrollTo().performClick()
        assertTrue(AppSettings(context).awayEnabled)
        assertNotNull(notifications.getNotification(AwayNotifications.ONGOING_ID))
        val alarm = alarms.nextScheduledAlarm!!
        // The scheduled alarm must target ReminderReceiver, the broadcast AwayAlarm.sync sets up.
        assertEquals(ReminderReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)

        // With the email blanked, the switch must still turn away mode off, so switching off does
        // not need a sendable message.
        field("E-mail dla klientów").performTextReplacement("")
        switch.performScrollTo().performClick()
        assertFalse(AppSettings(context).awayEnabled)
        assertNull(notifications.getNotification(AwayNotifications.ONGOING_ID))
        // Switching off must cancel both the ongoing notification and the alarm.
        assertNull(alarms.nextScheduledAlarm)
    }

    /** Leaves the app and comes back to it, as after a visit to the system settings. */
    private fun backToTheFront() {
        // Going down to STARTED and back to RESUMED calls onResume again, which bumps
        // MainActivity's reload key so the screen reloads.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
    }

    @Test
    fun missingPermissionsBlockTheSwitchUntilGranted() {
        val phonePermissions = listOf(
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
        )
        val application = shadowOf(context as Application)
        // Every phone permission and the notification permission are denied, then the screen is
        // brought back so it sees the change.
        application.denyPermissions(*phonePermissions.toTypedArray(), Manifest.permission.POST_NOTIFICATIONS)
        backToTheFront()
        val switch = compose.onAllNodes(isToggleable()).onFirst()
        shows("Brakujące uprawnienia")
        shows("Przyznaj powiadomienia")
        shows("Najpierw przyznaj uprawnienia.")
        switch.performScrollTo().assertIsNotEnabled()

        click("Przyznaj uprawnienia")
        // This button asks only for the phone permissions; the notification permission has its own
        // button.
        val request = shadowOf(compose.activity).lastRequestedPermission!!
        assertEquals(phonePermissions, request.requestedPermissions.toList())

        // The screen sees the grant only after the resume that follows.
        grantPermissions()
        backToTheFront()
        compose.onNodeWithText("Brakujące uprawnienia").assertDoesNotExist()
        compose.onNodeWithText("Przyznaj powiadomienia").assertDoesNotExist()
        switch.performScrollTo().assertIsEnabled()
    }

    @Test
    fun safetyPanelShortcutsOpenTheSystemSettings() {
        val activity = shadowOf(compose.activity)
        click("Ustawienia MelveNia")
        // The app-details intent must carry this package's URI to open this app's own page.
        val appDetails = activity.nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appDetails.action)
        assertEquals(Uri.parse("package:" + context.packageName), appDetails.data)

        click("Ustawienia baterii")
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, activity.nextStartedActivity.action)
    }

    @Test
    fun returnDatePickedShowsWithItsYearAndIsCleared() {
        // Next year is used so that the picked date is still ahead.
        val year = LocalDate.now().year + 1
        click("Wybierz datę")
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months count from zero, so 2 is March and shows as 'marca'.
        dialog.updateDate(year, 2, 15)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        compose.onNodeWithText("15 marca $year").performScrollTo().assertExists()
        shows("Wracam 15 marca $year.")

        // Clearing brings back 'Nie ustawiono' and removes the return line from the preview.
        click("Wyczyść")
        shows("Nie ustawiono")
        compose.onNodeWithText("Wracam 15 marca", substring = true).assertDoesNotExist()
    }
}
