/*
 * Stores small user values in private SharedPreferences files, each value under a key equal to its
 * file name. Two boolean flags, the user tip status and the in-review status, default to false
 * when absent. A TokenUser is saved as Gson JSON and also placed in Singleton.loginUser, so the
 * in-memory and stored copies match after a save. Writes use apply, so they are committed in the
 * background instead of blocking the caller.
 */
package com.talnorel.beloveproject.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.TokenUser

object SharePreference{

    /*======================================STATUS USER=====================================*/
    fun setStatusUserTip(status : Boolean, context: Context){
        val sharedPreferences = context.getSharedPreferences("STATUS_USER", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("STATUS_USER", status)
        editor.apply()
    }

    //==========================GET STATUS USER===
    fun getStatusUserTip(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences(
            "STATUS_USER",
            Context.MODE_PRIVATE
        )
        // Returns false if the flag was never set or has been cleared.
        return sharedPreferences.getBoolean("STATUS_USER", false)
    }

    //==========================CLEAR STATUS USER===
    fun clearStatusUserTip(context: Context) {
        val sharedPreferences = context.getSharedPreferences(
            "STATUS_USER",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        // Once the key is removed, getStatusUserTip falls back to false.
        editor.remove("STATUS_USER")
        editor.apply()
    }
    /*====================================================================================*/

    /*======================================STATUS USER IN REVIEW==============================*/
    fun saveInReviewUser(status: Boolean, context: Context) {
        val sharedPreferences = context.getSharedPreferences(
            "STATUS_REVIEW",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.putBoolean("STATUS_REVIEW", status)
        editor.apply()
    }

    //==========================GET STATUS USER IN REVIEW===
    fun getInReviewUser(context: Context): Boolean {
        val sharedPreferences = context.getSharedPreferences(
            "STATUS_REVIEW",
            Context.MODE_PRIVATE
        )
        // Defaults to false when saveInReviewUser was never called.
        return sharedPreferences.getBoolean("STATUS_REVIEW", false)
    }

    /**
     * The third argument names both the file and the key, so reading the value back needs the same
     * string for both.
     */
    fun saveToSharePreferences(loginUser: TokenUser, context: Context, SHARED_PREFERENCES_FILE_USER_INFO_LIST: String) {
        val gson = Gson()
        val json = gson.toJson(loginUser)

        val sharedPreferences = context.getSharedPreferences(
            SHARED_PREFERENCES_FILE_USER_INFO_LIST,
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.putString(SHARED_PREFERENCES_FILE_USER_INFO_LIST, json)
        editor.apply()

        Singleton.loginUser = loginUser
    }

    fun saveTokenUser(context: Context, loginUser: TokenUser) {
        val gson = Gson()
        val json = gson.toJson(loginUser)

        val sharedPreferences = context.getSharedPreferences(
            "token_user",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.putString("token_user", json)
        editor.apply()

        Singleton.loginUser = loginUser
    }

    /**
     * Returns a TokenUser when JSON is stored and otherwise the string "empty", so callers must
     * check the type before use.
     */
    fun getTokenUser(context: Context): Any {
        val gson = Gson()

        val sharedPreferences = context.getSharedPreferences(
            "token_user",
            Context.MODE_PRIVATE
        )

        // A missing key returns the default given here, which the check below treats as no stored
        // user.
        val json = sharedPreferences.getString("token_user", "")

        return if (json != ""){
            gson.fromJson<TokenUser>(json, TokenUser::class.java)
        }else{
            "empty"
        }

    }

    /**
     * Clears only the stored JSON and leaves Singleton.loginUser as it was.
     */
    fun clearTokenUser(context: Context) {
        val sharedPreferences = context.getSharedPreferences(
            "token_user",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()
        editor.remove("token_user")
        editor.apply()
    }
}
