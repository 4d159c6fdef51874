/*
 * Supplies the pages of a pager that shows user tips. instantiateItem inflates one page, fills in
 * its title and content text, starts a Glide load of the converted image URL with a placeholder,
 * adds the page to the container and returns the view itself as the page's key. isViewFromObject
 * and destroyItem rely on that key being the view.
 */
package com.talnorel.beloveproject.adapter

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.model.UserTip
import com.talnorel.beloveproject.util.PhotoUrlConvert

class UserTipAdapter(val list: List<UserTip>, private val layoutInflater: LayoutInflater): PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View = layoutInflater.inflate(R.layout.item_stepper_wizard_color, container, false)
        val txtTitle = view.findViewById<TextView>(R.id.title)
        txtTitle.text = list[position].title
        val textView = view.findViewById<TextView>(R.id.description)
        textView.text = list[position].content
        val image = view.findViewById<ImageView>(R.id.image)
        val options = RequestOptions()
        options.placeholder(R.drawable.ic_placeholder)
        // The placeholder shows until Glide finishes loading the image into the view.
        Glide.with(container.context).setDefaultRequestOptions(options).load(PhotoUrlConvert.convertUrl(list[position].image)).into(image)
        // The page has to be added to the container here, because the pager does not add it
        // itself.
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // True only for the view that instantiateItem returned for that page.
        return view == obj
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View?)
    }
}
