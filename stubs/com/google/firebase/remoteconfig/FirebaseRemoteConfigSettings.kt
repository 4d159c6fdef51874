// Stand-in for Firebase Remote Config's settings (not served here): the app sets none, and the
// in-memory Remote Config has nothing to set.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfigSettings private constructor() {

    class Builder {
        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings()
    }
}
