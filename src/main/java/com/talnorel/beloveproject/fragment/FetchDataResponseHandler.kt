/*
 * Handles each response of a matching-users fetch for a MatchingFragment and picks one of three
 * outcomes. When users come back, it hides the loaders, preloads every photo, binds a new
 * swipe-stack adapter and reports the first user to MainActivity. When the first page is empty, it
 * shows the no-data layout and fills it with banners. In every other case it repeats the request
 * from page 1 with the same filters it was built with.
 */
package com.talnorel.beloveproject.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.github.ybq.android.spinkit.SpinKitView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.MainActivity
import com.talnorel.beloveproject.activity.WebViewActivity
import com.talnorel.beloveproject.adapter.ImgAdapterBanner
import com.talnorel.beloveproject.adapter.onImvClick
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.UserMatching

import link.fls.swipestack.util.MySwipeStack

/**
 * The filter values are kept only to repeat the request from page 1. reset decides whether the
 * stack rewinds, and page tells an empty first page apart from a later one.
 */
internal class FetchDataResponseHandler(
        private val fragment: MatchingFragment
        , private val reset: Boolean
        , private val page: Int
        , private val userId: Int
        , private val age1: String
        , private val age2: String
        , private val smoke: String
        , private val alcohol: String, private val lat: Double, private val long: Double, private val hobbie: String) :
        (BaseModel<List<UserMatching>>) -> Unit {

    /**
     * The three branches are tried in order, so a failed response with an empty result on page 1
     * still lands in the no-data branch.
     */
    @SuppressLint("RestrictedApi")
    override fun invoke(response: BaseModel<List<UserMatching>>) {
        Log.d("ppppp", response.result.toString())
        // Only success together with at least one user, for example 5 users, reaches the stack
        // setup.
        if (response.success && !response.result.isEmpty()) {
            Log.d("ooooooooo1", "data after fetch not empty")
            fragment.view?.findViewById<ProgressBar>(R.id.NoData_progressBarMatching)?.visibility = View.GONE
            fragment.view?.findViewById<ProgressBar>(R.id.reloadProgressMatching)?.visibility = View.GONE
            fragment.view?.findViewById<CardView>(R.id.card_matching)?.visibility = View.VISIBLE
            fragment.view?.findViewById<SpinKitView>(R.id.spin_kit_matching)?.visibility = View.GONE
            fragment.view?.findViewById<RelativeLayout>(R.id.lytNoDataFoundMatching)?.visibility = View.GONE
            // Photo URLs of every user in the batch are converted to full paths and preloaded in
            // response order.
            val urls = arrayListOf<String>()
            for (user in response.result)
                for (url in user.photos)
                    urls.add(Utils.convertImagePath(url.photo))
            com.talnorel.beloveproject.util.Utils.preloadImage(fragment.context!!, urls)

            // Each successful fetch replaces fragment.mAdapter with a new adapter over this batch,
            // and the fragment is passed as both of the first two arguments.
            fragment.mAdapter = MatchingFragment.SwipeStackAdapter(fragment, fragment, response.result, fragment.view!!.context)
            fragment.view?.findViewById<MySwipeStack>(R.id.swipeStack)?.adapter = fragment.mAdapter
            fragment.mAdapter.notifyDataSetChanged()
            // The fragment is registered again as swipe listener and swipe-progress listener once
            // the new adapter is attached.
            fragment.view!!.findViewById<MySwipeStack>(R.id.swipeStack).setListener(fragment)
            fragment.view!!.findViewById<MySwipeStack>(R.id.swipeStack).setOnSwipeProgressListener(fragment)
            // The stack is rewound to its first card only when reset is true.
            if (reset) {
                Log.d("ooooooooo2", "stack reset")
                fragment.view!!.findViewById<MySwipeStack>(R.id.swipeStack).resetStack()
            }
            fragment.view?.findViewById<RelativeLayout>(R.id.lytLostConnection)?.visibility = View.GONE
            // MainActivity gets the first user's id with 0. Any exception from the cast or the id
            // conversion is caught and ignored, so the stack stays shown.
            try {
                (fragment.activity as MainActivity).setNextUserDetail(response.result[0].id.toInt(), 0)
            } catch (e: Exception) {
            }
        } else if (response.result.isEmpty() && page == 1) {
            // Reached when page 1 comes back empty: the no-data layout replaces the stack and a
            // banner list is loaded into it.
            Log.d("ooooo", "empty")
            fragment.view?.findViewById<RelativeLayout>(R.id.lytNoDataFoundMatching)?.visibility = View.VISIBLE
            fragment.view?.findViewById<ProgressBar>(R.id.NoData_progressBarMatching)?.visibility = View.GONE
            fragment.view?.findViewById<SpinKitView>(R.id.spin_kit_matching)?.visibility = View.GONE
            // The banner list gets a vertical layout manager before any adapter is set.
            fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewImageBannerNoData)?.layoutManager = LinearLayoutManager(fragment.context)
            // Banners are requested through the fragment's callApi. A successful result fills the
            // list and a failure is ignored.
            fragment.callApi(RequestInterface.getRequestInterface().getBanner(),
                    { bannerResponse ->
                        if (bannerResponse.success) {
                            fragment.view!!.findViewById<ProgressBar>(R.id.NoData_progressBarMatching).visibility = View.GONE
                            // Tapping a banner opens WebViewActivity with the banner's link under
                            // the extra key "link".
                            val bannerAdapter = ImgAdapterBanner(bannerResponse.result, fragment.context!!.applicationContext, object : onImvClick {
                                override fun onImageClick(link: String) {
                                    val intent = Intent(fragment.context, WebViewActivity::class.java)
                                    intent.putExtra("link", link)
                                    fragment.startActivity(intent)
                                }
                            })
                            fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewImageBannerNoData)?.setAdapter(bannerAdapter)
                        }
                    },
                    { }
            )
            // Refreshes whatever adapter the list holds at this point, and the ?. call skips this
            // when none is set yet.
            fragment.view!!.findViewById<RecyclerView>(R.id.recyclerViewImageBannerNoData)?.adapter?.notifyDataSetChanged()

        } else {
            // Any other case restarts paging, for example success with 0 users on page 3 or a
            // failed response that has users. page is set to 1 and the same filters and reset flag
            // are requested again.
            fragment.page = 1
            fragment.fetchData(userId, age1, age2, smoke, alcohol, lat, long, hobbie, fragment.page, reset)
        }
    }
}
