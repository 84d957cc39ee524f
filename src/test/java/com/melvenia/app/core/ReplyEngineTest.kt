/*
 * Robolectric tests of ReplyEngine.handle on a device with an SMS service and a saved away setup.
 * They cover senders and settings that must get no reply, and how earlier history entries affect a
 * new one.
 */
package com.melvenia.app.core

import com.melvenia.app.context
import com.melvenia.app.data.AppSettings
import com.melvenia.app.data.ReplyDb
import com.melvenia.app.history
import com.melvenia.app.lastSentSms
import com.melvenia.app.saveAwayConfig
import com.melvenia.app.smsCapableDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReplyEngineTest {

    private val day = 24L * 60L * 60L * 1000L

    @Before
    fun setUp() {
        smsCapableDevice()
        saveAwayConfig()
    }

    @Test
    fun nothingIsSentForLettersLandlineAwayOffOrBlankEmail() {
        ReplyEngine.handle(context, "MBANK", ReplyEngine.SOURCE_SMS)
        ReplyEngine.handle(context, "22 123 45 67", ReplyEngine.SOURCE_SMS)

        // A blank email makes the message unsendable, so this call must send nothing.
        AppSettings(context).config = AppSettings(context).config.copy(email = " ")
        ReplyEngine.handle(context, "501234567", ReplyEngine.SOURCE_SMS)

        // The full setup is restored first, so away mode being off is the only reason left.
        saveAwayConfig()
        AppSettings(context).awayEnabled = false
        ReplyEngine.handle(context, "501234567", ReplyEngine.SOURCE_SMS)

        assertNull(lastSentSms())
        assertEquals(emptyList<Any>(), history())
    }

    @Test
    fun failedSendKeepsTheWindowOpenAndOldEntriesArePruned() {
        val now = System.currentTimeMillis()
        ReplyDb(context).use {
            // A failed send one second ago must not block a new reply. The entry from 31 days ago
            // is expected to be pruned.
            it.insert("+48501234567", ReplyEngine.SOURCE_SMS, now - 1000, false)
            it.insert("+48600200300", ReplyEngine.SOURCE_CALL, now - 31 * day, true)
        }

        ReplyEngine.handle(context, "501234567", ReplyEngine.SOURCE_SMS)

        assertEquals("+48501234567", lastSentSms()?.first)
        // The new successful reply comes first, then the earlier failure; the old call entry is
        // gone.
        assertEquals(listOf(true, false), history().map { it.ok })
    }
}
