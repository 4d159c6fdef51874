/*
 * Map helpers that scale a drawable to a marker bitmap of a given dp height, and slide a marker to
 * a new position over one second.
 */
package com.talnorel.beloveproject.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

class Map {

    companion object {
        fun resizeBitmapMarker(context: Context, res: Int, size: Int): Bitmap{
            val drawable = ContextCompat.getDrawable(context, res) as BitmapDrawable
            val bitmap = drawable.bitmap
            // Height is size in dp converted to pixels, and width keeps the aspect ratio. For
            // example, size 40 at density 2.0 gives height 80, and a 100x200 bitmap gets width 40.
            // The resource must be a bitmap drawable or the cast throws.
            val height = (size * context.resources.displayMetrics.density).toInt()
            val width = (bitmap.width.toFloat() / bitmap.height.toFloat() * height).toInt()
            return Bitmap.createScaledBitmap(bitmap, width, height, false)
        }
        fun animateMarker(map: GoogleMap, marker: Marker, newLatLng: LatLng) {
            val handler = Handler()
            val start = SystemClock.uptimeMillis()
            val duration: Long = 1000
            val proj = map?.projection
            val startPoint = proj?.toScreenLocation(marker.position)
            // The start is the marker position passed through the screen projection and back.
            val startLatLng = proj?.fromScreenLocation(startPoint!!)
            val interpolator: Interpolator = LinearInterpolator()
            handler.post(object: Runnable{
                override fun run() {
                    val elapsed = SystemClock.uptimeMillis() - start
                    // t is the elapsed time over 1000 ms, capped at 1. At 250 ms the marker sits a
                    // quarter of the way, and frames repeat every 10 ms until v reaches 1.
                    val t = (if(elapsed > duration) duration else elapsed).toFloat()/duration
                    val v = interpolator.getInterpolation(t)
                    val lng = v * newLatLng.longitude  + (1-v) * startLatLng!!.longitude
                    val lat = v * newLatLng.latitude  + (1-v) * startLatLng.latitude
                    val newPosition = LatLng(lat, lng)
                    marker.position = newPosition
                    if(v < 1){
                        handler.postDelayed(this,10)
                    }
                }

            })
        }
    }
}
