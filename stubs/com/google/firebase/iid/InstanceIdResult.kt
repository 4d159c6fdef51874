// Stand-in for Firebase Instance ID's InstanceIdResult (not served here): see FirebaseInstanceId.
package com.google.firebase.iid

class InstanceIdResult internal constructor(val id: String, val token: String)
