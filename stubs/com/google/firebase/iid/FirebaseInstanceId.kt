// Stand-in for Firebase Instance ID (not served here): one random id and push token per process,
// until reset().
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    private var result: InstanceIdResult? = null

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(synchronized(this) {
            // The id and token are made locally and given at once, unlike Firebase's token, which
            // arrives asynchronously from its servers.
            result ?: InstanceIdResult(UUID.randomUUID().toString(), UUID.randomUUID().toString()).also { result = it }
        })

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance

        /** Stand-in only (for tests): the next instanceId read makes a new id and token. */
        @JvmStatic
        fun reset() {
            synchronized(instance) { instance.result = null }
        }
    }
}
