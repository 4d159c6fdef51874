/*
 * Loads images into views with Glide. Each path first goes through PhotoUrlConvert.convertUrl and
 * is decoded as a bitmap with one shared request that caches everything on disk at 1000x1000. The
 * first three methods use the companion's context and do nothing while it is null.
 * setImageCircleWithContext takes its own context instead.
 */
package com.talnorel.beloveproject.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talnorel.beloveproject.R
import de.hdodenhof.circleimageview.CircleImageView

class SetImage {

    companion object{
        /**
         * Must be assigned before the context-free loaders are called, and it is shared by every
         * caller.
         */
        var context: Context? = null
        var requestOption: RequestOptions = RequestOptions()
        /**
         * Keeps all cached versions on disk and asks for a 1000x1000 size, and it is applied to
         * every load below.
         */
        var cacheStrategy = requestOption.diskCacheStrategy(DiskCacheStrategy.ALL).override(1000, 1000)

        fun setImageCircle(imgUrl: String, placeHolder: Int, imageSet: CircleImageView){
            if (context != null){
                Glide.with(context!!)
                    .asBitmap()
                    .apply(cacheStrategy)
                    .apply(RequestOptions().placeholder(R.drawable.placeholder))
                    .load(PhotoUrlConvert.convertUrl(imgUrl))
                    .into(imageSet)
            }
        }

        fun setImageView(imgUrl: String, imageSet: ImageView){
            if (context != null){
                Glide.with(context!!)
                    .asBitmap()
                    .apply(cacheStrategy)
                    .apply(RequestOptions().placeholder(R.drawable.person_placeholder))
                    .load(PhotoUrlConvert.convertUrl(imgUrl))
                    .into(imageSet)
            }
        }

        /**
         * Works the same as setImageView but sets no placeholder.
         */
        fun setImageViewNoCrop(imgUrl: String, imageSet: ImageView){
            if (context != null){
                Glide.with(context!!)
                    .asBitmap()
                    .apply(cacheStrategy)
                    .load(PhotoUrlConvert.convertUrl(imgUrl))
                    .into(imageSet)
            }
        }

        /**
         * Needs no companion context, and the profile placeholder also shows when the load fails.
         */
        fun setImageCircleWithContext(context: Context,imgUrl: String, placeHolder: Int, imageSet: CircleImageView){
                Glide.with(context)
                    .asBitmap()
                    .apply(cacheStrategy)
                    .load(PhotoUrlConvert.convertUrl(imgUrl))
                    .apply(RequestOptions().placeholder(R.drawable.profile_placeholder).error(R.drawable.profile_placeholder))
                    .into(imageSet)

        }

    }


}
