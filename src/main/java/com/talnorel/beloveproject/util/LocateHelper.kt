/*
 * Applies an app language to the resources' configuration and remembers it in the private
 * "Settings" preferences. This lets it be reapplied at startup or shown on English and Khmer radio
 * buttons.
 */
package com.talnorel.beloveproject.util

import android.content.Context
import android.widget.RadioButton
import java.util.Locale

class LocateHelper(context: Context) {

    companion object {
        fun setLocate(language: String, country: String, context: Context) {
            val res = context.resources
            val dm = res.displayMetrics
            val conf = res.configuration
            // Only the language goes into the locale; the country is just stored.
            conf.locale = Locale(language)
            res.updateConfiguration(conf, dm)
            val editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)?.edit()
            editor?.putString("My_Lang", language)
            editor?.putString("country", country)
            editor?.apply()
        }

        fun loadLocate(raEnglish: RadioButton?, raKhmer: RadioButton?, context: Context) {
            val prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            val language = prefs?.getString("My_Lang", "")
            val country = prefs?.getString("country", "")
            // A stored "en" or "km" checks the matching button. With nothing saved, both reads
            // give an empty string, and a locale with an empty language is applied.
            if (language == "en") {
                raEnglish?.isChecked = true
            } else if (language == "km") {
                raKhmer?.isChecked = true
            }
            setLocate(language!!, country!!, context)
        }

        fun startLocate(context: Context) {
            val prefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
            val language = prefs?.getString("My_Lang", "")
            val country = prefs?.getString("country", "")
            setLocate(language!!, country!!, context)
        }
    }

}
