// Stand-in for Firebase Firestore's FirebaseFirestoreException (not served here).
package com.google.firebase.firestore

import com.google.firebase.FirebaseException

/**
 * Carries only a message, with no Code, unlike Firestore's exception, which carries one.
 */
class FirebaseFirestoreException(message: String) : FirebaseException(message)
