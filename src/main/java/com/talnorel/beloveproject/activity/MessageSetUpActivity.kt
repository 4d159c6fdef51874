/*
 * Lets the user toggle three notification switches for either messages or likes, chosen by the
 * "value" extra of the launching intent. Each switch starts from a flag on the shared
 * ChatUtil.instance user. Each toggle writes the flag back to that same user object and passes it
 * to updateUser. The email switch also calls updateNotificationSetting with type 3 for messages or
 * 2 for likes. Any other extra value leaves the title and switches unset and without listeners.
 */
package com.talnorel.beloveproject.activity

import android.os.Bundle

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.api.RequestInterface
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.model.Singleton
import kotlinx.android.synthetic.main.activity_message_set_up.*

class MessageSetUpActivity : BaseActivity() {
    val chatUtil = ChatUtil
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_set_up)
        imv_back.setOnClickListener {
            finish()
        }
        val value = intent.getStringExtra("value")

        // The !! reads below throw if ChatUtil has no instance, no user, or the flag is null.
        if(value == "Message"){
            toolbarTitle.text = getString(R.string.messages)
            //Update UI
            switchMessage.isChecked = chatUtil.instance?.user?.enablePushChat!!
            switchInApp.isChecked = chatUtil.instance?.user?.enablePushInAppMessage!!
            switchEmail.isChecked = chatUtil.instance?.user?.enablePushEmailMessage!!

            // Listeners are attached only after isChecked is set, so loading the saved state does
            // not fire them or send an update.
            switchMessage.setOnCheckedChangeListener { _, b ->
                chatUtil.instance?.user?.enablePushChat = b
                chatUtil.instance?.updateUser(chatUtil.instance?.user!!)
            }
            switchInApp.setOnCheckedChangeListener { _, b ->
                chatUtil.instance?.user?.enablePushInAppMessage = b
                chatUtil.instance?.updateUser(chatUtil.instance?.user!!)

            }
            switchEmail.setOnCheckedChangeListener {  _, b ->
                chatUtil.instance?.user?.enablePushEmailMessage = b
                chatUtil.instance?.updateUser(chatUtil.instance?.user!!)
                updateNotificationSetting(b, 3)

            }

        }
        else if(value == "Get Like"){
            toolbarTitle.text = getString(R.string.get_likes)
            switchMessage.isChecked = chatUtil.instance?.user?.enablePushLike!!
            switchInApp.isChecked = chatUtil.instance?.user?.enablePushInAppLike!!
            switchEmail.isChecked = chatUtil.instance?.user?.enablePushEmailLike!!
            //action
            switchMessage.setOnCheckedChangeListener { _, b ->
                chatUtil.instance?.user?.enablePushLike = b
                chatUtil.instance?.updateUser(chatUtil.instance?.user!!)
            }
            switchInApp.setOnCheckedChangeListener { _, b ->
                chatUtil.instance?.user?.enablePushInAppLike = b
                chatUtil.instance?.updateUser(chatUtil.instance?.user!!)

            }
            switchEmail.setOnCheckedChangeListener {  _, b ->
                chatUtil.instance?.user?.enablePushEmailLike = b
                chatUtil.instance?.updateUser(chatUtil.instance?.user!!)
                updateNotificationSetting(b, 2)

            }
        }
    }
    // Maps the switch state to allow 1 or 0. For example, turning email on in the "Get Like"
    // screen calls updateMailNotification with the login user's id, 2 and 1. It throws if
    // Singleton.loginUser is null.
    fun updateNotificationSetting(isChecked: Boolean, type: Int) {
        var allow = 0
        if (isChecked)
            allow = 1

        callApi(RequestInterface.requestInterface.updateMailNotification(Singleton.loginUser!!.user.id, type, allow), { respone ->
        }, {})
    }
}
