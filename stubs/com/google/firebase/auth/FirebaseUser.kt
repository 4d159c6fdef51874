// Stand-in for Firebase Authentication's FirebaseUser (not served here): see FirebaseAuth.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

/** signInProvider ("facebook.com" or "phone") is a stand-in-only member, read by the backend. */
class FirebaseUser internal constructor(val uid: String, val phoneNumber: String?, val signInProvider: String) {

    private var idToken: String? = null

    /** A random id token, kept until forceRefresh asks for a new one; every issued token stays valid. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        if (FirebaseAuth.unreachable) return Tasks.forException(FirebaseException("No connection"))
        val token = synchronized(this) {
            // Tokens never expire in this stub. Real ID tokens last an hour and are renewed after
            // that even without forceRefresh.
            if (forceRefresh || idToken == null) idToken = FirebaseAuth.issueIdToken(this)
            idToken!!
        }
        return Tasks.forResult(GetTokenResult(token))
    }
}
