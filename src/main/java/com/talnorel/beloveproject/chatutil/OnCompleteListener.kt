package com.talnorel.beloveproject.chatutil

/**
 * onError carries no reason, so callers cannot tell failures apart. ChatUtil reports through
 * onComplete, which hands a success to onSuccess and a failure to onError.
 */
interface OnCompleteListener<T> {
    fun onSuccess(result: T) {}
    fun onError() {}

    @Suppress("UNCHECKED_CAST")
    fun onComplete(state: Boolean, result: T?) {
        if (state) onSuccess(result as T) else onError()
    }
}
