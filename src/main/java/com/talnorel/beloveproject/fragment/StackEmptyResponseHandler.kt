/*
 * Fills the no-data banner list of a MatchingFragment from a banner response and then asks
 * MainActivity to close the matching detail. An unsuccessful response changes nothing. Each banner
 * opens its link in WebViewActivity when tapped.
 */
package com.talnorel.beloveproject.fragment

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.MainActivity
import com.talnorel.beloveproject.activity.WebViewActivity
import com.talnorel.beloveproject.adapter.ImgAdapterBanner
import com.talnorel.beloveproject.adapter.onImvClick
import com.talnorel.beloveproject.model.Banner
import com.talnorel.beloveproject.model.BaseModel

internal class StackEmptyResponseHandler(private val fragment: MatchingFragment) : (BaseModel<List<Banner>>) -> Unit {
    override fun invoke(response: BaseModel<List<Banner>>) {
        // Hiding the loader, binding the banners and closing the detail all happen only on
        // success.
        if (response.success) {
            fragment.view!!.findViewById<ProgressBar>(R.id.NoData_progressBarMatching).visibility = View.GONE
            // The adapter uses the application context, while the click still starts
            // WebViewActivity from the fragment with the "link" extra.
            val bannerAdapter = ImgAdapterBanner(response.result, fragment.context!!.applicationContext, object : onImvClick {
                override fun onImageClick(link: String) {
                    val intent = Intent(fragment.context, WebViewActivity::class.java)
                    intent.putExtra("link", link)
                    fragment.startActivity(intent)
                }
            })
            // The banners are bound first, and the cast to MainActivity then triggers the close of
            // the matching detail.
            fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewImageBannerNoData)?.setAdapter(bannerAdapter);
            (fragment.activity as MainActivity).triggerCloseMatchingDetail()
        }
    }
}
