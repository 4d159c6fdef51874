/*
 * Shows a swipeable stack of matching candidates and turns each swipe into a like or sorry request
 * to the server. loadFetchData reads the saved filter from shared preferences and passes it to
 * fetchData. fetchData stores part of the query and, on the first page, builds a fresh
 * SwipeStackAdapter, so every other callback depends on that response arriving first. Swipe
 * callbacks record the swiped user, update the next-card fields and call likeOrSorry, then
 * getMoreIndex5 appends the next page when five cards remain. Card buttons in the adapter call
 * back into the fragment, which drives the same stack.
 */
package com.talnorel.beloveproject.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.example.photo.adapter.ReyclerViewAdapter
import com.github.ybq.android.spinkit.SpinKitView
import com.github.ybq.android.spinkit.sprite.Sprite
import com.github.ybq.android.spinkit.style.Circle
import com.google.gson.Gson
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.MainActivity
import com.talnorel.beloveproject.activity.MatchedActivity
import com.talnorel.beloveproject.activity.MatchingLikeMessageChatActivity
import com.talnorel.beloveproject.activity.SearchFilterActivity
import com.talnorel.beloveproject.activity.WebViewActivity
import com.talnorel.beloveproject.adapter.ImgAdapterBanner
import com.talnorel.beloveproject.adapter.onImvClick
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.chatutil.OnCompleteListener
import com.talnorel.beloveproject.intf.ButtonChatClickListener
import com.talnorel.beloveproject.intf.CardClickListener
import com.talnorel.beloveproject.intf.OnNaviButtonClick
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.Filter
import com.talnorel.beloveproject.model.Photo
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.model.UserMatching
import com.talnorel.beloveproject.util.PhotoUrlConvert

import kotlinx.android.synthetic.main.card.view.*
import kotlinx.android.synthetic.main.fragment_matching.view.*
import kotlinx.android.synthetic.main.ok_dialog.*

import link.fls.swipestack.SwipeStack

/**
 * Serves as the listener for the stack's swipes and swipe progress and for every card's taps, so
 * stack events and card-button events all arrive at this one instance.
 */
class MatchingFragment : BaseFragment(), SwipeStack.SwipeStackListener, SwipeStack.OnSwipeProgress, CardClickListener, ButtonChatClickListener {

    /**
     * Supplied by the host; while it is null, a tap on the navigation button does nothing.
     */
    var onNaviButtonClick: OnNaviButtonClick? = null
    /**
     * Assigned only when a page-1 fetch succeeds; swipe, chat, paging and return-button code read
     * it, and reading it before that point throws.
     */
    lateinit var mAdapter: SwipeStackAdapter

    /**
     * Query values kept so getMoreIndex5 can ask for later pages with the same filter as the first
     * page.
     */
    var age1: String? = ""
    var age2: String? = ""
    var hobbies: String? = ""
    var smoke: String = ""
    var alcohol: String = ""
    /**
     * Set by fetchData from the Singleton coordinates and reused for paging.
     */
    var lat: Double = 0.0
    var long: Double = 0.0
    /**
     * Read once when the fragment is constructed, so loginUser must already be set then; every API
     * call converts it with toInt, so it must hold digits.
     */
    var userId: String = Singleton.loginUser!!.user.id
    /**
     * The card most recently swiped, built by either swipe callback just before likeOrSorry copies
     * it.
     */
    lateinit var user: User
    /**
     * Index of the card after the last swiped one, e.g. a swipe at position 3 gives 4; the return
     * button lowers it by one.
     */
    var likePosition: Int = 0
    /**
     * Id of the card at likePosition; when that index is past the end, the lookup throws, the
     * error is ignored and the previous id remains.
     */
    var likeUserID: Int = 0
    var name: String = ""
    /**
     * Server message stored when the like-message check fails; it becomes the dialog text in
     * onButtonChatClicked.
     */
    var alertDesc: String = ""
    var profile: String = ""
    /**
     * Stays false until checkLikeMessage gets a successful response; it decides between opening
     * the chat screen and showing the dialog.
     */
    var checkLikeMessage = false
    /**
     * One-based page counter: loadFetchData resets it, getMoreIndex5 raises it and a failed page
     * request lowers it again.
     */
    var page: Int = 1
    /**
     * Request code for the like-message chat screen; onActivityResult matches it against the
     * returned code.
     */
    val REQUEST_LIKE_MESSAGE = 500

