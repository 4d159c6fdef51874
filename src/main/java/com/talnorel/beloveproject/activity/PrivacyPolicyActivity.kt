/*
 * Shows the privacy policy fetched from the server in a WebView, with a no-connection panel for
 * retrying. onCreate starts the fetch, takes the reload controls from the view checkInternet
 * returns, and shows the no-connection panel when offline. getPrivacy renders the returned HTML or
 * toasts the server message, and on a request error brings back the no-connection panel.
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
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.Privacy

class PrivacyPolicyActivity : BaseActivity() {
    /**
     * These reload widgets come from the view returned by checkInternet and are assigned in
     * onCreate; the error callback in getPrivacy also uses them.
     */
    lateinit var imvReload: ImageView
    lateinit var tvReloading: TextView
    lateinit var imvReloading: ProgressBar
    lateinit var view: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        findViewById<LinearLayout>(R.id.imv_back).setOnClickListener { finish() }
        findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.GONE
        getPrivacy()
        view = checkInternet(this, findViewById<RelativeLayout>(R.id.lytNoConn))
        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)
        // When offline at start, the detail panel is hidden behind the no-connection panel, though
        // getPrivacy has already been called above.
        if (!verifyAvailableNetwork(this@PrivacyPolicyActivity)) {
            findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.GONE
        }
        tvReloading.setOnClickListener {
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE
            // Panels swap and the request is retried only when the network is available; else the
            // reload icon comes back.
            if (verifyAvailableNetwork(this@PrivacyPolicyActivity)) {
                findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.VISIBLE
                getPrivacy()
            } else {
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE
            }
        }
    }

    private fun getPrivacy() {
        findViewById<SpinKitView>(R.id.spinKit).visibility = View.VISIBLE
        // With the safe call, a null disposable means the argument is never evaluated, so no
        // request is made; otherwise the subscription is kept in disposable.
        disposable?.add(
            ApiModelHelper.observe(RequestInterface.requestInterface.getPrivacy()).subscribe( { response: BaseModel<Privacy> ->
                if (response.success) {
                    val des = response.result.discription
                    // The description is loaded as an HTML string; with a null base URL, relative
                    // links resolve against about:blank.
                    findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, des, "text/html", "UTF-8", null)
                } else{
                    Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show()
                }
                findViewById<SpinKitView>(R.id.spinKit).visibility = View.GONE
            }) {
                findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.GONE
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE
            }
        )
    }
}
