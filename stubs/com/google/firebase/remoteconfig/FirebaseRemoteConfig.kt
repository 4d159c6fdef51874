// Stand-in for Firebase Remote Config (not served here): defaults come from the app's res/xml
// defaults file; the "console" values are the static serverValues map, which fetch() downloads and
// activateFetched() makes active.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    private val defaults = HashMap<String, String>()
    private var fetched: Map<String, String>? = null
    private var active: Map<String, String> = emptyMap()

    /**
     * The settings are ignored here, whereas Remote Config applies them.
     */
    @Synchronized
    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
    }

    /**
     * Replaces the defaults with the entries of an XML resource in the format
     * <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>, read through the
     * application's resources.
     */
    @Synchronized
    fun setDefaults(resourceId: Int) {
        val application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        val parser = application.resources.getXml(resourceId)
        defaults.clear()
        var tag: String? = null
        var key: String? = null
        var value = ""
        while (parser.eventType != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text else if (tag == "value") value = parser.text
                XmlPullParser.END_TAG -> {
                    if (parser.name == "entry" && key != null) defaults[key] = value
                    if (parser.name == "entry") {
                        key = null
                        value = ""
                    }
                    tag = null
                }
            }
            parser.next()
        }
        parser.close()
    }

    /** Downloads the current server values; they take effect on activateFetched(). */
    @Synchronized
    fun fetch(cacheExpirationSeconds: Long): Task<Void> {
        // cacheExpirationSeconds is ignored and the task is already complete, unlike Remote
        // Config, which skips the network while cached values are younger than that and completes
        // later.
        fetched = synchronized(serverValues) { HashMap(serverValues) }
        return Tasks.forResult(null)
    }

    /** Makes the last fetched values active; false when nothing new was fetched. */
    @Synchronized
    fun activateFetched(): Boolean {
        active = fetched ?: return false
        fetched = null
        return true
    }

    /** The active value, else the default, else "". */
    @Synchronized
    fun getString(key: String): String = active[key] ?: defaults[key] ?: ""

    @Synchronized
    private fun clear() {
        defaults.clear()
        fetched = null
        active = emptyMap()
    }

    companion object {
        private val instance = FirebaseRemoteConfig()

        /** Stand-in only (test hook): the values the Remote Config console holds. Lock it to change it. */
        @JvmField
        val serverValues = HashMap<String, String>()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance

        /** Stand-in only (for tests): drops the server values, the defaults and the fetched and active values. */
        @JvmStatic
        fun reset() {
            synchronized(serverValues) { serverValues.clear() }
            instance.clear()
        }
    }
}
