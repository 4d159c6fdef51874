// Stand-in for Play services' GoogleApiClient (play-services-base, not included): nothing to connect
// to on this device stand-in, so connect() reports onConnected on the main looper.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult

class GoogleApiClient private constructor(private val connectionCallbacks: List<ConnectionCallbacks>) {

    interface ConnectionCallbacks {
        fun onConnected(connectionHint: Bundle?)

        fun onConnectionSuspended(cause: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(result: ConnectionResult)
    }

    /**
     * Every call posts onConnected with a null hint to every callback again, whereas the Play
     * services client does nothing when it is already connected or connecting.
     */
    fun connect() {
        Handler(Looper.getMainLooper()).post {
            for (callbacks in connectionCallbacks) {
                callbacks.onConnected(null)
            }
        }
    }

    /** The context, the APIs and the failure listeners are taken but not needed: connecting cannot fail. */
    class Builder(context: Context) {
        private val connectionCallbacks = ArrayList<ConnectionCallbacks>()

        fun addConnectionCallbacks(callbacks: ConnectionCallbacks): Builder {
            connectionCallbacks.add(callbacks)
            return this
        }

        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener): Builder {
            return this
        }

        fun addApi(api: Api): Builder {
            return this
        }

        fun build(): GoogleApiClient {
            return GoogleApiClient(connectionCallbacks)
        }
    }
}
