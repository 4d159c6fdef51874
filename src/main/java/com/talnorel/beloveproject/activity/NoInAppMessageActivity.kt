/*
 * Lets the user switch one group of push notifications on or off, picked by the "value" extra that
 * NotificationSettingActivity sends. "Matching" binds a push switch and an email switch to the
 * shared ChatUtil user. "Get and Message" binds only the push switch and hides the email row.
 * Every toggle writes the flag to the user and saves it with updateUser. The email toggle also
 * sends the setting to the server. Any other value binds nothing.
 */
package com.talnorel.beloveproject.activity

import android.os.Bundle
import android.view.View

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.model.Singleton
import kotlinx.android.synthetic.main.activity_no_in_app_message.*

class NoInAppMessageActivity : BaseActivity() {
    val chatUtil = ChatUtil
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_in_app_message)
        val value = intent.getStringExtra("value")
        imv_back.setOnClickListener {
            finish()
        }
        if (value == "Matching") {
            toolbarTitle.text = getString(R.string.matching)
            // The switch is set before its listener is attached, so loading the stored value does
            // not call updateUser. The `!!` needs ChatUtil's instance, its user and this flag to
            // be non-null.
            switchMessage.isChecked = chatUtil.instance?.user?.enablePushMatch!!
            switchMessage.setOnCheckedChangeListener { _, isChecked ->
                chatUtil.instance?.user?.enablePushMatch = isChecked
                chatUtil.instance?.updateUser(chatUtil.instance?.user!!)
            }
            switchEmail.isChecked = chatUtil.instance?.user?.enablePushEmailMatching!!
            switchEmail.setOnCheckedChangeListener { _, isChecked ->
                chatUtil.instance?.user?.enablePushEmailMatching = isChecked
                chatUtil.instance?.updateUser(chatUtil.instance?.user!!)
                // Type 1 is the code this screen sends for matching email.
                updateNotificationSetting(isChecked, 1)
            }
        } else if (value == "Get and Message") {
            toolbarTitle.text = getString(R.string.get_likes_and_text_messages)
            // This group has no email setting, so the email row and its divider are hidden.
            lytEmailNotify.visibility = View.GONE
            viewEmail.visibility = View.GONE
            switchMessage.isChecked = chatUtil.instance?.user?.enablePushLikeMessage!!
            switchMessage.setOnCheckedChangeListener { _, isChecked ->
                chatUtil.instance?.user?.enablePushLikeMessage = isChecked
                chatUtil.instance?.updateUser(chatUtil.instance?.user!!)
            }
        }

    }

    fun updateNotificationSetting(isChecked: Boolean, type: Int) {
        // The API takes an integer flag, so a checked switch sends 1 and an unchecked one sends 0.
        val allow = if (isChecked) 1 else 0
        // Both callbacks are empty, so the local user flag set just before stays as it is whatever
        // the server answers.
        callApi(RequestInterface.requestInterface.updateMailNotification(Singleton.loginUser!!.user.id, type, allow), { respone ->
        }, { error ->

        })
    }
}
