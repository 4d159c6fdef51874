// Stand-in for Firebase Authentication's FirebaseAuthInvalidCredentialsException (not served here).
package com.google.firebase.auth

import com.google.firebase.FirebaseException

/**
 * This stub extends FirebaseException directly and takes only a message. The real class extends
 * FirebaseAuthException and also carries an error code.
 */
class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseException(message)
