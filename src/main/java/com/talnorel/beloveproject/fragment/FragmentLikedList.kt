/*
 * A screen that shows two lists from one `getListLike(uid)` request: people who liked the user,
 * and people the user liked. `onCreateView` inflates the layout and runs `loadLikedList`, and
 * `onStart` then runs `swipeToRefresh`, so a new view sends two requests. Both success handlers
 * choose which sections to show and rebuild the adapters through `getLikedYouList` and
 * `getYouLikedList`. A refresh also runs on a pull gesture, on an `action_friend_active`
 * broadcast, and on an OK result from the detail screen started with `REQUEST_CODE`.
 */
package com.talnorel.beloveproject.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.AllLikedActivity
import com.talnorel.beloveproject.activity.MatchingDetailActivity
import com.talnorel.beloveproject.activity.YouLikedDetailActivity
import com.talnorel.beloveproject.adapter.LikeYouAdapter
import com.talnorel.beloveproject.adapter.YouLikeAdapter
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatService
import com.talnorel.beloveproject.intf.OnLikeYouListClickListener
import com.talnorel.beloveproject.intf.OnYouLikeListClickListener
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.LikeYou
import com.talnorel.beloveproject.model.ListLikes
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.YouLike

class FragmentLikedList : BaseFragment() {

    lateinit var rv_liked_you: RecyclerView
    lateinit var rv_you_liked: RecyclerView
    /**
     * Sent with `startActivityForResult` so that `onActivityResult` can tell the result of
     * `MatchingDetailActivity` apart from other results.
     */
    val REQUEST_CODE = 88

    val uid: String

    init {
        // This runs once, when the fragment is constructed. `getLoginUser()!!` throws if no user
        // is logged in at that time, so the fragment must only be created after login.
        uid = Singleton.getLoginUser()!!.user.id
    }

    /**
     *  Action receiver
     **/
    private val reloadBroadcastReceiver by lazy {
        // Being lazy gives one receiver instance, so the object passed to `registerReceiver` is
        // the same one later passed to `unregisterReceiver`.
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // For a null intent the action is null, and null `equals` on a non-null string is
                // false, so the `else` branch runs and nothing reloads.
                when (intent?.action.equals(ChatService.action_friend_active)) {
                    true -> {
                        swipeToRefresh()
                    }
                    else -> {}
                }
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val intentFilter = IntentFilter().apply {
            addAction(ChatService.action_friend_active)
        }
        // The receiver is registered each time the view is created and unregistered only in
        // `onDestroy`.
        context?.registerReceiver(reloadBroadcastReceiver, intentFilter)

        val view: View = inflater.inflate(R.layout.fragment_liked_list, container, false)
        // This only sets the first layout; `onStart` runs the full refresh right after.
        loadLikedList()

        view.findViewById<TextView>(R.id.tvLikedYouSeeAll).setOnClickListener {
            val i = Intent(context, AllLikedActivity::class.java)
            i.putExtra("title", "People You Liked")
            startActivity(i)
        }

        view.findViewById<TextView>(R.id.tvYouLikedSeeAll).setOnClickListener {
            val i = Intent(context, AllLikedActivity::class.java)
            i.putExtra("title", "People Liked You")
            startActivity(i)
        }

        // The pull gesture shows the spinner itself, and `swipeToRefresh` turns it off in both its
        // success and error handlers.
        view.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            swipeToRefresh()
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // This runs each time the fragment starts again, for example on return from
        // `YouLikedDetailActivity`, which gives no result back.
        swipeToRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        context?.unregisterReceiver(reloadBroadcastReceiver)
    }

