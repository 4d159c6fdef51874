// Stand-in for Google Maps' Marker (not served here): a marker on a stand-in map, drawn as a dot.
package com.google.android.gms.maps.model

/**
 * Setting the position only stores it and does not redraw the map, whereas Google Maps moves the
 * marker at once.
 */
class Marker(var position: LatLng, val title: String?, val icon: BitmapDescriptor, private val onRemove: (Marker) -> Unit) {

    fun remove() {
        onRemove(this)
    }
}
