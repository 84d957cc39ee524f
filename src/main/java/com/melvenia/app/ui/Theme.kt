/*
 * Builds a Material 3 light theme from the paper palette and a typography with serif titles, and
 * MelveNiaTheme applies both around its content.
 */
package com.melvenia.app.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Unlisted roles such as secondary keep lightColorScheme defaults; the error colors come from
 * fixed literals, not Paper.
 */
private val PaperColors = lightColorScheme(
    primary = Paper.accent,
    onPrimary = Paper.onAccent,
    background = Paper.bg,
    onBackground = Paper.text,
    surface = Paper.card,
    onSurface = Paper.text,
    onSurfaceVariant = Paper.muted,
    error = Color(0xFFB3261E),
    errorContainer = Color(0xFFF9DEDC),
    onErrorContainer = Color(0xFF410E0B),
    outline = Paper.inputBorder,
)

private val baseTypography = Typography()

/**
 * Copying one default Typography leaves every other style at Material defaults; only the two title
 * styles change size, weight and family.
 */
private val PaperTypography = baseTypography.copy(
    titleLarge = baseTypography.titleLarge.copy(fontSize = 24.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif),
    titleMedium = baseTypography.titleMedium.copy(fontSize = 19.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif),
)

/** Material 3 theme wrapping the paper-style palette and typography. */
@Composable
fun MelveNiaTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = PaperColors,
        typography = PaperTypography,
        content = content,
    )
}
