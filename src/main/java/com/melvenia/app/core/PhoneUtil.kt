package com.melvenia.app.core

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

/**
 * Rozpoznawanie i normalizacja numerów KOMÓRKOWYCH do formatu E.164
 * (np. +48501234567). Korzysta z biblioteki libphonenumber.
 */
object PhoneUtil {

    /**
     * One shared PhoneNumberUtil instance, created on first use.
     */
    private val util by lazy { PhoneNumberUtil.getInstance() }

    /**
     * Zwraca numer w formacie E.164, jeśli to poprawny numer KOMÓRKOWY.
     * Zwraca null dla: stacjonarnych, numerów zawierających litery,
     * błędnych oraz cokolwiek, czego nie da się sparsować.
     */
    fun normalizeMobile(raw: String?, defaultRegion: String = "PL"): String? {
        // Null or blank input returns null before any parsing.
        if (raw.isNullOrBlank()) return null

        // Alfanumeryczne "nadawcy" (zawierające litery) - odrzucamy
        if (raw.any { it.isLetter() }) return null

        return try {
            // Numbers without a leading + are read in defaultRegion, so "501234567" with "PL"
            // becomes +48501234567.
            val number = util.parse(raw, defaultRegion)
            if (!util.isValidNumber(number)) return null

            // FIXED_LINE_OR_MOBILE is accepted too, since some regions cannot tell the two apart.
            when (util.getNumberType(number)) {
                PhoneNumberUtil.PhoneNumberType.MOBILE,
                PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE ->
                    util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164)
                else -> null
            }
        } catch (e: NumberParseException) {
            null
        }
    }
}
