/*
 * Carries one reply row as read back by ReplyDb.recent.
 */
package com.melvenia.app.data

data class ReplyEntry(
    val number: String,
    val source: String,
    val sentAt: Long,
    val ok: Boolean
)
