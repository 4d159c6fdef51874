/*
 * Screen for sending a first message to a liked profile. It reads the profile from intent extras,
 * shows name, age and photo, and lights an online dot from a chat profile lookup. A send goes
 * through onSend, which posts the like message to the server and only then opens a chat request.
 * The send button and progress bar swap visibility so a send in progress can't be tapped again.
 * When there is no network, a no-connection layout replaces the details, and its reload text
 * checks the network again.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUser
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.chatutil.OnCompleteListener
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.util.PhotoUrlConvert
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_matching_like_message_chat.*

class MatchingLikeMessageChatActivity : BaseActivity() {
    // The no-connection layout returned by checkInternet; the three views below are looked up
    // inside it.
    lateinit var view: View
    lateinit var tvReloading: TextView
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar

    // Filled from intent extras in onCreate; likeId is later parsed with Integer.parseInt, so a
    // non-numeric value throws when sending.
    var likeId = ""
    var name = ""
    var url = ""
    var age = ""
    // Replaced with ChatUtil's current friend map just before each non-empty send.
    var friends = HashMap<String, ChatUser>()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_matching_like_message_chat)

        likeId = intent.getStringExtra("likeId")
        name = intent.getStringExtra("name")
        url = intent.getStringExtra("profile")
        age = intent.getStringExtra("age")
        // With name "Sam" and age "24" the header reads "Sam, 24".
        txtName_matching_like_chat_message.text = "$name, $age"
        Picasso.with(this).load(PhotoUrlConvert.convertUrl(url)).into(img_profile_matching_like_chat_message)

        btn_back_matching_like_chat_message.setOnClickListener {
            onBackPressed()
        }

        // The !! throws if no user is logged in; the id is parsed as an Int only when a message is
        // sent.
        val uId = Singleton.getLoginUser()!!.user.id

        btnSend_matching_like_chat_message_box.setOnClickListener {
            // The button is hidden before the empty check, so the else branch must restore both
            // views.
            btnSend_matching_like_chat_message_box.visibility = View.GONE
            progress_bar_send.visibility = View.VISIBLE
            // Empty text never reaches the server; the screen simply returns to its idle state.
            if (txtMessage_matching_like_chat_message.text.toString() != "") {
                friends = ChatUtil.getInstance()!!.getFriends()
                onSend(txtMessage_matching_like_chat_message.text.toString(), Integer.parseInt(uId), Integer.parseInt(likeId))
            } else {
                btnSend_matching_like_chat_message_box.visibility = View.VISIBLE
                progress_bar_send.visibility = View.GONE
            }
        }

        lytNoConn.visibility = View.GONE
        // lytNoConn is hidden first and shown below only if the network check fails.
        view = checkInternet(this, lytNoConn)
        tvReloading  = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)

        // Offline at start, the detail layout is swapped for the no-connection layout.
        if (!verifyAvailableNetwork(this)) {
            lytNoConn.visibility = View.VISIBLE
            lytDetail.visibility = View.GONE
        }
        // The details come back only once the network is available; otherwise the reload icon
        // returns so the user can try again.
        tvReloading.setOnClickListener {
            imvReloading.visibility = View.VISIBLE
            imvReload.visibility = View.GONE
            if (verifyAvailableNetwork(this)) {
                lytNoConn.visibility = View.GONE
                lytDetail.visibility = View.VISIBLE
            } else {
                imvReloading.visibility = View.GONE
                imvReload.visibility = View.VISIBLE
            }
        }

        // The online lookup runs whether or not the network check passed.
        getFirestoreUserProfile(likeId)


    }

    // The dot is shown only for an active profile; an error hides it, and a null ChatUtil instance
    // skips the call, leaving the layout's default.
    private fun getFirestoreUserProfile(friendID: String) {
            ChatUtil.getInstance()?.getUserProfile(friendID, object : OnCompleteListener<ChatUser> {
                override fun onSuccess(result: ChatUser) {
                    if (result.active) {
                        img_online.visibility = View.VISIBLE
                    } else {
                        img_online.visibility = View.GONE
                    }
                }

                override fun onError() {
                    img_online.visibility = View.GONE
                }
            })
    }

    private fun onSend(message: String, uId: Int, likeId: Int) {
        btnSend_matching_like_chat_message_box.visibility = View.GONE

        // Once the server has accepted the like message, the screen closes with RESULT_OK whether
        // the chat request fails or succeeds. A refusal or a transport failure keeps the screen
        // open with the send button back and a toast, so the message can be sent again.
        callApi(RequestInterface.getRequestInterface().sendLikeMessage(message, uId, likeId),
                { response ->
                    if(response.success) {
                        // Set only once the server has accepted the like message.
                        Singleton.actionClick = true
                        // The chat request uses the same liked user's id, as a string.
                        ChatUtil.getInstance()?.requestChat(message, likeId.toString(), object : OnCompleteListener<String>{
                            override fun onError() {
                                // A failed chat request still closes the screen, because the like
                                // message has already been accepted.
                                btnSend_matching_like_chat_message_box.visibility = View.GONE
                                progress_bar_send.visibility = View.GONE
                                setResult(Activity.RESULT_OK)
                                finish()
                            }

                            override fun onSuccess(result: String) {
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        })
                    } else {
                        btnSend_matching_like_chat_message_box.visibility = View.VISIBLE
                        progress_bar_send.visibility = View.GONE
                        Toast.makeText(applicationContext, response.message, Toast.LENGTH_SHORT).show()
                    }
                },
                {
                    // Transport failure: only a generic message is shown, since there is no server
                    // response to display.
                    btnSend_matching_like_chat_message_box.visibility = View.VISIBLE
                    progress_bar_send.visibility = View.GONE
                    Toast.makeText(applicationContext, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                })
    }
}
