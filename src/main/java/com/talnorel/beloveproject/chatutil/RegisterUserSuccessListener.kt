/*
 * After the user document is written, this stores the user as JSON in shared preferences under
 * "user" and keeps it as the current user. It then starts ChatService with the same JSON as an
 * extra.
 */
package com.talnorel.beloveproject.chatutil

import android.content.Intent

import com.google.android.gms.tasks.OnSuccessListener

internal class RegisterUserSuccessListener(val writer: RegisterUserWriteListener) : OnSuccessListener<Void> {

    override fun onSuccess(result: Void?) {
            val json = writer.chatUtil.gson?.toJson(writer.user)
            writer.chatUtil.sharePreference?.edit()?.putString("user", json)?.apply()
            writer.chatUtil.user = writer.user
            val intent = Intent(writer.chatUtil.context, ChatService::class.java)
            intent.putExtra("user", json)
            writer.chatUtil.context?.startService(intent)
        }
}
