/*
 * Error callback that only logs the throwable's localized message, suffixed "1", at debug level.
 */
package com.talnorel.beloveproject.fragment

import android.util.Log

object GetLikesErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Log.d("kkkkk", error.localizedMessage + "1")
    }
}
