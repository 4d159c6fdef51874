// Stand-in for Google Maps' BitmapDescriptor (not served here): a marker's look, kept as the hue of
// its dot.
package com.google.android.gms.maps.model

class BitmapDescriptor(val hue: Float)
