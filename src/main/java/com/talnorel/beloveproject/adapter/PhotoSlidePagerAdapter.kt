/*
 * Pages through profile photos in a ViewPager, inflating one zoomable PhotoView page per photo and
 * loading it with Glide. Each inflated page view is both added to the container and returned as
 * the page key, which is why isViewFromObject compares the view to the key and destroyItem removes
 * the key as a view.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.constant.Constant
import com.talnorel.beloveproject.model.Photo

class PhotoSlidePagerAdapter(val context: Context, val profilePhotos: List<Photo>) : PagerAdapter() {

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return profilePhotos.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = LayoutInflater.from(context).inflate(R.layout.layout_image_slide, container, false)
        // If the raw photo field contains "http" it is treated as an absolute address; otherwise
        // the validated value is prefixed with Constant.BASE_URL.
        val url = if (profilePhotos[position].photo.contains("http")) profilePhotos[position].photoValidate() else Constant.BASE_URL + profilePhotos[position].photoValidate()
        Glide.with(context)
                .load(url)
                .apply(RequestOptions().placeholder(R.drawable.ic_placeholder))
                .into(imageView.findViewById<PhotoView>(R.id.photo))
        container.addView(imageView)
        return imageView
    }
}
