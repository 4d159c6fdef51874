// Stand-in for Firebase Authentication's AuthResult (not served here): see FirebaseAuth.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser)
