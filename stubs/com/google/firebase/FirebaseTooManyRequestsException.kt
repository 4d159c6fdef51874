// Stand-in for com.google.firebase.FirebaseTooManyRequestsException (Firebase is not served here).
package com.google.firebase

class FirebaseTooManyRequestsException(message: String) : FirebaseException(message)
