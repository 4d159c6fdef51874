// Stand-in for Play services' fused location client (not served here; it needs Google Play
// services): hands on to the device's LocationManager. A request first gets the last known GPS or
// network fix, then every GPS fix, until its callback is removed.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class FusedLocationProviderClient(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The last known fix, or a null result when the device has none. */
    val lastLocation: Task<Location>
        get() {
            val source = TaskCompletionSource<Location>()
            source.setResult(lastKnownLocation())
            return source.task
        }

    /** Without a looper, fixes arrive on the calling thread's looper, else on the main one. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        removeLocationUpdates(callback)
        val handler = Handler(looper ?: Looper.myLooper() ?: Looper.getMainLooper())
        val updates = Updates(locationManager, callback)
        registered[callback] = updates
        val last = lastKnownLocation()
        if (last != null) {
            handler.post { updates.deliver(last) }
        }
        // Only the GPS provider is asked, with the request's interval and smallest displacement,
        // and its priority and fastest interval are ignored, whereas the Play services client
        // picks among sources by priority.
        locationManager.requestLocationUpdates(
            LocationManager.GPS_PROVIDER, request.interval, request.smallestDisplacement, updates, handler.looper
        )
    }

    /**
     * Returns nothing, whereas the Play services method returns a Task, as does
     * requestLocationUpdates there.
     */
    fun removeLocationUpdates(callback: LocationCallback) {
        val updates = registered.remove(callback) ?: return
        updates.locationManager.removeUpdates(updates)
    }

    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(): Location? {
        return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
    }

    private class Updates(val locationManager: LocationManager, val callback: LocationCallback) :
        android.location.LocationListener {

        override fun onLocationChanged(location: Location) {
            deliver(location)
        }

        /** A fix that was already queued when the callback was removed is dropped. */
        fun deliver(location: Location) {
            if (registered[callback] === this) {
                callback.onLocationResult(LocationResult.create(listOf(location)))
            }
        }
    }

    companion object {
        /** Shared by all clients, since the app removes a callback through a new client. */
        private val registered = HashMap<LocationCallback, Updates>()
    }
}
