/*
 * Shows one incoming like, using the name, photo and last message carried in the launching intent,
 * and clears that sender's notifications. Reply and skip both go through likeOrSorry, which posts
 * the logged-in user's id, the liker's id and a type to the API. On success, a reply adds the
 * liker as a chat friend and then opens ChatActivity. Some response codes instead unfriend and
 * finish with RESULT_OK, or open the chat directly. A no-connection layout replaces the detail
 * layout whenever the network check fails.
 */
package com.talnorel.beloveproject.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.chatutil.OnCompleteListener
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.util.NotificationUtil
import com.talnorel.beloveproject.util.PhotoUrlConvert
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_love_message.*

class LoveMessageActivity : BaseActivity() {
    lateinit var view: View

    // Read when the activity is constructed, through a non-null assertion on Singleton.loginUser,
    // so a login user must already be set or construction throws.
    val uid: String = Singleton.loginUser!!.user.id
    var id: String = ""
    lateinit var user: User

    lateinit var tvReloading: TextView
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_love_message)
        val likeName = intent.getStringExtra("name")


        // The liker's id, used as the notification key, as an API parameter and as the chat
        // extras; both buttons call toInt on it, so it must be numeric.
        id = intent.getStringExtra("likeId")

        seenLike(id)

        txtMessage_love_message.text = intent.getStringExtra("last_message")
        txtName_love_message.text = likeName

        imv_back.setOnClickListener {
            finish()
        }


        Picasso.with(this).load(PhotoUrlConvert.convertUrl(intent.getStringExtra("photo")))
            .into(img_profile_love_message)


        btnReply_love_message.setOnClickListener {
            // Type 1 is the only type that adds a friend and opens the chat from the type branch
            // in likeOrSorry.
            likeOrSorry(uid.toInt(), id.toInt(), 1)

        }

        btnSkip_love_message.setOnClickListener {
            likeOrSorry(uid.toInt(), id.toInt(), 2)
        }

        lytNoConn.visibility = GONE
        // checkInternet returns a view whose reload text, icon and progress bar are looked up by
        // id below.
        view = checkInternet(this, lytNoConn)
        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)

        if (!verifyAvailableNetwork(this)) {
            lytNoConn.visibility = VISIBLE
            lytDetail.visibility = GONE
        }
        // A tap swaps the reload icon for the progress bar, and the detail layout comes back only
        // if the network check now passes.
        tvReloading.setOnClickListener(View.OnClickListener {
            imvReloading.visibility = VISIBLE
            imvReload.visibility = GONE
            if (verifyAvailableNetwork(this)) {
                lytNoConn.visibility = GONE
                lytDetail.visibility = VISIBLE
            }
        })

    }

    private fun seenLike(friendID: String) {
        NotificationUtil.clearAllNotification(friendID)
    }

    // Shows the progress bar, calls the API, and reacts only to successful responses; the empty
    // failure lambda means errors change nothing on screen.
    private fun likeOrSorry(userId: Int, userLike: Int, type: Int) {
        reloadProgressMatching.visibility = VISIBLE
        callApi(RequestInterface.getRequestInterface().userLikeorSorry(userId.toString(), userLike.toString(), type.toString()), { response ->
            run {
                if (response.success) {
                    if (type == 1) {
                        var intent = Intent(this, ChatActivity::class.java)

                        ChatUtil.getInstance()?.addFriend(userLike.toString(), object : OnCompleteListener<String> {
                            override fun onSuccess(result: String) {
                                // getIntent() is called explicitly here because the local intent
                                // shadows the activity's own; the key, name and photo are
                                // forwarded unchanged from the extras this screen was opened with.
                                intent.putExtra("key", getIntent().getStringExtra("key"))
                                intent.putExtra("name", getIntent().getStringExtra("name"))
                                intent.putExtra("id", id)
                                intent.putExtra("likeId", id)
                                intent.putExtra("photo", getIntent().getStringExtra("photo"))
                                startActivity(intent)
                                finish()
                            }

                            override fun onError() {

                            }

                        })
                    }
                    // These code checks run for both types, after and independently of the type 1
                    // branch, and compare the code as a string.
                    if (response.code.toString() == "85524") {
                        ChatUtil.getInstance()?.unfriend(id)
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else if (response.code.toString() == "85525") {
                        var intent = Intent(this, ChatActivity::class.java)

                        intent.putExtra("key", getIntent().getStringExtra("key"))
                        intent.putExtra("name", getIntent().getStringExtra("name"))
                        intent.putExtra("id", id)
                        intent.putExtra("likeId", id)
                        intent.putExtra("photo", getIntent().getStringExtra("photo"))
                        startActivity(intent)
                        finish()
                    }
                    // Reached only on the success path, so the progress bar is hidden only after a
                    // successful response.
                    reloadProgressMatching.visibility = GONE
                }
            }
        }, {})
    }

}
