package com.melvenia.app.core

/** Fragment tekstu: zwykły tekst lub wartość ze zmiennej. */
data class Segment(val text: String, val isValue: Boolean)
