/*
 * Implements OnCompleteListener for a String result, and both callbacks take no action.
 */
package com.talnorel.beloveproject.fragment

import com.talnorel.beloveproject.chatutil.OnCompleteListener

internal class LikeOrSorryCompleteListener : OnCompleteListener<String> {

    override fun onSuccess(result: String) {

    }

    override fun onError() {
    }

}
