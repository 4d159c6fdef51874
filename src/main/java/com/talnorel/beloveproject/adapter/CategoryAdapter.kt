/*
 * Renders a single-choice list of categories, each row showing a name and a radio button. Which
 * row is checked comes from defaultID while it is positive, and from selectedPostion otherwise.
 * Tapping a row or its button stores that position, sets defaultID to 0 and redraws every row, so
 * only the tapped row stays checked.
 */
package com.talnorel.beloveproject.adapter

import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.model.Category

class CategoryAdapter(val items: List<Category>, var defaultID: Int = 0) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.viewholder_location_item, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.itemName).text = items[position].name
        // A positive defaultID checks the row whose id equals it, whatever selectedPostion holds.
        // For example, defaultID 7 checks only the row with id 7. If no item has that id, no row
        // is checked.
        if (defaultID > 0) {
            view.findViewById<AppCompatRadioButton>(R.id.checkbox).isChecked = items[position].id == defaultID
        } else view.findViewById<AppCompatRadioButton>(R.id.checkbox).isChecked = selectedPostion == position

        holder.bindAdapter(this)
    }

    /**
     * This starts at 0, so when defaultID is 0 the first row shows as checked before any tap.
     */
    var selectedPostion = 0
    private var lastCheckedRB: RadioButton? = null

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindAdapter(adapter: CategoryAdapter) {
            // Both listeners do the same work. Setting defaultID to 0 hands the checked state over
            // to selectedPostion. notifyDataSetChanged rebinds all rows, which unchecks the row
            // that was checked before.
            itemView.findViewById<AppCompatRadioButton>(R.id.checkbox).setOnClickListener {
                adapter.selectedPostion = adapterPosition
                adapter.defaultID = 0
                adapter.notifyDataSetChanged()
            }
            itemView.setOnClickListener {
                adapter.selectedPostion = adapterPosition
                adapter.defaultID = 0
                adapter.notifyDataSetChanged()
            }
        }
    }
}
