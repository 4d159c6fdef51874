// Stand-in for com.google.firebase.FirebaseException (Firebase is not served here): the base of the
// errors the Firebase stand-ins report.
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