    /**
     * This only hides or reveals sections, starting from the layout's default visibility, and
     * never resets one. For example, with likeYou empty and three youLike entries, it hides
     * `lytLikeYou`, shows the "you like" header and binds the three items.
     */
    private fun loadLikedList() {
        callApi(
                RequestInterface.requestInterface.getListLike(uid),
                { response: BaseModel<ListLikes> ->
                    when {
                        response.result.likeYou.isEmpty() && response.result.youLike.isEmpty() -> {
                            view?.findViewById<RelativeLayout>(R.id.lytNoData)?.visibility = View.VISIBLE
                        }
                        response.result.likeYou.isEmpty() -> {
                            view?.findViewById<LinearLayout>(R.id.lytLikeYou)?.visibility = View.GONE
                            view?.findViewById<RelativeLayout>(R.id.lytTextPeopleYouLike)?.visibility = View.VISIBLE
                            // `view!!` and `context!!` throw if the response arrives after the
                            // view or context is gone.
                            getYouLikedList(view!!, response.result.youLike, context!!)
                        }
                        response.result.youLike.isEmpty() -> {
                            view?.findViewById<LinearLayout>(R.id.lytYouLike)?.visibility = View.GONE
                            view?.findViewById<RelativeLayout>(R.id.lytTextPeopleLikeYou)?.visibility = View.VISIBLE
                            getLikedYouList(view!!, response.result.likeYou, context!!)
                        }
                        else -> {
                            view?.findViewById<RelativeLayout>(R.id.lytTextPeopleLikeYou)?.visibility = View.VISIBLE
                            view?.findViewById<RelativeLayout>(R.id.lytTextPeopleYouLike)?.visibility = View.VISIBLE
                            getLikedYouList(view!!, response.result.likeYou, context!!)
                            getYouLikedList(view!!, response.result.youLike, context!!)
                        }
                    }
                }
        ) {}


    }

    /**
     * Each call sets a new layout manager and a new adapter, replacing any adapter from an earlier
     * response rather than updating it.
     */
    private fun getLikedYouList(view: View, likeYou: List<LikeYou>, context: Context) {
        rv_liked_you = view.findViewById(R.id.rcl_liked_you)
        rv_liked_you.layoutManager = LinearLayoutManager(view.context)
        rv_liked_you.adapter = LikeYouAdapter(context, likeYou, object : OnLikeYouListClickListener {
            override fun OnLikeYouListClick(item: LikeYou, likeId: String) {
                val intent = Intent(context, MatchingDetailActivity::class.java)
                intent.putExtra("userId", likeId)
                intent.putExtra("intentFrom", "likelist")
                // This uses a result so that an OK return from the detail screen reloads both
                // lists through `onActivityResult`.
                startActivityForResult(intent, REQUEST_CODE)
            }
        })
        (rv_liked_you.adapter as LikeYouAdapter).notifyDataSetChanged()

    }

    /**
     * This mirrors `getLikedYouList` for the `rcl_you_liked` list, but its clicks open
     * `YouLikedDetailActivity` without asking for a result.
     */
    private fun getYouLikedList(view: View, youLike: List<YouLike>, context: Context) {
        rv_you_liked = view.findViewById(R.id.rcl_you_liked)
        rv_you_liked.layoutManager = LinearLayoutManager(view.context)
        rv_you_liked.adapter = YouLikeAdapter(context, youLike, object : OnYouLikeListClickListener {
            override fun OnYouLikeListClick(item: YouLike, likeId: String) {
                val intent = Intent(context, YouLikedDetailActivity::class.java)
                intent.putExtra("userId", likeId)
                // No result comes back from this screen, so any refresh after it comes from
                // `onStart`.
                startActivity(intent)
            }
        })
        rv_you_liked.adapter?.notifyDataSetChanged()

    }


