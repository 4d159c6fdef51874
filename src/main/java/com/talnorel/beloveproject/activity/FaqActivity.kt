/*
 * Loads the FAQ categories from the server and lists them in a RecyclerView, switching to a
 * no-connection layout with a retry control when the device is offline. onCreate starts the
 * request before checking the network, so a request can already be running while the offline
 * layout is shown. Tapping the reload text fetches again only when the network check passes.
 * getFaq shows the loading spinner and hides it on a successful response or an error.
 */
package com.talnorel.beloveproject.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.FaqAdapter
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.FaqCategory

import kotlinx.android.synthetic.main.activity_faq.*

class FaqActivity : BaseActivity() {
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar
    lateinit var tvReloading: TextView
    lateinit var view: View
    var title = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        imv_back.setOnClickListener { onBackPressed() }
        lytNoConn.visibility = View.GONE
        getFaq()
        // The three reload views are looked up inside the view checkInternet returns, so those
        // lookups must follow this call.
        view = checkInternet(this@FaqActivity, lytNoConn)
        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)
        if (!verifyAvailableNetwork(this@FaqActivity)) {
            lytNoConn.visibility = View.VISIBLE
            lytDetail.visibility = View.GONE

        }
        // The progress indicator replaces the reload icon while the network is checked; the else
        // branch puts the icon back so the user can tap again.
        tvReloading.setOnClickListener {
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE
            if (verifyAvailableNetwork(this@FaqActivity)) {
                lytNoConn.visibility = View.GONE
                lytDetail.visibility = View.VISIBLE
                getFaq()
            } else {
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE
            }
        }
    }
    private fun getFaq() {
        spin_kitFAQ.visibility = View.VISIBLE
        callApi(RequestInterface.getRequestInterface().getData(),
            { response: BaseModel<List<FaqCategory>> ->
                if (response.success) {
                    spin_kitFAQ.visibility = View.GONE
                    val adapter = FaqAdapter(response.result, this, object : FaqAdapter.FaqChildClick {
                        override fun faqClick(position: Int) {
                            // The value FaqAdapter passes is used as a vertical pixel distance to
                            // scroll by, not as an item index.
                            recyclerView_root.smoothScrollBy(0, position)
                        }

                    })
                    // Layout manager and adapter are set on every successful load, so a retry
                    // replaces the old list with a new adapter.
                    recyclerView_root.layoutManager = LinearLayoutManager(applicationContext)
                    recyclerView_root.adapter = adapter
                }
            },
            { error: Throwable ->
                spin_kitFAQ.visibility = View.GONE
            }
        )
    }
}
