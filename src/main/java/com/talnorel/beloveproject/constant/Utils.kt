/*
 * Stateless helpers for dates, the auth header, file uploads, screen density and the soft
 * keyboard, reached through the companion as Utils.name(...). formatDate and convertImagePath only
 * forward to DateFormater and PhotoUrlConvert.
 */
package com.talnorel.beloveproject.constant

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.talnorel.beloveproject.util.DateFormater
import com.talnorel.beloveproject.util.PhotoUrlConvert
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class Utils {

    companion object {

        fun formatDate(date: Any, oldFormat: String, newFormat: String): String {
            return DateFormater.formatDate(date, oldFormat, newFormat)
        }

        /**
         * The Authorization header value the backend expects for a login token.
         */
        fun generateToken(token: String): String {
            // For example, abc becomes Bearer abc.
            return "Bearer $token"
        }

        /**
         * Whole years from birthDate to today.
         */
        fun getAge(birthDate: Date): Int {
            val birth = Calendar.getInstance()
            birth.time = birthDate
            val today = Calendar.getInstance()
            var age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
            // Counts calendar years first, then subtracts one if today's day of the year has not
            // reached the birth day. For example, 28 years apart, with today on day 60 and the
            // birth on day 161, gives 27.
            if (today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
                age--
            }
            return age
        }

        fun prepareFilePart(file: File, partName: String): MultipartBody.Part {
            val requestFile = RequestBody.create(MediaType.parse("image/*"), file)
            return MultipartBody.Part.createFormData(partName, file.name, requestFile)
        }

        /**
         * Milliseconds from start to end, both "yyyy-MM-dd HH:mm:ss".
         */
        fun getMillisFromTwoTimeStamp(start: String, end: String): Long {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            // Both are parsed in the device time zone. For example, 10:00:00 to 10:01:30 on the
            // same day gives 90000, an end before the start gives a negative value, and
            // unparseable text throws ParseException.
            return format.parse(end).time - format.parse(start).time
        }

        fun getScreenDpi(context: Context): Float {
            // Returns the density scale, not dots per inch: 2.0 on a 320 dpi screen. It is the
            // factor for turning dp into pixels.
            return context.resources.displayMetrics.density
        }

        fun hideSoftKeyboard(context: Context, view: View) {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }

        fun convertImagePath(path: String): String {
            return PhotoUrlConvert.convertUrl(path)
        }
    }
}
