// Stand-in for Google Maps' LatLng (not served here): a point in degrees.
package com.google.android.gms.maps.model

/**
 * Keeps both values as given, whereas Google Maps' LatLng clamps latitude to -90..90 and wraps
 * longitude into -180..180.
 */
data class LatLng(val latitude: Double, val longitude: Double)
