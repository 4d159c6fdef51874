// Stand-in for Firebase Authentication (not served here): signs users in locally, from Facebook
// access tokens and from phone numbers verified with a code (see PhoneAuthProvider), and hands out
// id tokens that the in-process backend checks with verifyIdToken.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    /**
     * Held only in memory, so a new process starts signed out, whereas Firebase keeps the
     * signed-in user on disk.
     */
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /**
     * A Facebook credential always signs in; a phone credential signs in when its code is the one
     * sent for its verification id, else fails with FirebaseAuthInvalidCredentialsException. The
     * uid is the same for every sign-in with the same access token or phone number.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        // Any Facebook token signs in here without a server check, and the task is already
        // complete when returned, whereas the real sign-in has the token checked by the backend
        // and completes later.
        val user = when (credential) {
            is FacebookAuthCredential -> userFor("facebook.com", credential.accessToken, null)
            is PhoneAuthCredential -> {
                val phoneNumber = PhoneAuthProvider.phoneNumberFor(credential.verificationId, credential.smsCode)
                    ?: return Tasks.forException(FirebaseAuthInvalidCredentialsException(
                        "The verification code is not the one sent for this verification id."))
                userFor("phone", phoneNumber, phoneNumber)
            }
        }
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    private fun userFor(provider: String, identity: String, phoneNumber: String?): FirebaseUser {
        val uid = UUID.nameUUIDFromBytes("$provider:$identity".toByteArray()).toString().replace("-", "").substring(0, 28)
        return FirebaseUser(uid, phoneNumber, provider)
    }

    companion object {
        private val instance = FirebaseAuth()
        private val usersByIdToken = HashMap<String, FirebaseUser>()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        /**
         * Stand-in only (server-side hook, like the Admin SDK's verifyIdToken, for the in-process
         * backend): the user the id token was issued to, or null for an unknown token.
         */
        @JvmStatic
        fun verifyIdToken(idToken: String): FirebaseUser? = synchronized(usersByIdToken) { usersByIdToken[idToken] }

        internal fun issueIdToken(user: FirebaseUser): String {
            val token = UUID.randomUUID().toString() + UUID.randomUUID().toString()
            synchronized(usersByIdToken) { usersByIdToken[token] = user }
            return token
        }

        /** Stand-in only (test hook): while true, sending a code and fetching an id token fail, as with no connection. */
        @JvmStatic
        @Volatile
        var unreachable = false

        /** Stand-in only (for tests): signs out and forgets every id token and sent code. */
        @JvmStatic
        fun reset() {
            unreachable = false
            instance.signOut()
            synchronized(usersByIdToken) { usersByIdToken.clear() }
            PhoneAuthProvider.clear()
        }
    }
}
