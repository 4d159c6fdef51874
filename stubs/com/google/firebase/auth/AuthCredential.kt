// Stand-in for Firebase Authentication's AuthCredential (not served here): see FirebaseAuth.
package com.google.firebase.auth

sealed class AuthCredential(val provider: String)
