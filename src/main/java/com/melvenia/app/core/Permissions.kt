package com.melvenia.app.core

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/** Runtime permissions the replies and the notifications need, and which of them are not granted. */
object Permissions {

    fun missing(context: Context): List<String> {
        val needed = mutableListOf(
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE,
        )
        // From API 28 the caller's number in the phone-state broadcast needs READ_CALL_LOG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) needed += Manifest.permission.READ_CALL_LOG
        return needed.filterNot { granted(context, it) }
    }

    fun missingNotifications(context: Context): List<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !granted(context, Manifest.permission.POST_NOTIFICATIONS)
        ) {
            listOf(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            emptyList()
        }

    private fun granted(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
