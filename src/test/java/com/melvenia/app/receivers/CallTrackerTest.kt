/*
 * Tests CallTracker's ring, offhook and idle sequence, whose state is kept in shared preferences.
 */
package com.melvenia.app.receivers

import android.content.Context
import com.melvenia.app.context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallTrackerTest {

    private val tracker = CallTracker(context)

    @Test
    fun answeredCallStaysAnsweredUntilItsSessionGoesStale() {
        tracker.onRinging("501234567")
        tracker.onOffhook()
        // A second ring within the same session keeps the call counted as answered, so idle gives
        // null.
        tracker.onRinging("501234567")
        assertNull(tracker.onIdle())

        tracker.onRinging("501234567")
        tracker.onOffhook()
        // Backdating started_at by 121 seconds makes the session stale, so the next ring starts
        // fresh and idle returns its number.
        context.getSharedPreferences("melvenia_call_state", Context.MODE_PRIVATE).edit()
            .putLong("started_at", System.currentTimeMillis() - 121_000L).commit()
        tracker.onRinging("600200300")
        assertEquals("600200300", tracker.onIdle())
    }

    @Test
    fun latestNonBlankNumberIsKept() {
        tracker.onRinging("501234567")
        tracker.onRinging("600200300")
        tracker.onRinging(" ")
        tracker.onRinging(null)
        assertEquals("600200300", tracker.onIdle())
    }
}
