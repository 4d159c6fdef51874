/*
 * Lets the user choose between English and Khmer and then restarts the app at MainActivity so that
 * the choice takes effect. LocateHelper.loadLocate receives both radio buttons first, and each
 * button's click handler later calls LocateHelper.setLocate. A network check decides whether the
 * language details or a no-connection layout is shown. That layout's reload text runs the check
 * again and swaps the layouts back once a connection is found.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.util.LocateHelper

class SelectLanguageActivity : BaseActivity() {

    /**
     * Holds the view returned by checkInternet. The three reload widgets below are looked up
     * inside it, so it must be assigned before them, or reading them throws for an uninitialised
     * lateinit.
     */
    lateinit var view : View
    lateinit var imvReload : ImageView
    lateinit var tvReloading : TextView
    lateinit var imvReloading :ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_language)
        var raEnglish = findViewById<RadioButton>(R.id.raEnglish)
        var raKhmer = findViewById<RadioButton>(R.id.raKhmer)

        LocateHelper.loadLocate(raEnglish, raKhmer, this)

        val imvBack = findViewById<LinearLayout>(R.id.imv_back)
        imvBack.setOnClickListener{
            onBackPressed()
        }

        // The layout is hidden first and made visible again only when the network check below
        // fails.
        findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.GONE
        view = checkInternet(this, findViewById<RelativeLayout>(R.id.lytNoConn))
        tvReloading = view.findViewById<TextView>(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById<ProgressBar>(R.id.reloadProgressMatching)

        val checked = verifyAvailableNetwork(this)

        // Without a connection, show the no-connection layout instead of the details
        if (!checked) {
            findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.GONE
        }
        // If the network is still unavailable, the reload icon comes back at once.
        tvReloading.setOnClickListener {
            // The progress bar replaces the reload icon while the check runs.
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE

            val checkedd = verifyAvailableNetwork(this)
            if (checkedd) {
                findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.VISIBLE
            } else {
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE
            }
        }

        raEnglish.setOnClickListener {
            LocateHelper.setLocate("en", "EN", this)

            val i = Intent(this@SelectLanguageActivity, MainActivity::class.java)
            // NEW_TASK together with CLEAR_TASK clears the existing task, so MainActivity starts
            // as the new root under the chosen locale, and finish() removes this screen.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(i)
            finish()
        }

        raKhmer.setOnClickListener {
            // This works the same as the English handler, passing "km" and "KM" instead.
            LocateHelper.setLocate("km", "KM", this)

            val i = Intent(this@SelectLanguageActivity, MainActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(i)
            finish()
        }
    }
}
