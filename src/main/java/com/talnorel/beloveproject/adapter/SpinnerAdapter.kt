/*
 * Builds spinner rows that pair the image resource and the name at the same index of two parallel
 * lists. The row count comes from names, so images must hold at least as many entries, or getView
 * throws.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.talnorel.beloveproject.R

class SpinnerAdapter(private val context: Context, private val images: List<Int>,
                     private val names: List<String>): BaseAdapter() {
    val inflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return names.size
    }

    override fun getItem(position: Int): Any {
        return names[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new row is inflated on every call and convertView is ignored, so rows are never
        // reused. Passing false attaches the row to the spinner only when the spinner adds it.
        val view: View = inflater.inflate(R.layout.spinner_item_view, parent, false)
        val name: TextView = view.findViewById(R.id.code)
        val image: ImageView = view.findViewById(R.id.imageview)
        image.setImageResource(images[position])
        name.text = names[position]
        return view
    }
}
