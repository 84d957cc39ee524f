/*
 * Starts MainActivity under Robolectric with native graphics on a 411x3200 dp screen, checks that
 * the main screen's labels are shown, then draws the window into a bitmap and saves it as a PNG.
 */
package com.melvenia.app.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.melvenia.app.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Starts the app as a user would and saves its whole screen as target/melvenia-screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h3200dp")
class ScreenshotTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun appStartsOnTheMainScreen() {
        listOf("MelveNia", "MELVENIA JEST NIEAKTYWNY", "E-mail dla klientów", "Telefon dla klientów (opcjonalnie)",
            "Wybierz szablon", "Podgląd wiadomości SMS", "Ostatnie odpowiedzi").forEach {
            // assertExists fails the test if no node shows that text, so the screenshot is saved
            // only after all seven labels are found.
            compose.onNodeWithText(it).assertExists()
        }
        val view = compose.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, and the tall screen qualifier lets the
        // whole screen fit into it.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the test run's working directory, and absoluteFile
        // makes the printed path a full one.
        val file = File("target/melvenia-screen.png").absoluteFile
        // use closes the stream even if compress throws; PNG is lossless, so the quality value 100
        // is ignored.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
