/*
 * Opens the address passed in the "link" extra inside an embedded web view with JavaScript and
 * images enabled. The back key steps back through the page history before it closes the screen.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebViewClient
import com.talnorel.beloveproject.R
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : AppCompatActivity() {
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        // Setting a client keeps followed links inside this view instead of handing them to
        // another app.
        web_View.webViewClient = WebViewClient()
        val link = intent.getStringExtra("link")
        web_View.settings.loadsImagesAutomatically = true
        web_View.settings.javaScriptEnabled = true
        web_View.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        web_View.loadUrl(link)
    }

    override fun onBackPressed() {
        if (web_View.canGoBack()) {
            web_View.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