    /**
     * Only `RESULT_OK` together with `REQUEST_CODE` triggers a reload. Other codes, or a cancel,
     * leave the lists unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                // The spinner is shown by hand here, since no pull gesture started it, and
                // `swipeToRefresh` turns it off.
                view?.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)?.setRefreshing(true)
                swipeToRefresh()
            }
        }
    }

    /**
     * Unlike `loadLikedList`, each branch sets the visibility of the sections explicitly, so
     * moving between states restores sections that were hidden earlier. For example, with 2
     * likeYou entries and 0 youLike entries, the fourth branch hides `lytNoData` and `lytYouLike`,
     * shows `lytLikeYou` with its header, and binds the 2 items.
     */
    fun swipeToRefresh() {
        callApi(
                RequestInterface.requestInterface.getListLike(uid),
                { response: BaseModel<ListLikes> ->
                    when {
                        // When both lists have entries, every section and header is shown again
                        // and both adapters are rebuilt.
                        response.result.likeYou.isNotEmpty() && response.result.youLike.isNotEmpty() -> {
                            view?.findViewById<LinearLayout>(R.id.lytYouLike)?.visibility = View.VISIBLE
                            view?.findViewById<LinearLayout>(R.id.lytLikeYou)?.visibility = View.VISIBLE
                            view?.findViewById<RelativeLayout>(R.id.lytNoData)?.visibility = View.GONE
                            view?.findViewById<RelativeLayout>(R.id.lytTextPeopleLikeYou)?.visibility = View.VISIBLE
                            view?.findViewById<RelativeLayout>(R.id.lytTextPeopleYouLike)?.visibility = View.VISIBLE
                            getLikedYouList(view!!, response.result.likeYou, context!!)
                            getYouLikedList(view!!, response.result.youLike, context!!)
                        }
                        // When both lists are empty only `lytNoData` shows; both list sections are
                        // hidden.
                        response.result.likeYou.isEmpty() && response.result.youLike.isEmpty() -> {
                            view?.findViewById<RelativeLayout>(R.id.lytNoData)?.visibility = View.VISIBLE
                            view?.findViewById<LinearLayout>(R.id.lytLikeYou)?.visibility = View.GONE
                            view?.findViewById<LinearLayout>(R.id.lytYouLike)?.visibility = View.GONE
                        }
                        // Only the "you like" section is shown here; the "like you" section stays
                        // hidden until a response brings entries for it.
                        response.result.likeYou.isEmpty() && response.result.youLike.isNotEmpty() -> {
                            view?.findViewById<RelativeLayout>(R.id.lytNoData)?.visibility = View.GONE
                            view?.findViewById<LinearLayout>(R.id.lytLikeYou)?.visibility = View.GONE
                            view?.findViewById<LinearLayout>(R.id.lytYouLike)?.visibility = View.VISIBLE
                            view?.findViewById<RelativeLayout>(R.id.lytTextPeopleYouLike)?.visibility = View.VISIBLE
                            getYouLikedList(view!!, response.result.youLike, context!!)
                        }
                        response.result.youLike.isEmpty() && response.result.likeYou.isNotEmpty() -> {
                            view?.findViewById<RelativeLayout>(R.id.lytNoData)?.visibility = View.GONE
                            view?.findViewById<LinearLayout>(R.id.lytYouLike)?.visibility = View.GONE
                            view?.findViewById<LinearLayout>(R.id.lytLikeYou)?.visibility = View.VISIBLE
                            view?.findViewById<RelativeLayout>(R.id.lytTextPeopleLikeYou)?.visibility = View.VISIBLE
                            getLikedYouList(view!!, response.result.likeYou, context!!)
                        }
                        else -> {
                            view?.findViewById<RelativeLayout>(R.id.lytNoData)?.visibility = View.GONE
                            view?.findViewById<RelativeLayout>(R.id.lytTextPeopleLikeYou)?.visibility = View.VISIBLE
                            view?.findViewById<RelativeLayout>(R.id.lytTextPeopleYouLike)?.visibility = View.VISIBLE
                            getLikedYouList(view!!, response.result.likeYou, context!!)
                            getYouLikedList(view!!, response.result.youLike, context!!)

                        }
                    }
                    // The spinner is stopped after whichever branch ran. `view!!` throws if the
                    // view was destroyed before the response arrived.
                    view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setRefreshing(false)
                }

        ) { error: Throwable ->
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setRefreshing(false)
        }
    }
}
