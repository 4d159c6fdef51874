// Stand-in for Firebase Authentication's GetTokenResult (not served here): see FirebaseAuth.
package com.google.firebase.auth

/**
 * This stub holds only the token. The real class also gives the claims and the expiration times.
 */
class GetTokenResult internal constructor(val token: String)
