/*
 * Shows the profile of a user who liked the current user, looked up by the "userId" intent extra.
 * onCreate sets up scroll and touch handling and the no-connection layout, then getProfileDetail
 * sends the request through callApi. On success it fills the views, builds the status rows and
 * attaches the block and like/chat listeners. The user and isMatch fields are set only in that
 * success path, and the listeners that read them are attached there too, so they cannot fire
 * before a profile has loaded. The block screen is opened with REQUEST_CODE, and onActivityResult
 * closes this screen when it returns RESULT_OK.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.example.photo.PhotoScroll
import com.github.ybq.android.spinkit.SpinKitView
import com.google.firebase.database.ValueEventListener
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.PhotoSchrollAdapter
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.chatutil.OnCompleteListener
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.util.SetImage

class YouLikedDetailActivity : BaseActivity() {

    lateinit var view: View
    /**
     * Assigned only in the success callback of getProfileDetail, before the block and like/chat
     * listeners that read it are attached.
     */
    private lateinit var user: User
    lateinit var tvReloading: TextView
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar
    var title = ArrayList<String>()
    /**
     * Becomes true only when the response has user_match == 1 and is never set back to false. It
     * decides whether the like/chat button opens a chat or the like-message screen.
     */
    var isMatch: Boolean = false
    /**
     * Sent with the block/report request and checked in onActivityResult.
     */
    val REQUEST_CODE = 11
    /**
     * Filled by readLanguage before the request is sent. The value "km" makes category titles use
     * kh_name instead of name.
     */
    var language = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_you_liked_detail)

        // Starts the scroll view at the top so the photo area shows first.
        findViewById<NestedScrollView>(R.id.nestedScroll).fullScroll(View.FOCUS_UP)
        readLanguage()

        // getProfileDetail calls toInt on this value, so it must be a numeric string.
        val id = intent.getStringExtra("userId")
        getProfileDetail(id)

        // Jumps to the bottom and hides the arrow. onScrollUpDown shows the arrow again on later
        // scrolls unless the view is at the very bottom.
        findViewById<ImageView>(R.id.btn_arrow_down).setOnClickListener {
            findViewById<NestedScrollView>(R.id.nestedScroll).fullScroll(View.FOCUS_DOWN)
            findViewById<ImageView>(R.id.btn_arrow_down).setVisibility(View.GONE)
        }

        // Forward touches on the top space to the photo scroller
        findViewById<View>(R.id.topSpace).setOnTouchListener(View.OnTouchListener { v, event ->
            findViewById<PhotoScroll>(R.id.photoSchroll).dispatchTouchEvent(event)
            // On ACTION_DOWN the scroll view is told not to intercept this gesture, so swipes on
            // the top space reach the photo scroller instead of scrolling the page. Returning true
            // consumes every event.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    findViewById<NestedScrollView>(R.id.nestedScroll).requestDisallowInterceptTouchEvent(true)
                }
            }
            true
        })



        findViewById<NestedScrollView>(R.id.nestedScroll).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener {
                v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onScrollUpDown(v, scrollY, oldScrollY)
        })

        // Any touch on the info area sets the scroll view enabled again, and the event is
        // consumed.
        findViewById<LinearLayout>(R.id.infoSpace).setOnTouchListener { _, _ ->
            findViewById<NestedScrollView>(R.id.nestedScroll).isEnabled = true
            true
        }

        findViewById<ImageView>(R.id.btn_close_in_matching_detail).setOnClickListener { onBackPressed() }
        findViewById<RelativeLayout>(R.id.lytNoConn).setVisibility(View.GONE)
        // checkInternet returns the view that holds the reload text, icon and progress bar looked
        // up below.
        view = checkInternet(this, findViewById<RelativeLayout>(R.id.lytNoConn))
        tvReloading= view.findViewById<TextView>(R.id.txtReloadMatching)
        imvReload = view.findViewById<ImageView>(R.id.ic_reloadMatching)
        imvReloading = view.findViewById<ProgressBar>(R.id.reloadProgressMatching)

        // The request at the start of onCreate is sent either way. Here the detail layout is only
        // hidden behind the no-connection layout.
        if (!verifyAvailableNetwork(this)) {
            findViewById<RelativeLayout>(R.id.lytNoConn).setVisibility(View.VISIBLE)
            findViewById<RelativeLayout>(R.id.lytDetail).setVisibility(View.GONE)

        }

        // The retry shows the progress bar and requests the profile again when
        // verifyAvailableNetwork passes. Otherwise it puts the reload icon back.
        tvReloading.setOnClickListener {
            imvReloading.setVisibility(View.VISIBLE)
            imvReload.setVisibility(View.GONE)
            if (verifyAvailableNetwork(this)) {
                findViewById<RelativeLayout>(R.id.lytNoConn).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.lytDetail).setVisibility(View.VISIBLE)
                getProfileDetail(id)
            } else {
                imvReloading.setVisibility(View.GONE)
                imvReload.setVisibility(View.VISIBLE)
            }
        }
    }


    /**
     * Later checks override earlier ones. The close button's elevation is 200 while scrolling down
     * and 100 while scrolling up, at the top, or at the bottom. The bottom is reached when scrollY
     * equals the child's height minus the view's height: with a 2000 px child and an 800 px view,
     * the arrow is hidden at scrollY 1200.
     */
    private fun onScrollUpDown(v: NestedScrollView?, scrollY: Int, oldScrollY: Int) {
        if (scrollY > oldScrollY) {
            findViewById<ImageView>(R.id.btn_arrow_down).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.card_matching_detail).elevation = 0f
            findViewById<ImageView>(R.id.btn_close_in_matching_detail).elevation = 200f
        }

        if (scrollY < oldScrollY) {
            findViewById<ImageView>(R.id.btn_arrow_down).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.card_matching_detail).elevation = 0f
            findViewById<ImageView>(R.id.btn_close_in_matching_detail).elevation = 100f
        }

        if (scrollY == 0) {
            findViewById<ImageView>(R.id.btn_arrow_down).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.btn_close_in_matching_detail).elevation = 100f
        }

        if (scrollY == (v!!.getChildAt(0).measuredHeight - v.measuredHeight)) {
            findViewById<ImageView>(R.id.btn_arrow_down).setVisibility(View.GONE)
            findViewById<ImageView>(R.id.btn_close_in_matching_detail).elevation = 100f
        }

    }

    /**
     * A RESULT_OK from the block/report screen opened with REQUEST_CODE also closes this detail
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
    }


    /**
     * Sends the viewed id and the logged-in user's id as Ints. A non-numeric id throws, and
     * Singleton.loginUser must be set. The first lambda handles the API answer and the second is
     * the failure callback.
     */
    @SuppressLint("SetTextI18n")
    private fun getProfileDetail(id: String) {
        findViewById<SpinKitView>(R.id.spinKit).setVisibility(View.VISIBLE)
        callApi(
            RequestInterface.requestInterface.getUserPhoto(id.toInt(), Singleton.loginUser!!.user.id.toInt()),
            {
                if (it.success) {
                    // Keeps the fields that the block and chat screens need later.
                    user = User(id, it.result.user_name.toString(), it.result.age.toString(), it.result.profile_picture.toString())
                    findViewById<PhotoScroll>(R.id.photoSchroll).setAdapter(PhotoSchrollAdapter(this, it.result.photos))
                    findViewById<TextView>(R.id.txtName_in_matching_detail).setText(it.result.user_name + ", ${it.result.age}")
                    findViewById<TextView>(R.id.txtLocation_in_matching_detail).setText(it.result.locationName)
                    findViewById<TextView>(R.id.tvAboutMeDetail).setText(it.result.about_me)
                    if (it.result.user_match == 1) {
                        isMatch = true
                    }
                    // The button is hidden only for a liked message without a match. For example,
                    // like_message 1 with user_match 1 still shows it.
                    if (it.result.like_message == 1 && it.result.user_match == 0) {
                        findViewById<ImageView>(R.id.btnLikeAndChat).setVisibility(View.GONE)
                    } else {
                        findViewById<ImageView>(R.id.btnLikeAndChat).setVisibility(View.VISIBLE)
                    }

                    // Opens the block/report screen for this user and marks it as coming from the
                    // like list.
                    findViewById<RelativeLayout>(R.id.lytBlock).setOnClickListener {
                        startActivityForResult(Intent(this, BlockOrReport::class.java).apply {
                            putExtra("userData", user)
                            putExtra("ok", "fromLikeList")
                        }, REQUEST_CODE)
                    }
                    findViewById<ImageView>(R.id.btnLikeAndChat).setOnClickListener {
                        // For a match, asks ChatUtil for the existing chat key with this user and
                        // opens that chat.
                        if (isMatch) {
                            ChatUtil.instance?.getChatIdFromFriendId(user.userId, object : OnCompleteListener<Pair<String, ValueEventListener>> {
                                override fun onSuccess(result: Pair<String, ValueEventListener>) {
                                    // "friend" or "null" (no chat yet) opens nothing.
                                    if (result.first.toString() != "friend" && result.first.toString() != "null") {
                                        val key = result.first.toString()
                                        var intent = Intent(applicationContext, ChatActivity::class.java)
                                        intent.putExtra("key", key)
                                        intent.putExtra("name", user.userName)
                                        intent.putExtra("id", user.userId)
                                        intent.putExtra("likeId", user.userId)
                                        intent.putExtra("photo", user.userPhoto)
                                        startActivity(intent)
                                        // The detail screen closes once the chat is opened.
                                        finish()
                                    }
                                }

                                // A failed chat lookup does nothing, and the screen stays as it
                                // is.
                                override fun onError() {

                                }
                            })
                        } else {
                            // Without a match, opens the like-message screen with the user's id,
                            // name, age and photo, using SetImage.context as the context.
                            var intent = Intent(SetImage.context, MatchingLikeMessageChatActivity::class.java)
                            intent.putExtra("likeId", user.userId)
                            intent.putExtra("name", user.userName)
                            intent.putExtra("age", user.userAge)
                            intent.putExtra("profile", user.userPhoto)
                            startActivity(intent)
                            finish()
                        }
                    }
                    // Joins hobby names with a bare comma, so "Music" and "Film" become
                    // "Music,Film". A null hobby list passes null to setText.
                    val hobbies = it.result.has_hobbies?.joinToString(separator = ",") { it.name.toString() }
                    findViewById<TextView>(R.id.tvHobbieDetail).setText(hobbies)
                    findViewById<TextView>(R.id.tvWeightDetail).setText(it.result.weight.toString() + "Kg")
                    findViewById<TextView>(R.id.tvHeightDetail).setText(it.result.height.toString() + "cm")
                    findViewById<TextView>(R.id.tvJobDetail).setText(it.result.work?.job_title)
                    // The font is loaded once and shared by every status row built below.
                    val typeface = Typeface.createFromAsset(SetImage.context?.assets, "fonts/segoeui.ttf")
                    // Each category appends two TextViews to lytStatus: a 19 sp title and a 14 sp
                    // value beneath it.
                    it.result.category.forEach {
                        val statusTitle = TextView(this)
                        val statusName = TextView(this)

                        statusTitle.setTextSize(19F)
                        statusTitle.setTypeface(typeface)
                        statusTitle.setTextColor(Color.parseColor("#000000"))

                        statusName.setTextSize(14F)
                        statusName.setTypeface(typeface)
                        if(language == "km"){
                            statusTitle.setText(it.kh_name)
                        }else{
                            statusTitle.setText(it.name)
                        }

                        val textTitleParam = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // A 35 px top margin separates each title from the row above it.
                        textTitleParam.setMargins(0, 35, 0, 0)

                        val textStatusParam = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        )

                        // Each child replaces the previous text, so only the last child's name is
                        // shown. For example, children "A" and "B" show "B", and no children leave
                        // the value empty.
                        it.childs.forEach {
                            statusName.setText(it.name)
                        }
                        statusName.setLayoutParams(textStatusParam)
                        statusTitle.setLayoutParams(textTitleParam)

                        findViewById<LinearLayout>(R.id.lytStatus).addView(statusTitle)
                        findViewById<LinearLayout>(R.id.lytStatus).addView(statusName)
                    }
                } else {
                    // When success is false, only the server message is shown.
                    Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                }
                // Hidden after any answer, an empty category list too.
                findViewById<SpinKitView>(R.id.spinKit).setVisibility(View.GONE)
            }, {
                // The failure callback shows the no-connection layout and restores the reload icon
                // so the user can retry.
                findViewById<RelativeLayout>(R.id.lytNoConn).setVisibility(View.VISIBLE)
                findViewById<RelativeLayout>(R.id.lytDetail).setVisibility(View.GONE)
                imvReloading.setVisibility(View.GONE)
                imvReload.setVisibility(View.VISIBLE)
            }
        )

    }

    /**
     * Reads "My_Lang" from the "Settings" preferences. A missing key gives "". A null
     * SetImage.context gives the text "null", and both fall back to the default name field.
     */
    private fun readLanguage() {
        var preference = SetImage.context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        language = preference?.getString("My_Lang", "").toString()
    }

}
