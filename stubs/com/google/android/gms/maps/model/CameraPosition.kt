// Stand-in for Google Maps' CameraPosition (not served here): where the map camera looks, and how close.
package com.google.android.gms.maps.model

/**
 * Has no tilt or bearing, which Google Maps' CameraPosition also carries.
 */
data class CameraPosition(val target: LatLng, val zoom: Float)
