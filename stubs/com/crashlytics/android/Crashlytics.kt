// Stand-in for Crashlytics (not served here): crash reporting is a service, so this only keeps the
// user values it is given.
package com.crashlytics.android

/**
 * Nothing reads these values back, unlike Crashlytics, which sends them with crash reports.
 */
class Crashlytics {

    companion object {
        private var userIdentifier: String? = null
        private var userName: String? = null

        @JvmStatic
        fun setUserIdentifier(identifier: String?) {
            userIdentifier = identifier
        }

        @JvmStatic
        fun setUserName(name: String?) {
            userName = name
        }
    }
}
