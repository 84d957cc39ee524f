/*
 * One user-written template, stored in AppSettings as a JSON object.
 */
package com.melvenia.app.data

data class UserTemplate(
    val id: String,
    val name: String,
    val text: String
)
