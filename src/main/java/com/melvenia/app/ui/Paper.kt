package com.melvenia.app.ui

import androidx.compose.ui.graphics.Color

/** The light, paper-style palette for the settings UI. */
object Paper {
    /**
     * Values are ARGB; the leading FF keeps every colour fully opaque, so none blends with what
     * lies beneath.
     */
    val Bg = Color(0xFFF6EFE6)
    val Card = Color(0xFFFFFBF5)
    val White = Color(0xFFFFFFFF)
    val Border = Color(0xFFE7DAC8)
    val InputBorder = Color(0xFFD9C9B3)
    val Accent = Color(0xFFB4472F)
    val OnAccent = Color(0xFFFFF8F0)
    val Text = Color(0xFF2B2118)
    val Muted = Color(0xFF6B5A4A)
    val Radio = Color(0xFFB9A58C)
    val Selected = Color(0xFFFBEDE6)
    val Highlight = Color(0xFFF7D9CC)
    val HighlightText = Color(0xFF7A2814)
    val Ok = Color(0xFF4D7C3A)
}
