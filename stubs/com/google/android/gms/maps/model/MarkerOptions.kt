// Stand-in for Google Maps' MarkerOptions (not served here): the place, title and look of a marker
// to add.
package com.google.android.gms.maps.model

class MarkerOptions {
    /**
     * Defaults to 0,0, whereas Google Maps refuses to add a marker whose options have no position.
     */
    var position: LatLng = LatLng(0.0, 0.0)
        private set
    var title: String? = null
        private set
    var icon: BitmapDescriptor = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)
        private set

    fun position(position: LatLng): MarkerOptions {
        this.position = position
        return this
    }

    fun title(title: String?): MarkerOptions {
        this.title = title
        return this
    }

    fun icon(icon: BitmapDescriptor): MarkerOptions {
        this.icon = icon
        return this
    }
}
