package com.talnorel.beloveproject.app

import android.app.Activity
import android.os.Bundle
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
        // The screens read SetImage.context as the activity in front: it follows each one as it is
        // created or comes back, and falls back to the app once that one is gone.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { SetImage.context = activity }
            override fun onActivityResumed(activity: Activity) { SetImage.context = activity }
            override fun onActivityDestroyed(activity: Activity) { if (SetImage.context == activity) SetImage.context = this@BeloveApp }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        ChatUtil.init(this)
        Fabric.with(this, Crashlytics())
    }
}
