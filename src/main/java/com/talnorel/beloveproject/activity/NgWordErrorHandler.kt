package com.talnorel.beloveproject.activity

// Errors while loading the NG word list are ignored.
private object NgWordErrorHandler : (Throwable)-> Unit { override fun invoke(it: Throwable) { } }
