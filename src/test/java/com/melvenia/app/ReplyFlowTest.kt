/*
 * Runs the receivers end to end under Robolectric. Each step broadcasts what the system would send
 * and drains the main looper, then checks the last sent SMS and the reply history. setUp gives the
 * device an SMS service and saves an enabled away configuration before each test.
 */
package com.melvenia.app

import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import com.melvenia.app.core.MessageBuilder
import com.melvenia.app.data.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReplyFlowTest {

    @Before
    fun setUp() {
        smsCapableDevice()
        saveAwayConfig()
    }

    private fun broadcast(intent: Intent) {
        context.sendBroadcast(intent)
        // Receivers run on the main looper, so it is idled before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun phoneState(state: String, number: String? = null) = broadcast(
        Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, state)
            .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number),
    )

    @Test
    fun incomingSmsGetsOneReplyADay() {
        broadcast(smsReceivedIntent("+48501234567"))

        val text = MessageBuilder.render(AppSettings(context).config)
        assertEquals("+48501234567" to text, lastSentSms())
        assertEquals(listOf("SMS" to true), history().map { it.source to it.ok })

        broadcast(smsReceivedIntent("+48501234567"))
        // A second SMS from the same number within a day adds no history entry, so no second reply
        // went out.
        assertEquals(1, history().size)
    }

    @Test
    fun missedCallGetsAReplyAndAnsweredCallDoesNot() {
        // An IDLE with no ring before it must not reply. The ring that follows, then OFFHOOK, is
        // an answered call.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE)
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "600 200 300")
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK)
        phoneState(TelephonyManager.EXTRA_STATE_IDLE)
        assertNull(lastSentSms())

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "501 234 567")
        phoneState(TelephonyManager.EXTRA_STATE_IDLE)
        // The number arrives with spaces and no country prefix; the reply goes to its +48 form.
        assertEquals("+48501234567", lastSentSms()?.first)
        assertEquals(listOf("CALL"), history().map { it.source })
    }
}