    	/**
    	 * Preference key, inside "userInfo.txt", whose value is the filter stored as JSON.
    	 */
    	private val SPF_FILTER_LIST = "filter.txt"

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val rootView = inflater.inflate(R.layout.fragment_matching, container, false)
		// Both icons start invisible so that onSwipe can fade them in as a card moves.
		rootView.ic_love.alpha = 0f
		rootView.ic_sorry.alpha = 0f
		likePosition = 0
		val spinKit: SpinKitView
		spinKit = rootView.findViewById(R.id.spin_kit_matching)
		val doubleBounce: Sprite = Circle()
		spinKit.setIndeterminateDrawable(doubleBounce)
		// Starts the first page load while the view is still being built.
		loadFetchData()

        rootView.btn_navi_icon.setOnClickListener {
            onNaviButtonClick?.OnNaviButtonClicked()
        }
        // The reload icon and the reload text act the same way: hide the icon, show progress and
        // fetch again from page 1.
        rootView.ic_reloadMatching.setOnClickListener {
            rootView.ic_reloadMatching.visibility = View.GONE
            rootView.reloadProgressMatching.visibility = View.VISIBLE
            loadFetchData()
        }
        rootView.txtReloadMatching.setOnClickListener {
            rootView.ic_reloadMatching.visibility = View.GONE
            rootView.reloadProgressMatching.visibility = View.VISIBLE
            loadFetchData()
        }
        // Learns once per view creation whether this user may open the like-message chat.
        checkLikeMessage()
        return rootView
    }

	/**
	 * Always restarts at page 1. When a filter is saved, its JSON is decoded into Singleton.filter
	 * and its values are used. When none is saved, ages 18 to 70, empty smoke and alcohol values
	 * and the current hobbies field are used. Both branches throw if the Singleton coordinates are
	 * null.
	 */
	public fun loadFetchData() {
		page = 1
		// Throws if the fragment has no context.
		val sharedPreferences = getContext()!!.getSharedPreferences("userInfo.txt", Context.MODE_PRIVATE)
		val filterList = sharedPreferences.getString(SPF_FILTER_LIST, "")
		// The empty default from getString means no filter has been saved yet.
		if (filterList.length > 0) {
			var gson: Gson = Gson()
			Singleton.filter = gson.fromJson<Filter>(filterList, Filter::class.java)

			hobbies = Singleton.filter?.hobbiesId
			age1 = Singleton.filter?.age1
			age2 = Singleton.filter?.age2
			// Calling toString on a null value yields the text "null", so the two checks below
			// turn that text back into an empty string before the request.
			smoke = Singleton.filter?.smoke.toString()
			alcohol = Singleton.filter?.alcohol.toString()

			if (smoke == "null") {
				smoke = ""
			}
			if (alcohol == "null") {
				alcohol = ""
			}
			fetchData(userId.toInt(), age1, age2, smoke, alcohol, Singleton.latitude!!.toDouble(), Singleton.longtitude!!.toDouble(), hobbies, page, setting = true)
		} else {
			fetchData(userId.toInt(), 18.toString(),  70.toString(), "", "", Singleton.latitude!!.toDouble(), Singleton.longtitude!!.toDouble(), hobbies, page, false)
		}
	}

     /**
      * A successful response sets the flag to true. An unsuccessful response sets it to false and
      * keeps the server message for the dialog. A transport failure leaves both the flag and the
      * message as they were.
      */
     private fun checkLikeMessage() {
        val userID = Singleton.loginUser!!.user.id
        callApi(
            RequestInterface.requestInterface.checkLikeMessage(userID),
            { response: BaseModel<Any> ->
                if (response.success) {
                    checkLikeMessage = true
                }
                if (!response.success) {
                    checkLikeMessage = false
                    alertDesc = response.message
                }
            },
            { })
    }

     /**
      * Has the same effect as controllToolbarButton(true), but it can be called from outside the
      * fragment.
      */
     fun viewButtonReverse (){
        view?.btn_return_icon?.visibility = View.GONE
        view?.btn_navi_icon?.visibility = View.VISIBLE
    }

    /**
     * Handles only RESULT_OK results. Code 111 comes back from the filter screen: progress is
     * shown, the filter is re-read and page 1 is fetched again. REQUEST_LIKE_MESSAGE comes back
     * from the chat screen: listeners are told the like list changed, page 1 is reloaded and the
     * navigation button is shown again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 111) {
                view?.NoData_progressBarMatching?.visibility = View.VISIBLE
                // When the no-data layout is visible, its own progress bar is the indicator, so
                // the main spinner stays hidden.
                if (view?.lytNoDataFoundMatching?.visibility == View.VISIBLE) {
                    view?.spin_kit_matching?.visibility = View.GONE
                } else {
                    view?.spin_kit_matching?.visibility = View.VISIBLE
                }
                val sharedPreferences = getContext()!!.getSharedPreferences("userInfo.txt", Context.MODE_PRIVATE)
                val filterList = sharedPreferences.getString(SPF_FILTER_LIST, "")
                var gson: Gson = Gson()
                Singleton.filter = gson.fromJson<Filter>(filterList, Filter::class.java)

                hobbies = Singleton.filter?.hobbiesId
                age1 = Singleton.filter?.age1
                age2 = Singleton.filter?.age2
                smoke = Singleton.filter?.smoke.toString()
                alcohol = Singleton.filter?.alcohol.toString()
                // loadFetchData reads the preference a second time and sends the request with
                // those values.
                loadFetchData()
            } else if (requestCode == REQUEST_LIKE_MESSAGE) {
                broadcastLikeSorry()
                loadFetchData()
                viewButtonReverse()
            }
        }
    }
    @RequiresApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    override fun onSwipe(swipeProgress: Float) {

        if (swipeProgress < 0) {
            view!!.ic_sorry.alpha = -swipeProgress * 4
        } else if (swipeProgress > 0) {
            view!!.ic_love.alpha = swipeProgress * 4
        } else if (swipeProgress == 0f) {
            view!!.ic_love.animate().alpha(0f)
            view!!.ic_sorry.animate().alpha(0f)
        }
    }
    // Set click listeners for the filter buttons
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both filter entry points first show the navigation button and then open the filter
        // screen with request code 111.
        view.btn_filter_matching.setOnClickListener {
            // Don't show Return Button
            controllToolbarButton(true)
            startActivityForResult(Intent(this.context,SearchFilterActivity::class.java), 111)
        }
        view.btnNoDataMatching.setOnClickListener {
            controllToolbarButton(true)
            startActivityForResult(Intent(this.context,SearchFilterActivity::class.java), 111)
        }
    }

    // Reset the toolbar buttons and reload after a like or sorry action
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing or hiding the fragment resets the toolbar. A swipe sets actionClick, which makes
        // the next visibility change reload page 1, and clearing it afterwards keeps that to one
        // reload.
        controllToolbarButton(true)
        if (Singleton.actionClick == true) {
            loadFetchData()
            Singleton.actionClick = false
        }
    }
	// Callback when Card is Sorry
	override fun onViewSwipedToLeft(position: Int) {
		// A left swipe shows the return button so this sorry can be undone; a right swipe hides
		// it.
		controllToolbarButton(false)
		Singleton.actionClick = true
		// The raw profile picture value is stored here, while the right-swipe path converts it
		// with PhotoUrlConvert.
		user = User(
			userId = mAdapter.allCardPhoto[position].id,
			userName = mAdapter.allCardPhoto[position].user_name.toString(),
			userAge = mAdapter.allCardPhoto[position].age.toString(),
			userPhoto = mAdapter.allCardPhoto[position].profile_picture.toString()
		)
		// E.g. a swipe at position 2 makes the next card index 3.
		likePosition = position + 1
        try {
            likeUserID = mAdapter.allCardPhoto[likePosition].id.toInt()
        } catch (ex: Exception) {
        }
        // The cast throws when the host is not MainActivity, and that error is ignored.
        try {
            (activity as MainActivity).setNextUserDetail(likeUserID, likePosition)
        } catch (ex: Exception) {}
        // Type 2 marks a sorry, and type 1 marks a love.
        likeOrSorry(userId.toInt(), mAdapter.allCardPhoto[position].id.toInt(), 2)

		// A new listener is set on every left swipe, so the return button always undoes the latest
		// sorry: the top card is restored, the no-data layout is hidden and the server is told.
		view?.btn_return_icon?.setOnClickListener {
			view?.lytNoDataFoundMatching?.visibility = View.GONE
			view?.swipeStack?.restoreView()
			controllToolbarButton(true)
			var position = position
			// Keeps the index inside the list, e.g. with 10 cards a position of 12 becomes 9.
			if (position >= mAdapter.allCardPhoto.size) {
				position = mAdapter.allCardPhoto.size - 1
				if (position < 0) {
					position = 0
				}
			}

			restoreUser(userId, mAdapter.allCardPhoto[position].id)
			likePosition -= 1
		}
		// more data
		getMoreIndex5(position)
	}
	// Callback when Card is Love
	override fun onViewSwipedToRight(position: Int) {
        // A right swipe cannot be undone, so the return button is hidden and listeners are told
        // the like list changed.
        Singleton.actionClick = true
        broadcastLikeSorry()
        controllToolbarButton(true)
        user = User(
            userId = mAdapter.allCardPhoto[position].id,
            userName = mAdapter.allCardPhoto[position].user_name.toString(),
            userAge = mAdapter.allCardPhoto[position].age.toString(),
            userPhoto = PhotoUrlConvert.convertUrl(mAdapter.allCardPhoto[position].profile_picture.toString())
        )
        // Same next-card handling as the left swipe: past the end, the old likeUserID remains.
        likePosition = position + 1
        try {
            likeUserID = mAdapter.allCardPhoto[likePosition].id.toInt()
        } catch (ex: Exception) {
        }
        try {
            (activity as MainActivity).setNextUserDetail(likeUserID, likePosition)
        } catch (ex: Exception) {}
        // Type 1 also makes likeOrSorry add the user as a chat friend.
        likeOrSorry(userId.toInt(), mAdapter.allCardPhoto[position].id.toInt(), 1)
		// more data
		getMoreIndex5(position)
	}
	// Show the no-data layout with banners when the stack is empty
	override fun onStackEmpty() {
		view?.lytNoDataFoundMatching?.visibility = View.VISIBLE
		// On success, the progress bar is hidden and a banner adapter is installed whose taps open
		// WebViewActivity with the "link" extra. On failure, the progress bar stays visible.
		view!!.recyclerViewImageBannerNoData?.layoutManager = LinearLayoutManager(context)
        view!!.NoData_progressBarMatching.visibility = View.VISIBLE
        callApi(
            RequestInterface.requestInterface.getBanner(),
            { response ->
                if (response.success) {
                    view!!.NoData_progressBarMatching.visibility = View.GONE
                    view!!.recyclerViewImageBannerNoData.adapter = ImgAdapterBanner(response.result, activity!!.applicationContext, object : onImvClick {
                        override fun onImageClick(link: String) {
                            startActivity(Intent(context, WebViewActivity::class.java).putExtra("link", link))
                        }
                    })
                }
            },
            { })
        // Acts on whatever banner adapter is installed when this line runs.
        view!!.recyclerViewImageBannerNoData?.adapter?.notifyDataSetChanged()
    }
    // Call back from ButtonChat in Matching Detail Card
    override fun onButtonChatClicked(index: Int) {
        // index is the adapter position given by the card's chat button.
        if(checkLikeMessage){
            var intent = Intent(context, MatchingLikeMessageChatActivity::class.java)
            val mMatching = mAdapter.allCardPhoto[index]
            intent.putExtra("likeId", mAdapter.allCardPhoto[index].id)
            intent.putExtra("name", mMatching.user_name)
            intent.putExtra("age", mMatching.age.toString())
            intent.putExtra("profile",PhotoUrlConvert.convertUrl(mMatching.profile_picture.toString()))
            // The result returns to onActivityResult, which reloads the stack.
            startActivityForResult(intent, REQUEST_LIKE_MESSAGE)
        }
        else{
            // Inflate Ok Dialog
            val inflater = LayoutInflater.from(context)
            val subView = inflater.inflate(R.layout.ok_dialog, null)
            // Throws if the fragment has no context.
            val alertDialogWarning = AlertDialog.Builder(context!!).setView(subView).show()
            val window = alertDialogWarning.window
            // A transparent window background lets the dialog layout's own shape show through.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Holds the last failure message from checkLikeMessage, or an empty string if none has
            // arrived yet.
            alertDialogWarning.tv_msg_desc.text = alertDesc
            val okButton = alertDialogWarning.findViewById<TextView>(R.id.btnTextView)
            okButton!!.setOnClickListener { alertDialogWarning.dismiss() }
        }

    }
    // Call back from ButtonSorry in Matching Detail Card
    override fun onButtonSorryClicked(index: Int) {
        // Swipes the top card, whatever index was passed, and that leads to onViewSwipedToLeft
        // just as a hand swipe would.
        view?.swipeStack!!.swipeTopViewToLeft()
    }
    // Call back from ButtonLove in Matching Detail Card
    override fun onButtonLoveClicked(index: Int) {
       // Leads to onViewSwipedToRight in the same way.
       view?.swipeStack!!.swipeTopViewToRight()
    }
    // Call back from CardClick in Matching Detail Card
    override fun onCardClick(userId: Int, index: Int) {
        (activity as MainActivity).replaceFragmentMatchingDetail(userId, index)
    }

    /**
     * true shows the navigation button and hides the return button; false does the reverse and
     * throws if the view is gone.
     */
    private fun controllToolbarButton(hide: Boolean) {
        if (hide) {
            view?.btn_return_icon?.visibility = View.GONE
            view?.btn_navi_icon?.visibility = View.VISIBLE
        } else {
            view!!.btn_return_icon.visibility = View.VISIBLE
            view!!.btn_navi_icon.visibility = View.GONE
        }
    }
	private fun getMoreIndex5(position: Int) {
        // Only an exact distance of five triggers a request, e.g. with 20 cards a swipe at
        // position 15 asks for page 2. A failure lowers page again, so the same page is requested
        // at the next trigger.
        if (mAdapter.count - position == 5) {
            page++
            callApi(
                RequestInterface.requestInterface.getUserMatching(
                    userId.toInt(),
                    age1,
                    age2,
                    smoke,
                    alcohol,
                    lat,
                    long,
                    hobbies,
                    page
                ),
                { response: BaseModel<List<UserMatching>> ->
                    if (response.success) {
                        // Appended after the current cards, so positions already on screen stay
                        // valid.
                        mAdapter.addItem(response.result)
                    }
                },
                // The page did not arrive, so the next request asks for it again.
                { page-- })
        }
    }
    /**
     * Sends the like or sorry. On success, the response code chooses the follow-up action.
     * Transport failures are ignored.
     */
    private fun likeOrSorry(userId: Int, userLike: Int, type: Int) {
        val swipedUser = user
        callApi(
            RequestInterface.requestInterface.userLikeorSorry(
                userId.toString(),
                userLike.toString(),
                type.toString()
            ),
            { response: BaseModel<String> ->
                if (response.success) {
                    // The server code decides the follow-up. 85524 removes the chat friendship,
                    // 85525 does nothing and 85526 opens MatchedActivity. MatchedActivity receives
                    // the `user` field as the swipe callback set it before this call, so a later
                    // swipe landing before this response does not change it.
                    if(response.code.toString() == "85524"){
                        // If getInstance returns null, the safe call skips the unfriend.
                        ChatUtil.getInstance()?.unfriend(
                            userLike.toString()
                        )
                    }else if(response.code.toString() == "85525"){
                    }else if(response.code.toString() == "85526"){
                        startActivity(Intent(context, MatchedActivity::class.java).putExtra(
                            "userData",swipedUser))
                    }
                    // A love adds the friend after any successful response, whatever the code;
                    // both completion callbacks are empty.
                    if(type == 1){
                        ChatUtil.getInstance()?.addFriend(friendID = userLike.toString(), onCompleteListener = object : OnCompleteListener<String> {
                            override fun onSuccess(result: String) {

                            }

                            override fun onError() {
                            }
                        })
                    }
                }
            },
            { })

	}
	/**
	 * Tells the server the sorry was undone; the response and any failure are ignored.
	 */
	private fun restoreUser(userId: String, likeId: String) {
        callApi(
            RequestInterface.requestInterface.restoreUser(userId, likeId),
            { },
            { })

    }
    /**
     * Stores the ages and coordinates for paging. A successful page 1 resets the layout and
     * replaces the adapter, while later pages are appended. A failure shows the lost-connection
     * layout and the reload icon.
     */
    fun fetchData(
        userId: Int,
        age1: String?,
        age2: String?,
        smoke: String,
        alcohol: String,
        lat: Double,
        long: Double,
        hobbies: String?,
        page: Int, setting: Boolean
    ) {
        // Later pages (getMoreIndex5) are asked with the same values as this one.
        this.age1 = age1
        this.age2 = age2
        this.lat = lat
        this.long = long
        callApi(
            RequestInterface.requestInterface.getUserMatching(
                userId,
                age1,
                age2,
                smoke,
                alcohol,
                lat,
                long,
                hobbies,
                page
            ),
            { response: BaseModel<List<UserMatching>> ->
                if (response.success) {
                    // Page 1 replaces everything, so card positions restart at 0.
                    if (page == 1) {
                        view?.lytNoDataFoundMatching!!.visibility = View.GONE
                        view?.btnFilterMatching!!.visibility = View.VISIBLE
                        view!!.spin_kit_matching?.visibility = View.GONE
                        view?.ic_reloadMatching!!.visibility = View.GONE
                        view?.reloadProgressMatching!!.visibility = View.GONE
                        view?.NoData_progressBarMatching?.visibility = View.GONE
                        view?.card_matching!!.visibility = View.VISIBLE
                        view?.lytLostConnection!!.visibility = View.GONE
                        mAdapter = SwipeStackAdapter(
                            cardClickListener = this,
                            onButtonChatClickListener = this,
                            allCardPhoto = response.result,
                            mContext = context!!
                        )
                        // Setting a new adapter together with both listeners ties the new stack to
                        // this fragment's callbacks.
                        view?.swipeStack?.setAdapter(mAdapter)
                        view?.swipeStack?.setListener(this)
                        view?.swipeStack?.setOnSwipeProgressListener(this)
                        // The stack does not call onStackEmpty for an empty adapter.
                        if (response.result.isEmpty()) {
                            onStackEmpty()
                        }
                    } else {
                        mAdapter.addItem(response.result)
                    }
                }
            },
            { t: Throwable ->
                view?.NoData_progressBarMatching?.visibility = View.GONE
                // The reload icon is the way back, through loadFetchData from page 1.
                view?.ic_reloadMatching?.visibility = View.VISIBLE
                view?.reloadProgressMatching?.visibility = View.GONE
                view?.spin_kit_matching?.visibility = View.GONE
                view?.card_matching?.visibility = View.GONE
                view?.lytLostConnection?.visibility = View.VISIBLE
            })
	}
	/**
	 * Sends an implicit broadcast with this action; when the fragment has no context, nothing is
	 * sent.
	 */
	private fun broadcastLikeSorry() {
        val mIntent = Intent()
        mIntent.action = "com.talnorel.beloves.action_new_like_list"
        context?.sendBroadcast(mIntent)
    }

	//	Adapter for SwipeStack
	class SwipeStackAdapter(private val cardClickListener: CardClickListener, private val onButtonChatClickListener: ButtonChatClickListener, var allCardPhoto: List<UserMatching>, val mContext: Context) : BaseAdapter() {

		/**
		 * A card is inflated only when convertView is null, and a recycled view is returned
		 * unchanged. Its text, photos and listeners therefore keep the position they were built
		 * for.
		 */
		@SuppressLint("SetTextI18n")
		override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
			if (convertView == null) {
				val rowView = LayoutInflater.from(parent!!.context)
					.inflate(R.layout.card, parent, false)

				rowView.txtName_in_card.text = allCardPhoto[position].user_name + " ," + allCardPhoto[position].age
                // 10 dp converted to pixels, e.g. a density of 3 gives 30.
                rowView.photoScroll.setCornerRadius(10 * parent.context.resources.displayMetrics.density)
                rowView.photoScroll.setAdapter(MyPhotoScrollAdapter(mContext,allCardPhoto[position].photos))
                rowView.photoScroll.setPhotos(allCardPhoto[position].photos)
                // Consume taps on the photo scroller
                rowView.photoScroll.setOnClickListener { }

                // DOWN stops the parent from intercepting, so the swipe stack does not take the
                // gesture, and UP reports the chat tap. Returning true consumes every event.
                rowView.btn_chat_matching_detail.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN ->{
                                rowView.card_detail.parent.requestDisallowInterceptTouchEvent(true)
                                return true
                            }
                            MotionEvent.ACTION_UP ->{
                                onButtonChatClickListener.onButtonChatClicked(position)
                                return true
                            }
                        }
                        return true
                    }
                })
                // Returning false lets the button go on with its normal touch handling after the
                // callback.
                rowView.btnSorry_matching_detail.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        // Fires once per tap, on release, as the chat button does.
                        rowView.card_detail.parent.requestDisallowInterceptTouchEvent(true)
                        if (event.action == MotionEvent.ACTION_UP) onButtonChatClickListener.onButtonSorryClicked(position)
                        return false
                    }
                })

                rowView.btnLove_matching_detail.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        rowView.card_detail.parent.requestDisallowInterceptTouchEvent(true)
                        if (event.action == MotionEvent.ACTION_UP) onButtonChatClickListener.onButtonLoveClicked(position)
                        return false
                    }
                })

                // Reports the card's id and position for each touch event it receives, and returns
                // false so the event continues to other handlers.
                rowView.card_detail.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        rowView.card_detail.parent.requestDisallowInterceptTouchEvent(true)
                        cardClickListener.onCardClick((allCardPhoto[position].id.toInt()),(position))
                        return false
                    }
                })

                return rowView
            }
            return convertView

		}

        override fun getItem(position: Int): Any {
			return allCardPhoto[position]
		}
		/**
		 * The id is simply the position.
		 */
		override fun getItemId(position: Int): Long {
			return position.toLong()
		}

		override fun getCount(): Int {
			return allCardPhoto.size
		}

		// Custom Function
        public fun addItem(userMatching: List<UserMatching>) {
            // Adding the lists builds a new list, so the list given to the constructor is not
            // changed, and the notify call redraws the stack.
            allCardPhoto = allCardPhoto + userMatching
            notifyDataSetChanged()
        }
    }

    /**
     * Turns each photo into a URL through photoValidate and then PhotoUrlConvert.
     */
    class MyPhotoScrollAdapter(mContext: Context, val photoList:List<Photo>):ReyclerViewAdapter(mContext,photoList) {
        override fun getPhotoUrl(position: Int): String {
            return PhotoUrlConvert.convertUrl(photoList.get(position).photoValidate())
        }
    }

}
