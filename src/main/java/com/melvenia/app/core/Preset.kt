/*
 * Immutable auto-reply template record whose text may hold curly-brace placeholders.
 */
package com.melvenia.app.core

data class Preset(val id: String, val name: String, val description: String, val text: String)
