/*
 * Lets the album picker library show images through Glide, treating every path as a local file.
 */
package com.talnorel.beloveproject.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.AlbumLoader
import java.io.File

class MediaLoader: AlbumLoader{

    override fun load(imageView: ImageView, albumFile: AlbumFile) {
        load(imageView, albumFile.path)
    }

    /**
     * Both overloads end here. Images show without animation, and Glide caches the decoded result
     * on disk.
     */
    override fun load(imageView: ImageView, url: String) {
        Glide.with(imageView.context)
            .load(File(url))
            .apply(
                RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
            .into(imageView)
    }

}
