/*
 * Shows one user's profile, loaded by the id passed in the intent, and lets the signed-in user
 * like them, open a chat, block or report them, or unblock them. onCreate wires the views and
 * starts two separate requests: checkLikeMessage fills checkLikeMessage and alertDesc, and
 * getProfileDetail fills user and the screen. The block and like-and-chat listeners are attached
 * only after the profile loads. Button visibility is set in layers: the "intentFrom" extra, then
 * the response's hasLike, like_message and user_match, then the "gender" extra. Likes go through
 * likeAndSorry, and broadcastLikeSorry tells other screens that the like list changed.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.database.ValueEventListener
import com.talnorel.beloveproject.BaseActivity
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.adapter.PhotoSchrollAdapter
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.chatutil.OnCompleteListener
import com.talnorel.beloveproject.model.BaseModel
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.model.UserMatching
import com.talnorel.beloveproject.util.SetImage

import kotlinx.android.synthetic.main.activity_matching_detail.*
import kotlinx.android.synthetic.main.ok_dialog.*
import kotlinx.android.synthetic.main.yes_no_dialog_no_title.view.*

class RecommendUserDetailActivity : BaseActivity() {




    // Starts from the "hasLike" extra, defaulting to 0, but the loaded profile's hasLike
    // overwrites it; a value of 1 hides btnLove.
    var hasLike = 0
    // Set only from the "gender" extra after a successful profile load, then compared with sex.
    var gender: String? = null
    // Stays false until the checkLikeMessage request succeeds, so a tap on like-and-chat that
    // finds no chat before that reply is handled as false.
    var checkLikeMessage:Boolean = false
    // Read once when the activity is constructed, with !!, so a signed-in Singleton.loginUser must
    // exist before this screen is created.
    var uid = Singleton.loginUser!!.user.id
    var sex = Singleton.loginUser!!.user.gender
    // Assigned only in getProfileDetail's success branch; the unblock handler checks
    // isInitialized, and the listeners that read it are attached after it is set.
    private lateinit var user: User
    var title = ArrayList<String>()
    // Holds the "My_Lang" preference; "km" selects kh_name for category titles.
    var language = ""
    // Holds the message from an unsuccessful checkLikeMessage response, shown in the ok dialog
    // when chatting is refused.
    var alertDesc : String = ""


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matching_detail)
        nestedScroll.fullScroll(View.FOCUS_UP)
        // Runs synchronously before the profile request, so language is already set when category
        // labels are built.
        readLanguage()
        checkLikeMessage()

        // userId is later converted with toInt(), so a missing or non-numeric extra throws in
        // getProfileDetail.
        val userId = intent.getStringExtra("userId")
        hasLike = intent.getIntExtra("hasLike",0)
        // Any non-null "intentFrom" value puts the screen in unblock mode: the block, love and
        // like-and-chat buttons are hidden and the unblock button is shown.
        if(intent.getStringExtra("intentFrom") != null){
            lytBlock.visibility = View.GONE
            btnLove.visibility = View.GONE
            btnLikeAndChat.visibility = View.GONE
            btnUnblockUser.visibility = View.VISIBLE
        }

        getProfileDetail(userId)
        // Jumps to the bottom and hides the arrow; onScrollUpDown shows it again on the next
        // scroll away from the bottom.
        btn_arrow_down.setOnClickListener {
            nestedScroll.fullScroll(View.FOCUS_DOWN)
            btn_arrow_down.visibility = View.GONE
        }

        btnUnblockUser.setOnClickListener {
            if (!::user.isInitialized) return@setOnClickListener
            val view = LayoutInflater.from(SetImage.context).inflate(R.layout.yes_no_dialog_no_title,null)
            val builder = AlertDialog.Builder(this)
                .setView(view)
            val mAlertDialog = builder.show()
            mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val alertMessage = mAlertDialog.tv_msg_desc
            // user is only assigned once the profile request succeeds, so until then the tap above
            // does nothing.
            alertMessage.text = getString(R.string.do_you_want_to_unblock)+" "+user.userName+"?"
            // Unblocks on the server with the signed-in id and this profile's id, and also in
            // ChatUtil. A successful server reply finishes the screen with RESULT_OK.
            view.tv_yes.setOnClickListener {
                val uid = Singleton.loginUser!!.user.id
                val id:Int = uid.toInt()
                unBlockUser(id,userId.toInt())
                ChatUtil.instance?.unblockUser(userId)
                mAlertDialog.dismiss()
            }
            view.tv_no.setOnClickListener {
                mAlertDialog.dismiss()
            }
        }


        // Each scroll change is passed to onScrollUpDown, which updates the down arrow.
        nestedScroll.setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            onScrollUpDown(v, scrollY, oldScrollY)
        }

        // Touches on the top area are forwarded to the photo pager
        topSpace.setOnTouchListener(View.OnTouchListener { _, event ->
            photoSchroll.dispatchTouchEvent(event)
            // On ACTION_DOWN the scroll view is asked not to intercept, so the pager keeps the
            // horizontal swipe; every event is consumed by returning true.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    nestedScroll.requestDisallowInterceptTouchEvent(true)
                    return@OnTouchListener true
                }
            }
            true
        })
        // Touching the info area enables the scroll view again and consumes the touch.
        infoSpace.setOnTouchListener { _, _ ->
            nestedScroll.isEnabled = true
            true
        }
        btn_close_in_matching_detail.setOnClickListener { onBackPressed() }
        // Sends a like (type 1) and broadcasts right away, without waiting for the server reply.
        btnLove.setOnClickListener {
            Singleton.actionClick = true
            likeAndSorry(this.uid.toInt(), userId.toInt(), 1)
            broadcastLikeSorry()
        }
    }

    private fun readLanguage(){
        val preferences = SetImage.context?.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // If SetImage.context is null, the safe call yields null and toString() gives "null", so
        // category titles fall back to name.
        this.language = preferences?.getString("My_Lang", "").toString()
    }


    private fun broadcastLikeSorry(){
        val intent = Intent()
        intent.action = "com.talnorel.beloves.action_new_like_list"
        SetImage.context?.sendBroadcast(intent)
    }

    // The arrow is shown on any upward or downward move and at the top, and hidden only at the
    // exact bottom, because the last check wins. For example, with a 2000 px child in an 800 px
    // view, it hides at scrollY 1200.
    private fun onScrollUpDown(v: NestedScrollView?, scrollY: Int, oldScrollY: Int) {
        if (scrollY > oldScrollY) {
            btn_arrow_down.visibility = View.VISIBLE
        }
        if (scrollY < oldScrollY) {
            btn_arrow_down.visibility = View.VISIBLE
        }
        if (scrollY == 0) {
            btn_arrow_down.visibility = View.VISIBLE
        }
        // v is dereferenced with !!, so the listener relies on the scroll view always being passed
        // in.
        if (scrollY == v!!.getChildAt(0).measuredHeight - v.measuredHeight) {
            btn_arrow_down.visibility = View.GONE
        }
    }

    fun unBlockUser(userId: Int, unBlockUserId: Int){
        // An unsuccessful response or a network error leaves the screen open with no message.
        callApi(RequestInterface.requestInterface.unBlockuser(userId,unBlockUserId), { response: BaseModel<Any> ->
            if(response.success){
                setResult(RESULT_OK)
                finish()
            }
        }, { error -> })
    }

    @SuppressLint("SetTextI18n")
    private fun getProfileDetail(userId: String){
        // The spinner stays visible until either callback hides it.
        spinKit.visibility = View.VISIBLE
        callApi(RequestInterface.requestInterface.getUserPhoto(
            userId.toInt(),uid.toInt()
        ), { response: BaseModel<UserMatching> ->
            if (response.success) {
                // Fields are turned into strings with toString(), so a null name, age or picture
                // becomes the text "null".
                user = User(userId,response.result.user_name.toString(),response.result.age.toString(),response.result.profile_picture.toString())
                photoSchroll.setAdapter(PhotoSchrollAdapter(this,response.result.photos))
                txtName_in_matching_detail.text = response.result.user_name + ", " + response.result.age
                txtLocation_in_matching_detail.text = response.result.locationName
                tvAboutMeDetail.text = response.result.about_me

                hasLike = response.result.hasLike
                // A previous like hides btnLove but keeps like-and-chat visible; otherwise both
                // are shown.
                if ( hasLike == 1){
                    btnLove.visibility = View.GONE
                    btnLikeAndChat.visibility = View.VISIBLE
                }else {
                    btnLove.visibility = View.VISIBLE
                    btnLikeAndChat.visibility = View.VISIBLE
                }

                // Passes the loaded user to the block or report screen.
                lytBlock.setOnClickListener {
                    val intent = Intent(this,
                        BlockOrReport::class.java)
                    intent.putExtra("userData",user)
                    startActivity(intent)
                }

                // like_message 1 with user_match 0 hides sorry, love and like-and-chat, overriding
                // the hasLike choice above.
                if((response.result.like_message == 1) && (response.result.user_match == 0)) {
                    btnSorry.visibility = View.GONE
                    btnLove.visibility = View.GONE
                    btnLikeAndChat.visibility = View.GONE
                }
                btnLikeAndChat.setOnClickListener {
                    // Routes on result.first. "friend" opens the like-message screen for result
                    // 99. Any other value except "null" is used as a chat key to open
                    // ChatActivity, and this screen then closes. For "null", checkLikeMessage
                    // decides between the like-message screen and the alertDesc dialog. Errors are
                    // ignored.
                    ChatUtil.instance?.getChatIdFromFriendId(user.userId,object: OnCompleteListener<Pair<String, ValueEventListener>>{
                        override fun onSuccess(result: Pair<String, ValueEventListener>) {
                            if(result.first == "friend"){
                                val intent = Intent(applicationContext, MatchingLikeMessageChatActivity::class.java)
                                intent.putExtra("likeId",user.userId)
                                intent.putExtra("name",user.userName)
                                intent.putExtra("profile",user.userPhoto)
                                intent.putExtra("age", user.userAge)
                                startActivityForResult(intent,99)
                            }else {
                                if(result.first != "null"){
                                    val intent = Intent(applicationContext, ChatActivity::class.java)
                                    intent.putExtra("key",result.first)
                                    intent.putExtra("name",user.userName)
                                    intent.putExtra("id",user.userId)
                                    intent.putExtra("likeId",user.userId)
                                    intent.putExtra("photo",user.userPhoto)
                                    startActivity(intent)
                                    finish()
                                }else {
                                    if(checkLikeMessage){
                                        val intent = Intent(applicationContext, MatchingLikeMessageChatActivity::class.java)
                                        intent.putExtra("likeId",user.userId)
                                        intent.putExtra("name",user.userName)
                                        intent.putExtra("profile",user.userPhoto)
                                        intent.putExtra("age", user.userAge)
                                        startActivityForResult(intent,99)
                                    }else {
                                        val msg = LayoutInflater.from(this@RecommendUserDetailActivity).inflate(R.layout.ok_dialog,null,false)
                                        val build = AlertDialog.Builder(this@RecommendUserDetailActivity).setView(msg)
                                        val showTheDialog = build.show()
                                        showTheDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                        showTheDialog.tv_msg_desc.text = alertDesc
                                        showTheDialog.btnTextView.setOnClickListener {
                                            showTheDialog.dismiss()
                                        }
                                    }

                                }
                            }
                        }

                        override fun onError() {
                        }

                    })
                }

                // A null has_hobbies list makes hobbiesText null and leaves the TextView empty.
                val hobbiesText = response.result.has_hobbies?.joinToString(separator = ",") {
                    it.name.toString()
                }
                tvHobbieDetail.text = hobbiesText
                tvWeightDetail.text = response.result.weight.toString()+"Kg"
                tvHeightDetail.text = response.result.height.toString()+"cm"
                tvJobDetail.text = response.result.work?.job_title

                // Each category adds two views to lytStatus: a 19sp black title with a 35 px top
                // margin, then a 14sp value.
                for (i in response.result.category.indices) {
                    val tv = TextView(this)
                    val tv2 = TextView(this)
                    tv.textSize = 19.toFloat()
                    tv.setTextColor(Color.parseColor("#000000"))
                    tv2.textSize = 14.toFloat()

                    if(language == "km"){
                        tv.text = response.result.category[i].kh_name
                    }else {
                        tv.text = response.result.category[i].name
                    }
                    val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                    lp.setMargins(0, 35, 0, 0)
                    val lp2 = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)


                    // Each pass overwrites tv2's text, so it ends with the last child's name; with
                    // no children it stays empty.
                    for (j in response.result.category[i].childs.indices) {
                        tv2.text = response.result.category[i].childs[j].name
                    }
                    tv2.layoutParams = lp2
                    tv.layoutParams = lp

                    lytStatus.addView(tv)
                    lytStatus.addView(tv2)
                }

                // When the "gender" extra equals the signed-in gender, all four action buttons are
                // hidden.
                if(intent.getStringExtra("gender") != null){
                    gender = intent.getStringExtra("gender")
                    if(gender == sex){
                        lytBlock.visibility = View.GONE
                        btnLove.visibility = View.GONE
                        btnLikeAndChat.visibility = View.GONE
                        btnUnblockUser.visibility = View.GONE
                    }
                }

            }
            // Hidden after any answer, an empty category list too.
            spinKit.visibility = View.GONE
        }, { error ->
            println("debug: error ${error.message}")
            // On failure only the spinner and the toast change, and user stays uninitialized.
            spinKit.visibility = View.GONE
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
        })
    }

    // Arguments are sent as strings; the callers shown pass only type 1.
    private fun likeAndSorry(userId: Int , userLike: Int , type: Int){

        callApi(RequestInterface.requestInterface.userLikeorSorry(
            userId.toString(), userLike.toString(), type.toString()), { response: BaseModel<String> ->
            if(response.success){
                // Branches on the response code: "85524" closes the screen, "85525" hides love,
                // and "85526" hides both buttons and opens MatchedActivity with the loaded user.
                if(response.code.toString() == "85524"){
                    finish()
                }else if(response.code.toString() == "85525"){
                    btnLove.visibility = View.GONE
                }else if(response.code.toString() == "85526"){

                    btnLove.visibility = View.GONE
                    btnLikeAndChat.visibility = View.GONE
                    val intent = Intent(applicationContext, MatchedActivity::class.java)
//                    calling the user data from user model
                    intent.putExtra("userData", user)
                    startActivity(intent)

                }

                // For a like, the user is added as a friend in ChatUtil whatever the code was; the
                // outcome is ignored.
                if(type == 1){
                    ChatUtil.instance?.addFriend(userLike.toString(),object : OnCompleteListener<String>{
                        override fun onSuccess(result: String) {
                        }

                        override fun onError() {
                        }
                    })

                }
            }
        }, { error -> })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from the like-message screen, request 99, triggers the
        // broadcast.
        if(resultCode == Activity.RESULT_OK && requestCode == 99){
            broadcastLikeSorry()
        }
    }

    // Asynchronous: both fields are set only when the reply arrives, and errors leave them
    // unchanged.
    private fun checkLikeMessage(){
        val uId = Singleton.loginUser!!.user.id
        callApi(RequestInterface.requestInterface.checkLikeMessage(uId), { response: BaseModel<Any> ->
            if(response.success){
                checkLikeMessage = true
            }

            if(!response.success){
                checkLikeMessage = false
                alertDesc = response.message
            }
        }, { error -> })
        // Logs Singleton.checkLikeMessage, not this activity's field, and runs before the reply
        // arrives.
        Log.d("lllll",Singleton.checkLikeMessage.toString())
    }

}
