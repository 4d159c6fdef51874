// Stand-in for Google Maps' SupportMapFragment (not served here): a support fragment whose view is
// the stand-in map of a GoogleMap. Maps asked for are handed out on the main looper once the view
// exists.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class SupportMapFragment : Fragment() {

    private var map: GoogleMap? = null
    private val pendingCallbacks = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val created = GoogleMap(inflater.context)
        map = created
        deliverMap()
        return created.view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        map = null
    }

    /**
     * There is no main-thread check, whereas Google Maps' getMapAsync throws IllegalStateException
     * when called off the main thread.
     */
    fun getMapAsync(callback: OnMapReadyCallback) {
        pendingCallbacks.add(callback)
        deliverMap()
    }

    private fun deliverMap() {
        val ready = map ?: return
        for (callback in pendingCallbacks) {
            Handler(Looper.getMainLooper()).post { callback.onMapReady(ready) }
        }
        pendingCallbacks.clear()
    }
}
