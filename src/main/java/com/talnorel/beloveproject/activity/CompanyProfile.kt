/*
 * Loads the company description from the API and shows it as HTML in a WebView, swapping in a
 * no-connection panel with a tap-to-retry control when needed. onCreate hides that panel, starts
 * the request at once, and then takes the reload widgets from the view that checkInternet returns.
 * If the request succeeds, the page is filled or the server message is toasted. If the request
 * fails, the detail layout is replaced by the retry panel, and each tap on the reload text checks
 * the network again and repeats the request.
 */
package com.talnorel.beloveproject.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.github.ybq.android.spinkit.SpinKitView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.ApiModelHelper
import com.talnorel.beloveproject.api.RequestInterface

class CompanyProfile : BaseActivity() {

    /**
     * View returned by checkInternet for the no-connection panel; the three reload widgets below
     * are looked up inside it, not in the activity layout.
     */
    lateinit var view: View
    lateinit var tvReloading : TextView
    lateinit var imvReload : ImageView
    /**
     * The ProgressBar shown while a retry is running; it always toggles opposite to imvReload.
     */
    lateinit var imvReloading : ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_company_profile)

        findViewById<LinearLayout>(R.id.imv_back)
                .setOnClickListener { onBackPressed() }

        // The panel starts hidden and is shown again only if the network check below fails or the
        // request's error callback runs.
        findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.GONE
        getCompanyProfile()

        view = checkInternet(this, findViewById<RelativeLayout>(R.id.lytNoConn))

        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)

        // check internet
        if (!verifyAvailableNetwork(this)){
            findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.GONE
        }

        // When the network is still down, the reload icon comes back at once.
        tvReloading.setOnClickListener {
            // Swap the reload icon for the progress bar before checking, so the tap gives visible
            // feedback.
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE

            if (verifyAvailableNetwork(this)) {
                findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.VISIBLE
                getCompanyProfile()
            } else {
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE
            }
        }
    }

    private fun getCompanyProfile() {

        findViewById<SpinKitView>(R.id.spinKit).visibility = View.VISIBLE

        // The subscription goes into the inherited disposable container; the first lambda handles
        // any parsed response and the second handles errors.
        disposable?.add(ApiModelHelper.observe(RequestInterface.requestInterface.getCompanyProfile())
                .subscribe({
                    result ->

                    if (result.success) {

                        // The server sends the body as HTML under the field discription.
                        val content = result.result.discription

                        // A null base URL and history URL are passed; the content is loaded as
                        // text/html in UTF-8.
                        findViewById<WebView>(R.id.webView)
                                .loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
                    } else {
                        val msgError = result.message
                        Toast.makeText(this, msgError, Toast.LENGTH_SHORT).show()
                    }
                    // Runs for both success true and success false, so the spinner is hidden
                    // whichever branch ran.
                    findViewById<SpinKitView>(R.id.spinKit).visibility = View.GONE


                },{
                    // Any request error is treated as lost connectivity: the detail layout is
                    // hidden and the retry panel appears with the icon, not the progress bar,
                    // ready for another tap.
                    findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.GONE
                    imvReloading.visibility = View.GONE
                    imvReload.visibility = View.VISIBLE
                }))
    }
}
