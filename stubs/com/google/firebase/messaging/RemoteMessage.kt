// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a data message.
package com.google.firebase.messaging

/**
 * Keeps only the recipient and data, unlike Firebase's RemoteMessage, which also carries sender
 * and notification.
 */
class RemoteMessage private constructor(val to: String?, val data: Map<String, String>) {

    class Builder(private val to: String) {

        private val data = HashMap<String, String>()

        fun addData(key: String, value: String): Builder {
            data[key] = value
            return this
        }

        fun setData(data: Map<String, String>): Builder {
            this.data.clear()
            this.data.putAll(data)
            return this
        }

        fun build(): RemoteMessage = RemoteMessage(to, HashMap(data))
    }
}
