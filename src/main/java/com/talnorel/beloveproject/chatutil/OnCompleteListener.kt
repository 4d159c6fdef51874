package com.talnorel.beloveproject.chatutil

/**
 * onError carries no reason, so callers cannot tell failures apart.
 */
interface OnCompleteListener<T> {
    fun onSuccess(result: T)
    fun onError()
}
