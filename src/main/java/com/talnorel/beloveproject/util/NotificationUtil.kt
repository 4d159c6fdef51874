/*
 * Marks the chat with a given friend as seen: clearAllNotification asks ChatUtil for the chat id,
 * and on success calls seenLike with the friend id and seen with the chat id.
 */
package com.talnorel.beloveproject.util

import android.util.Log
import com.google.firebase.database.ValueEventListener
import com.talnorel.beloveproject.BaseActivity
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.chatutil.OnCompleteListener

class NotificationUtil: BaseActivity() {
    companion object{
        //===========================================CLEAR ALL NOTI=== <chat id>
        fun clearAllNotification(friendId: String){
            var chatId = ""
            ChatUtil.getInstance()?.getChatIdFromFriendId(friendId,  object : OnCompleteListener<Pair<String, ValueEventListener>> {
                override fun onSuccess(result: Pair<String, ValueEventListener>) {
                    // A first value of "friend" stands for no chat id, so nothing is marked seen.
                    if(result.first != "friend"){
                        chatId = result.first
                        //=================SEEN LIKE===============
                        ChatUtil.getInstance()?.seenLike(friendId)
                        ChatUtil.getInstance()?.seen(chatId)

                    }

                }
                override fun onError() {
                }
            })
            // This runs right after the lookup is started, so chatId is filled here only if
            // onSuccess has already been called.
            Log.d("ooooooooooooooooo3", chatId)

        }
        //===========================================CLEAR ALL NOTI===
    }

}
