// Stand-in for Firebase Authentication's FacebookAuthProvider (not served here): see FirebaseAuth.
package com.google.firebase.auth

object FacebookAuthProvider {

    @JvmStatic
    fun getCredential(accessToken: String): AuthCredential = FacebookAuthCredential(accessToken)
}

class FacebookAuthCredential internal constructor(internal val accessToken: String) : AuthCredential("facebook.com")
