/*
 * Defines the fixed colors of the paper palette, seven of which the theme maps into its Material
 * color scheme.
 */
package com.melvenia.app.ui

import androidx.compose.ui.graphics.Color

/** The light, paper-style palette for the settings UI. */
object Paper {
    /**
     * Each literal is ARGB with alpha 0xFF, so all are opaque.
     */
    val bg = Color(0xFFF6EFE6)
    val card = Color(0xFFFFFBF5)
    val white = Color(0xFFFFFFFF)
    val border = Color(0xFFE7DAC8)
    val inputBorder = Color(0xFFD9C9B3)
    val accent = Color(0xFFB4472F)
    val onAccent = Color(0xFFFFF8F0)
    val text = Color(0xFF2B2118)
    val muted = Color(0xFF6B5A4A)
    val radio = Color(0xFFB9A58C)
    val selected = Color(0xFFFBEDE6)
    val highlight = Color(0xFFF7D9CC)
    val highlightText = Color(0xFF7A2814)
    val ok = Color(0xFF4D7C3A)
}
