// Stand-in for the Firebase Realtime Database's DatabaseReference (not served here): see RealtimeStore.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.BeanMapper
import java.security.SecureRandom

class DatabaseReference internal constructor(path: List<String>) : Query(path, QuerySpec()) {

    /** The last path segment; null for the root. */
    val key: String?
        get() = path.lastOrNull()

    /**
     * pathString may hold several segments ("a/b"). Nullable as the SDK's Java parameter is to
     * Kotlin: AdminChatActivity.onDestroy passes the reference's own key from inside `run`.
     */
    fun child(pathString: String?): DatabaseReference = DatabaseReference(path + pathString!!.split('/').filter { it != "" })

    /** A new child whose key sorts after every key pushed before it. */
    fun push(): DatabaseReference = DatabaseReference(path + pushId())

    /** Writes value: a map, a bean (stored as the map of its properties), a list or a leaf; null removes. */
    fun setValue(value: Any?): Task<Void> {
        // This stub writes at once and returns a task that has already succeeded. The real client
        // completes the task only once the server confirms the write.
        RealtimeStore.write(path, BeanMapper.toStored(value, true))
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)

    private companion object {
        const val PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"
        val random = SecureRandom()
        var lastTime = 0L
        val lastRandom = IntArray(12)

        /**
         * 8 characters of time in milliseconds, then 12 random ones. Within the same millisecond
         * (or when the clock goes back) the last time is kept and the random part counted up by
         * one, so keys stay in push order.
         */
        @Synchronized
        fun pushId(): String {
            val now = System.currentTimeMillis()
            if (now > lastTime) {
                lastTime = now
                for (i in lastRandom.indices) lastRandom[i] = random.nextInt(64)
            } else {
                var i = lastRandom.size - 1
                while (lastRandom[i] == 63) lastRandom[i--] = 0
                lastRandom[i]++
            }
            var time = lastTime
            val timeChars = CharArray(8)
            for (i in 7 downTo 0) {
                timeChars[i] = PUSH_CHARS[(time % 64).toInt()]
                time /= 64
            }
            return String(timeChars) + lastRandom.map { PUSH_CHARS[it] }.joinToString("")
        }
    }
}
