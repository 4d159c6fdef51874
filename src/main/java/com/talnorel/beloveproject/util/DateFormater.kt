/*
 * Converts a date, given as text or as a Date, from one pattern to another.
 */
package com.talnorel.beloveproject.util

import java.text.SimpleDateFormat
import java.util.Date

class DateFormater {
    companion object {
        /**
         * A String is parsed with oldFormat, which throws on text that doesn't match. A Date
         * ignores oldFormat. Any other type returns an empty string.
         */
        public fun formatDate(date: Any, oldFormat: String, newFormat: String): String {
            val sdfIn = SimpleDateFormat(oldFormat)
            val sdfOut = SimpleDateFormat(newFormat)

            var dateStr = ""
            if (date is String) {
                dateStr = sdfOut.format(sdfIn.parse(date))
            } else if (date is Date) {
                dateStr = sdfOut.format(date)
            }

            return dateStr
        }
    }
}
