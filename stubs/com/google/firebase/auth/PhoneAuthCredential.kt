// Stand-in for Firebase Authentication's PhoneAuthCredential (not served here): see FirebaseAuth.
package com.google.firebase.auth

class PhoneAuthCredential internal constructor(internal val verificationId: String?, val smsCode: String?) :
    AuthCredential("phone")
