package com.talnorel.beloveproject.app

import android.support.multidex.MultiDexApplication

import com.crashlytics.android.Crashlytics
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.util.SetImage

import io.fabric.sdk.android.Fabric

/**
 * Extends MultiDexApplication so the app can load classes beyond the first dex file.
 */
class BeloveApp : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        SetImage.context = this
        ChatUtil.init(this)
        Fabric.with(this, Crashlytics())
    }
}
