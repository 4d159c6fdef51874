// Stand-in for Google Maps' Projection (not served here): Web Mercator between points and the
// pixels of a map view of the given size, for the camera it was taken with.
package com.google.android.gms.maps

import android.graphics.Point
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin

class Projection(camera: CameraPosition, private val width: Int, private val height: Int, tileSize: Float) {

    private val worldSize = tileSize * 2.0.pow(camera.zoom.toDouble())
    private val centreX = worldX(camera.target)
    private val centreY = worldY(camera.target)

    fun toScreenLocation(location: LatLng): Point {
        return Point(
            (worldX(location) - centreX + width / 2.0).roundToInt(),
            (worldY(location) - centreY + height / 2.0).roundToInt()
        )
    }

    fun fromScreenLocation(point: Point): LatLng {
        val x = (point.x - width / 2.0 + centreX) / worldSize
        val y = (point.y - height / 2.0 + centreY) / worldSize
        return LatLng(90 - 360 * atan(exp((y - 0.5) * 2 * PI)) / PI, x * 360 - 180)
    }

    private fun worldX(location: LatLng): Double {
        return (location.longitude + 180) / 360 * worldSize
    }

    private fun worldY(location: LatLng): Double {
        val sinLatitude = sin(location.latitude * PI / 180)
        return (0.5 - ln((1 + sinLatitude) / (1 - sinLatitude)) / (4 * PI)) * worldSize
    }
}
