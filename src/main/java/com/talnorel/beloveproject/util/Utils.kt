/*
 * Screen and image helpers. One converts the display width from pixels to density-independent
 * pixels. The other warms Glide's cache for a list of photo paths so later loads can use it.
 */
package com.talnorel.beloveproject.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talnorel.beloveproject.R

class Utils {

    companion object{

        fun getScreenWidthInDPs(context: Context): Int {
            val widthPixels: Int
            val density: Float
            val widthDp: Int

            val displayMetrics = DisplayMetrics()
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            windowManager.defaultDisplay.getMetrics(displayMetrics)

            widthPixels = displayMetrics.widthPixels  // width in pixels
            density = displayMetrics.density  // density scale factor according to screen

            // Dividing by density gives dp, rounded to the nearest whole number; for example, 1080
            // px at density 2.75 gives 392.7, returned as 393.
            widthDp = Math.round(widthPixels / density)  // width in dps

            return widthDp  // return the width in dps
        }

        fun preloadImage(mContext: Context, photos: List<String>) {
            // Stores the transformed result on disk, sized to 600 by 600 pixels.
            val options = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(600)

            // Each path gets its own preload request, and an empty list does nothing. Paths are
            // loaded as given, without PhotoUrlConvert.
            for (data in photos) {
                Glide.with(mContext)
                        .asBitmap()
                        .apply(options)
                        .apply(RequestOptions().placeholder(R.drawable.ic_placeholder))
                        .thumbnail(0.5f)
                        .apply(RequestOptions().centerCrop())
                        .load(data)
                        .preload()
            }


        }

    }

}
