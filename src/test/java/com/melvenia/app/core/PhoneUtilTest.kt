/*
 * Checks that PhoneUtil.normalizeMobile turns local and prefixed mobile numbers into +48 form and
 * returns null for landline, letter, blank and null input.
 */
package com.melvenia.app.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PhoneUtilTest {

    @Test
    fun onlyMobileNumbersNormalizeToE164() {
        assertEquals("+48501234567", PhoneUtil.normalizeMobile("501 234 567"))
        assertEquals("+48501234567", PhoneUtil.normalizeMobile("+48 501-234-567"))
        assertNull(PhoneUtil.normalizeMobile("22 123 45 67"))
        assertNull(PhoneUtil.normalizeMobile("MBANK"))
        assertNull(PhoneUtil.normalizeMobile("  "))
        assertNull(PhoneUtil.normalizeMobile(null))
    }
}
