/*
 * Shows another user's profile (photos, name, age, location, about text, hobbies, measurements,
 * job and a category list) and offers like, sorry, chat, block and unblock actions. onCreate reads
 * the language and the like-message flag, wires the buttons, the scroll arrow and the touch
 * forwarding, then requests the profile through getProfileDetail. A no-connection panel with a
 * reload action replaces the detail when there is no network or the request fails. The intentFrom
 * extra, together with the server's user_match and like_message values, decides which action
 * buttons show. Actions post to the API through callApi and mirror friend or block state in
 * ChatUtil, and several of them finish the activity.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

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

class MatchingDetailActivity : BaseActivity() {
    var title: ArrayList<String> = arrayListOf()
    /**
     * Read when the activity object is built, before onCreate, so a logged-in user must already be
     * in Singleton; it is parsed as an integer for the like and sorry requests.
     */
    var uid = Singleton.loginUser!!.user.id
    /**
     * Set from the intentFrom extra; the values compared below are "blockList", "likelist" and
     * "fromChat", and any other value takes the default button layout.
     */
    var intentName = ""
    /**
     * Set to true only when the profile response has user_match equal to 1; the LikeAndChat button
     * then opens the existing chat instead of the like-message screen.
     */
    var isMatch = false
    /**
     * Built from the profile response and passed to the block screen, the match screen and the
     * chat screens.
     */
    private lateinit var user: User
    /**
     * Language code from the Settings preferences; "km" makes the category titles use kh_name.
     */
    var language = ""

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matching_detail)

        // Start at the top of the detail so the photos are in view.
        findViewById<NestedScrollView>(R.id.nestedScroll).fullScroll(View.FOCUS_UP)
        Log.d("uuuuu", "hello matching")
        // The language must be read before getProfileDetail builds the category titles;
        // checkLikeMessage runs alongside the profile request and fills the flag and message that
        // the LikeAndChat button reads later.
        readLanguage()
        checkLikeMessage()

        // userId is parsed with Integer.parseInt in several actions, so it has to be a numeric
        // string.
        val userId = intent.getStringExtra("userId")
        intentName = intent.getStringExtra("intentFrom")

        // Opened from the block list: only the unblock control stays, and the like, sorry, chat
        // and block controls are hidden.
        if (intentName == "blockList") {
            findViewById<RelativeLayout>(R.id.lytBlock).visibility = View.GONE
            findViewById<ImageView>(R.id.btnLove).visibility = View.GONE
            findViewById<ImageView>(R.id.btnLikeAndChat).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.btnUnblockUser).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.btnSorry).visibility = View.GONE
        }

        // Jumps to the bottom of the detail and hides the arrow; onScrollUpDown shows it again on
        // the next scroll away from the bottom.
        findViewById<ImageView>(R.id.btn_arrow_down).setOnClickListener {
            findViewById<NestedScrollView>(R.id.nestedScroll).fullScroll(View.FOCUS_DOWN)
            findViewById<ImageView>(R.id.btn_arrow_down).visibility = View.GONE
        }

        findViewById<RelativeLayout>(R.id.btnUnblockUser).setOnClickListener {
            if (!::user.isInitialized) return@setOnClickListener
            val view: View = LayoutInflater.from(SetImage.context).inflate(R.layout.yes_no_dialog_no_title, null)
            val dialog = android.app.AlertDialog.Builder(this).setView(view).show()
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // user is assigned only after getProfileDetail succeeds, so the tap does nothing until
            // the profile has loaded.
            view.findViewById<TextView>(R.id.tv_msg_desc).text = this.getString(R.string.do_you_want_to_unblock) + " " + user.userName + " ?"

            view.findViewById<TextView>(R.id.btn_text_yes_in_alert_dialog_no_title).setOnClickListener {
                // Both the server and ChatUtil are told; the activity closes with RESULT_OK only
                // once the server reports success, in unBlockUser.
                unBlockUser(Integer.parseInt(Singleton.loginUser!!.user.id), Integer.parseInt(userId))
                ChatUtil.getInstance()?.unblockUser(userId)
                dialog.dismiss()
            }

            view.findViewById<TextView>(R.id.btn_text_no_in_alert_dialog_no_title).setOnClickListener {
                dialog.dismiss()
            }
        }
        findViewById<NestedScrollView>(R.id.nestedScroll).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onScrollUpDown(v, scrollY, oldScrollY)
        })

        // Touches on the top area are forwarded to the photo scroller
        findViewById<View>(R.id.topSpace).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                findViewById<PhotoScroll>(R.id.photoSchroll).dispatchTouchEvent(event)
                // ACTION_DOWN stops the scroll view from intercepting the rest of the gesture, so
                // the photo scroller keeps receiving it; every event is reported as consumed.
                return when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        findViewById<NestedScrollView>(R.id.nestedScroll).requestDisallowInterceptTouchEvent(true)
                        true
                    }
                    else -> true
                }
            }
        })

        // Touching the info area re-enables the scroll view and consumes the event, so no other
        // handler sees it.
        findViewById<LinearLayout>(R.id.infoSpace).setOnTouchListener { v, event ->
            findViewById<NestedScrollView>(R.id.nestedScroll).isEnabled = true
            true
        }

        findViewById<ImageView>(R.id.btn_close_in_matching_detail).setOnClickListener {
            onBackPressed()
        }

        // Type 1 is the like request, which also adds the user as a chat friend on success; the
        // activity stays open unless the server's reply code closes it.
        findViewById<ImageView>(R.id.btnLove).setOnClickListener {
            likeAndSorry(Integer.parseInt(uid), Integer.parseInt(userId), 1)
            Singleton.actionClick = true
        }
        // Type 2 is the sorry request; the caller gets RESULT_OK with a "sorry" extra and the
        // screen closes right away, without waiting for the response.
        findViewById<ImageView>(R.id.btnSorry).setOnClickListener {
            likeAndSorry(Integer.parseInt(uid), Integer.parseInt(userId), 2)
            Singleton.actionClick = true
            intent.putExtra("sorry", "sorry")
            setResult(RESULT_OK, intent)
            finish()
        }

        // Hidden first so that it only shows when the check below finds no network.
        findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.GONE
        // checkInternet returns the panel's view; the reload text, icon and progress bar are
        // looked up in it here, before getProfileDetail, whose failure callback uses imvReloading
        // and imvReload.
        view = checkInternet(this, findViewById<RelativeLayout>(R.id.lytNoConn))
        tvReloading = view.findViewById<TextView>(R.id.txtReloadMatching)
        imvReload = view.findViewById<ImageView>(R.id.ic_reloadMatching)
        imvReloading = view.findViewById<ProgressBar>(R.id.reloadProgressMatching)

        if (!verifyAvailableNetwork(this)) {
            findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.GONE
        }

        // When there is still no network, the reload icon comes back at once.
        tvReloading.setOnClickListener {
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE
            if (verifyAvailableNetwork(this)) {
                findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.VISIBLE
                getProfileDetail(userId)
            } else {
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE
            }
        }

        // Loads on first open; the reload listener above calls it again once the network is back.
        getProfileDetail(userId)
    }

    /**
     * Assigned in onCreate from checkInternet's view; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: View
    lateinit var tvReloading: TextView
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar

    /**
     * Asks the server whether the logged-in user may send a like message. Success sets the shared
     * flag to true; failure sets it to false and keeps the server message in alertDesc, which the
     * LikeAndChat dialog shows on an unmatched profile. A request error leaves both unchanged.
     */
    private fun checkLikeMessage() {
        callApi(RequestInterface.getRequestInterface().checkLikeMessage(Singleton.loginUser!!.user.id), { response ->
            if (response.success) {
                Singleton.checkLikeMessage = true
            }
            if (!response.success) {
                Singleton.checkLikeMessage = false
                alertDesc = response.message
            }
        }, {
        })
        Log.d("uuuuu", Singleton.checkLikeMessage.toString())
    }

    /**
     * The down arrow is visible at every scroll position except the very bottom, because the
     * checks run in order and the last match wins. The bottom is where scrollY equals the child's
     * height minus the viewport's: with a 2000 px child in an 800 px view, scrollY 1200 hides the
     * arrow, and any other value, 0 included, shows it.
     */
    private fun onScrollUpDown(v: NestedScrollView?, scrollY: Int, oldScrollY: Int) {
        if (scrollY > oldScrollY) {
            findViewById<ImageView>(R.id.btn_arrow_down).visibility = View.VISIBLE
        }
        if (scrollY < oldScrollY) {
            findViewById<ImageView>(R.id.btn_arrow_down).visibility = View.VISIBLE
        }
        if (scrollY == 0) {
            findViewById<ImageView>(R.id.btn_arrow_down).visibility = View.VISIBLE
        }
        if (scrollY == v!!.getChildAt(0).measuredHeight - v.measuredHeight) {
            findViewById<ImageView>(R.id.btn_arrow_down).visibility = View.GONE
        }
    }

    var checkLikeMessage = false
    var alertDesc = ""
    /**
     * Sends the unblock request for the two numeric ids; on success the activity closes with
     * RESULT_OK, and on failure or error nothing happens.
     */
    fun unBlockUser(userId: Int, unBlockUserId: Int) {
        callApi(RequestInterface.getRequestInterface().unBlockuser(userId, unBlockUserId), { response ->
            if (response.success) {
                setResult(RESULT_OK)
                finish()
            }
        }, {
        })

    }

    /**
     * Fetches the profile and photos of userId as seen by the logged-in user, fills the views,
     * picks which action buttons show and sets the block and LikeAndChat listeners; both ids must
     * be numeric. The spinner shows while the request runs.
     */
    @SuppressLint("SetTextI18n")
    private fun getProfileDetail(userId: String) {

        findViewById<SpinKitView>(R.id.spinKit).visibility = View.VISIBLE
        callApi(RequestInterface.getRequestInterface().getUserPhoto(Integer.parseInt(userId), Integer.parseInt(Singleton.loginUser!!.user.id)), { response ->
            if (response.success) {
                // Age and picture are stored as strings in User, which the match, block and chat
                // screens receive.
                user = User(userId, response.result.user_name.toString(), response.result.age.toString(), response.result.profile_picture.toString())
                findViewById<PhotoScroll>(R.id.photoSchroll).adapter = PhotoSchrollAdapter(this, response.result.photos)
                // For example, name A and age 25 show as "A, 25".
                findViewById<TextView>(R.id.txtName_in_matching_detail).text = response.result.user_name + ", " + response.result.age
                findViewById<TextView>(R.id.txtLocation_in_matching_detail).text = response.result.locationName
                findViewById<TextView>(R.id.tvAboutMeDetail).text = response.result.about_me
                // Not matched: from the like list all three actions show; from chat everything,
                // block and unblock included, is hidden; from anywhere else the three action
                // buttons are hidden.
                if (response.result.user_match != 1) {
                    if (intentName == "likelist") {
                        findViewById<ImageView>(R.id.btnLove).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.btnSorry).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.btnLikeAndChat).visibility = View.VISIBLE

                    } else {
                        if (intentName == "fromChat") {
                            findViewById<ImageView>(R.id.btnLove).visibility = View.GONE
                            findViewById<ImageView>(R.id.btnLikeAndChat).visibility = View.GONE
                            findViewById<ImageView>(R.id.btnSorry).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.btnUnblockUser).visibility = View.GONE
                            findViewById<RelativeLayout>(R.id.lytBlock).visibility = View.GONE
                        } else {
                            findViewById<ImageView>(R.id.btnLove).visibility = View.GONE
                            findViewById<ImageView>(R.id.btnSorry).visibility = View.GONE
                            findViewById<ImageView>(R.id.btnLikeAndChat).visibility = View.GONE
                        }

                    }
                } else {
                    // Matched: isMatch was just set, so the branches turn only on intentName. From
                    // the block list the actions are hidden. From chat they are hidden along with
                    // unblock, and block is also hidden when the profile is the user's own.
                    // Elsewhere only LikeAndChat shows.
                    isMatch = true
                    if (isMatch && intentName == "blockList") {
                        findViewById<ImageView>(R.id.btnLikeAndChat).visibility = View.GONE
                        findViewById<ImageView>(R.id.btnLove).visibility = View.GONE
                        findViewById<ImageView>(R.id.btnSorry).visibility = View.GONE

                    } else if (isMatch && intentName != "fromChat") {
                        findViewById<ImageView>(R.id.btnLikeAndChat).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.btnLove).visibility = View.GONE
                        findViewById<ImageView>(R.id.btnSorry).visibility = View.GONE
                    } else if (intentName == "fromChat") {

                        findViewById<ImageView>(R.id.btnLove).visibility = View.GONE
                        findViewById<ImageView>(R.id.btnLikeAndChat).visibility = View.GONE
                        findViewById<ImageView>(R.id.btnSorry).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.btnUnblockUser).visibility = View.GONE
                        if (userId == uid) {
                            findViewById<RelativeLayout>(R.id.lytBlock).visibility = View.GONE
                        }
                    }
                }
                // Applied after the branches above, so an unmatched profile with like_message 1
                // loses all three actions whatever intentName is.
                if (response.result.like_message == 1 && response.result.user_match == 0) {
                    findViewById<ImageView>(R.id.btnSorry).visibility = View.GONE
                    findViewById<ImageView>(R.id.btnLove).visibility = View.GONE
                    findViewById<ImageView>(R.id.btnLikeAndChat).visibility = View.GONE
                }

                // Opens the block or report screen with this user; the listener exists only after
                // a successful load.
                findViewById<RelativeLayout>(R.id.lytBlock).setOnClickListener {
                    val intent = Intent(this, BlockOrReport::class.java)
                    intent.putExtra("userData", user)
                    intent.putExtra("ok", "fromMatchingDetailAct")
                    startActivity(intent)
                }
                // Three cases: a match opens the existing chat; an unmatched profile with the
                // like-message flag set opens the like-message screen for request code 99;
                // otherwise the server's message from checkLikeMessage is shown in a dialog.
                findViewById<ImageView>(R.id.btnLikeAndChat).setOnClickListener {
                    if (isMatch) {
                        ChatUtil.getInstance()?.getChatIdFromFriendId(user.userId, object : OnCompleteListener<Pair<String, ValueEventListener>> {
                            override fun onSuccess(result: Pair<String, ValueEventListener>) {
                                // "friend" or "null" (no chat yet) opens nothing; any other value is
                                // used as the chat key.
                                if (result.first != "friend" && result.first != "null") {
                                    val chatId = result.first
                                    var intent = Intent(applicationContext, ChatActivity::class.java)
                                    intent.putExtra("key", chatId)
                                    intent.putExtra("name", user.userName)
                                    intent.putExtra("id", user.userId)
                                    intent.putExtra("likeId", user.userId)
                                    intent.putExtra("photo", user.userPhoto)
                                    startActivity(intent)
                                    finish()
                                }
                            }

                            override fun onError() {

                            }
                        })
                    } else if (Singleton.checkLikeMessage == true) {
                        val intent = Intent(this, MatchingLikeMessageChatActivity::class.java)
                        intent.putExtra("likeId", user.userId)
                        intent.putExtra("name", user.userName)
                        intent.putExtra("profile", user.userPhoto)
                        intent.putExtra("age", user.userAge)
                        startActivityForResult(intent, 99)
                    } else {
                        // The dialog is inflated and built with SetImage.context, so that context
                        // must be set; alertDesc stays empty if checkLikeMessage never failed.
                        val dialogView = LayoutInflater.from(SetImage.context).inflate(R.layout.ok_dialog, null)
                        val builder = AlertDialog.Builder(SetImage.context!!).setView(dialogView)
                        val mAlertDialogOk = builder.show()
                        mAlertDialogOk.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        mAlertDialogOk.findViewById<TextView>(R.id.tv_msg_desc)!!.text = alertDesc
                        mAlertDialogOk.findViewById<TextView>(R.id.btnTextView)!!.setOnClickListener {
                            mAlertDialogOk.dismiss()
                        }
                    }
                }
                // Names are joined with commas, so Music and Sport become "Music,Sport"; a null
                // hobby list gives null, which leaves the view empty.
                val hobbie = response.result.has_hobbies?.joinToString(separator = ",") {
                    it.name.toString()
                }
                findViewById<TextView>(R.id.tvHobbieDetail).text = hobbie
                // A weight of 60 shows as "60Kg" and a height of 170 as "170Cm".
                findViewById<TextView>(R.id.tvWeightDetail).text = response.result.weight.toString() + "Kg"
                findViewById<TextView>(R.id.tvHeightDetail).text = response.result.height.toString() + "Cm"
                findViewById<TextView>(R.id.tvJobDetail).text = response.result.work?.job_title

                // Each category adds a title view and a content view to lytStatus, in response
                // order. Titles are 19sp black with a 35 px top margin, and content is 14sp gray.
                for (category in response.result.category) {
                    val titleTxt = TextView(this)
                    val contentTxt = TextView(this)
                    titleTxt.textSize = 19f
                    titleTxt.setTextColor(Color.parseColor("#000000"))
                    contentTxt.textSize = 14f
                    contentTxt.setTextColor(resources.getColor(R.color.gray60))
                    // Any value other than "km" picks name, including the "null" that readLanguage
                    // can store.
                    if (language == "km") {
                        titleTxt.text = category.kh_name
                    } else {
                        titleTxt.text = category.name

                    }
                    val txtParam = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    txtParam.setMargins(0, 35, 0, 0)
                    val contentParam = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    for (childCategory in category.childs) {
                        contentTxt.text = childCategory.name
                    }
                    contentTxt.layoutParams = contentParam
                    titleTxt.layoutParams = txtParam
                    findViewById<LinearLayout>(R.id.lytStatus).addView(titleTxt)
                    findViewById<LinearLayout>(R.id.lytStatus).addView(contentTxt)
                }

            }
            // Hidden after any answer, an empty category list too. A failed request shows the
            // no-connection panel instead.
            findViewById<SpinKitView>(R.id.spinKit).visibility = View.GONE
        }, {
            // Request failure shows the no-connection panel with the reload icon rather than the
            // progress bar, so the user can retry through tvReloading.
            findViewById<RelativeLayout>(R.id.lytNoConn).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.lytDetail).visibility = View.GONE
            imvReloading.visibility = View.GONE
            imvReload.visibility = View.VISIBLE
        })
    }

    /**
     * If SetImage.context is null the string "null" is stored, and with no saved value it is
     * empty; either way the category titles fall back to name.
     */
    private fun readLanguage() {
        val sp = SetImage.context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        language = sp?.getString("My_Lang", "").toString()
    }

    /**
     * userId is the logged-in user, userLike the profile shown, and type is 1 for like or 2 for
     * sorry, all sent as strings. On success the reply code chooses among three results: the first
     * removes the chat friend and closes, the second hides LikeAndChat, and the third hides like
     * and chat and opens the match screen before closing. Any other code changes nothing here.
     */
    private fun likeAndSorry(userId: Int, userLike: Int, type: Int) {
        val api = RequestInterface.getRequestInterface()
        callApi(api.userLikeorSorry(userId.toString(), userLike.toString(), type.toString()), { response ->
            if (response.success) {
                if (response.code.toString() == "85524") {
                    ChatUtil.getInstance()?.unfriend(userLike.toString())
                    finish()
                } else if (response.code.toString() == "85525") {
                    findViewById<ImageView>(R.id.btnLikeAndChat).visibility = View.GONE
                } else if (response.code.toString() == "85526") {
                    findViewById<ImageView>(R.id.btnLove).visibility = View.GONE
                    findViewById<ImageView>(R.id.btnLikeAndChat).visibility = View.GONE
                    startActivity(Intent(applicationContext, MatchedActivity::class.java).putExtra("userData", user))
                    finish()
                }
                // Runs after the code check even when that check closed the activity, so every
                // successful like adds the friend in ChatUtil; the result callbacks are empty.
                if (type == 1) {
                    ChatUtil.getInstance()?.addFriend(userLike.toString(), object : OnCompleteListener<String> {
                        override fun onSuccess(result: String) {
                        }

                        override fun onError() {
                        }
                    })
                }
            }
        }, {
        })
    }

}
