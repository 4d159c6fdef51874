/*
 * Shows a user who has just been matched, taken from the "userData" parcelable extra, with a
 * circular photo and a name-and-age label. Its start-chat button asks ChatUtil for the chat id
 * tied to that user. It then opens ChatActivity with the chat key and the user's id, name and
 * photo. When the network check fails, the no-connection layout is shown.
 */
package com.talnorel.beloveproject.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.google.firebase.database.ValueEventListener
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.chatutil.OnCompleteListener
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.util.SetImage

import kotlinx.android.synthetic.main.activity_matched.*

class MatchedActivity : BaseActivity() {

    lateinit var view: View
    lateinit var user: User

    lateinit var tvReloading: TextView
    lateinit var imvReload: ImageView
    lateinit var imvReloading: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matched)


        imv_back.setOnClickListener { finish() }
        // The extra must be present, because user is lateinit and is read both below and by
        // startChat.
        user = intent.getParcelableExtra("userData")
        SetImage.setImageCircleWithContext(this, user.userPhoto, R.mipmap.ic_user, imvProfileMatched)
        // Joined with a comma and no space, so age 25 gives "name,25".
        tvName.text = user.userName + "," + user.userAge

        btnStartChat.setOnClickListener {
            startChat(user)
        }
        lytNoConn.visibility = View.GONE
        view = checkInternet(this, lytNoConn)
        tvReloading = view.findViewById(R.id.txtReloadMatching)
        imvReload = view.findViewById(R.id.ic_reloadMatching)
        imvReloading = view.findViewById(R.id.reloadProgressMatching)

        if (!verifyAvailableNetwork(this)) {
            lytNoConn.visibility = View.VISIBLE
        }
    }

    private fun startChat(user: User) {

        // The chat id arrives in result.first; the values "friend" and "null" leave the screen
        // unchanged, so only a real chat id opens the chat. The listener in result.second is not
        // used here.
        ChatUtil.getInstance()?.getChatIdFromFriendId(user.userId, object : OnCompleteListener<Pair<String, ValueEventListener>> {
            override fun onSuccess(result: Pair<String, ValueEventListener>) {
                if (result.first != "friend" && result.first != "null") {
                    val chatId = result.first
                    var intent = Intent(applicationContext, ChatActivity::class.java)
                    intent.putExtra("key", chatId)
                    intent.putExtra("name", user.userName)
                    intent.putExtra("id", user.userId)
                    intent.putExtra("likeId", user.userId)
                    intent.putExtra("photo", user.userPhoto)
                    startActivity(intent)
                    // Closing this screen after starting the chat means back navigation returns
                    // past the match screen.
                    finish()
                }
            }

            override fun onError() {

            }
        })

    }

}
