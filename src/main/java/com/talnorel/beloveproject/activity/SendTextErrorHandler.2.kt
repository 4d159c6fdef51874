package com.talnorel.beloveproject.activity

private object SendTextErrorHandler : Function1<Throwable, Unit> {
    /**
     * Send failures are dropped without logging or notice.
     */
    override fun invoke(e: Throwable) {

    }
}
