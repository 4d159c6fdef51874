/*
 * Shows one of two paged lists of liked users, picked by the "title" extra: "People You Liked"
 * loads getAllYouLike with a third argument of "1" into a YouLikeAdapter, and any other title
 * loads getAllLikeYou with "0" into a LikeYouAdapter. onCreate asks for page 1 and builds the
 * adapter from its result. A scroll listener then appends later pages to that adapter, using
 * pageId and canLoad as shared state. A no-connection panel replaces the details while the device
 * is offline, and its reload text asks for page 1 again.
 */
package com.talnorel.beloveproject.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.LikeYouAdapter
import com.talnorel.beloveproject.adapter.YouLikeAdapter
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.intf.OnLikeYouListClickListener
import com.talnorel.beloveproject.intf.OnYouLikeListClickListener
import com.talnorel.beloveproject.model.LikeYou
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.YouLike
import kotlinx.android.synthetic.main.activity_all_liked.*

class AllLikedActivity : BaseActivity() {

    lateinit var view: View
    lateinit var adapterLikeYou: LikeYouAdapter
    lateinit var tvReloading: TextView
    lateinit var adapterYouLike: YouLikeAdapter
    // Read once, when the activity is constructed, so a logged-in user must already be held in
    // Singleton; a null loginUser throws here.
    val uid = Singleton.loginUser!!.user.id
    // Starts at 2 because onCreate always asks for page 1 itself. It only goes up after a
    // successful page, so the first later scroll asks for "2", then "3", and so on.
    var pageId = 2
    // Keeps repeated bottom-of-list scroll events to one request at a time. It is cleared before
    // each request and set back when the request ends; a failed page is asked for again at the
    // next scroll to the bottom.
    var canLoad = true
    // Holds the "title" extra. onCreate, the reload tap and the scroll listener all compare it
    // with the same literal to choose which endpoint and adapter to use.
    var title = ""
    lateinit var imvReloading: ProgressBar
    lateinit var imvReload: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_liked)

        findViewById<LinearLayout>(R.id.imv_back).setOnClickListener {
            finish()
        }

        title = intent.getStringExtra("title")

        // Only an exact match picks the you-liked list; every other value falls through to the
        // liked-you list.
        if (title == "People You Liked") {
            tvTitle.text = getString(R.string.people_you_liked)
            // The failure callback is empty, so a failed first page leaves the list without an
            // adapter and shows no message.
            callApi(
                RequestInterface.requestInterface.getAllYouLike(
                    uid,
                    "1",
                    "1"
                ),
                {
                    // The adapter that later pages append to is created only here, once page 1 has
                    // arrived.
                    getYouLikedList(
                        this,
                        it.result
                    )
                },
                {

                }
            )
        } else {
            tvTitle.text = getString(R.string.people_liked_you)
            callApi(
                RequestInterface.requestInterface.getAllLikeYou(
                    uid,
                    "1",
                    "0"
                ),
                { getLikedYouList(this, it.result) },
                {}
            )
        }

        // The listener is attached before any data arrives; it reads title and the adapters only
        // when a scroll event fires.
        getAllLike()
        lytNoConn.visibility = View.GONE
        // The view returned for the no-connection panel supplies the reload text, icon and
        // progress widgets looked up below.
        view = checkInternet(
            this,
            lytNoConn
        )
        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)

        if (!verifyAvailableNetwork(this)) {
            lytNoConn.visibility = View.VISIBLE
            lytDetail.visibility = View.GONE
        }

        // Shows the spinner in place of the icon, then asks for page 1 again if the network is
        // back. pageId is not reset, so paging continues from where it stopped.
        tvReloading.setOnClickListener {
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE
            // The reload icon comes back when the network is still unavailable.
            if (verifyAvailableNetwork(this)) {
                lytNoConn.visibility = View.GONE
                lytDetail.visibility = View.VISIBLE

                if (title == "People You Liked") {
                    callApi(
                        RequestInterface.requestInterface.getAllYouLike(
                            uid,
                            "1",
                            "1"
                        ),
                        { getYouLikedList(this, it.result) },
                        {}
                    )
                } else {
                    callApi(
                        RequestInterface.requestInterface.getAllLikeYou(
                            uid,
                            "1",
                            "0"
                        ),
                        { getLikedYouList(this, it.result) },
                        {}
                    )
                }
            } else {
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE
            }
        }
    }

    private fun getAllLike() {

        // load the next page once the list is scrolled to the bottom
        rcl_liked_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) is false once nothing is left below. That happens at the
                // end of the list, and also when the list is shorter than the screen.
                if (!rcl_liked_list.canScrollVertically(1)) {
                    if (canLoad) {
                        canLoad = false
                        progress_bar.visibility = View.VISIBLE
                        if (title == "People You Liked") {
                            callApi(
                                RequestInterface.requestInterface.getAllYouLike(
                                    uid,
                                    "$pageId",
                                    "1"
                                ),
                                {
                                    // When success is false, pageId stays the same and the page is
                                    // not added, so the next scroll to the bottom asks for the
                                    // same page again.
                                    if (it.success) {
                                        adapterYouLike.addData(it.result)
                                        pageId++
                                    }
                                    progress_bar.visibility = View.GONE
                                    canLoad = true
                                },
                                {
                                    progress_bar.visibility = View.GONE
                                    canLoad = true
                                }
                            )
                        } else {
                            callApi(
                                RequestInterface.requestInterface.getAllLikeYou(
                                    uid,
                                    "$pageId",
                                    "0"
                                ),
                                {
                                    if (it.success) {
                                        adapterLikeYou.addData(it.result)
                                        pageId++
                                    }
                                    progress_bar.visibility = View.GONE
                                    canLoad = true
                                },
                                {
                                    progress_bar.visibility = View.GONE
                                    canLoad = true
                                }
                            )
                        }
                    }
                }
            }
        })
    }

    // Each call builds a fresh layout manager and adapter from this list. A reload therefore
    // replaces the shown rows with page 1 instead of adding to them.
    fun getLikedYouList(context: Context, likeYou: List<LikeYou>) {
        rcl_liked_list.layoutManager = LinearLayoutManager(this)
        adapterLikeYou = LikeYouAdapter(
            context,
            likeYou,
            object :
                OnLikeYouListClickListener {
                override fun OnLikeYouListClick(item: LikeYou, likeId: String) {
                    val intent = Intent(
                        this@AllLikedActivity,
                        MatchingDetailActivity::class.java
                    )
                    intent.putExtra("userId", likeId)
                    intent.putExtra("intentFrom", "likelist")
                    // Request code 69 brings the result back to onActivityResult, which only
                    // passes it on to the base class.
                    startActivityForResult(intent, 69)
                }
            })
        rcl_liked_list.adapter = adapterLikeYou
        (rcl_liked_list.adapter as LikeYouAdapter).notifyDataSetChanged()
    }

    // Works like getLikedYouList but for the you-liked list, and sets the adapter that the scroll
    // listener's you-liked branch appends to.
    fun getYouLikedList(context: Context, youLike: List<YouLike>) {
        rcl_liked_list.layoutManager =
            LinearLayoutManager(this)
        adapterYouLike = YouLikeAdapter(
            context,
            youLike,
            object :
                OnYouLikeListClickListener {
                override fun OnYouLikeListClick(item: YouLike, likeId: String) {
                    val intent = Intent(
                        this@AllLikedActivity,
                        YouLikedDetailActivity::class.java
                    )
                    intent.putExtra(
                        "userId",
                        likeId
                    )
                    // Started without a request code, so this detail screen sends no result back.
                    startActivity(intent)
                }
            })
        rcl_liked_list.adapter = adapterYouLike
        (rcl_liked_list.adapter as YouLikeAdapter).notifyDataSetChanged()
    }

    // Results from MatchingDetailActivity arrive here and are only handed to the base class; the
    // list is not refreshed.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
