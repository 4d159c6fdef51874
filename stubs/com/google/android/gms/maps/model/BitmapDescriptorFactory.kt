// Stand-in for Google Maps' BitmapDescriptorFactory (not served here): default markers by hue.
package com.google.android.gms.maps.model

object BitmapDescriptorFactory {
    const val HUE_RED = 0f
    const val HUE_MAGENTA = 300f

    @JvmStatic
    fun defaultMarker(hue: Float): BitmapDescriptor {
        return BitmapDescriptor(hue)
    }
}
