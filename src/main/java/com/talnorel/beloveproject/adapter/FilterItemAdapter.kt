/*
 * Shows a list of FilterItems as a single-choice checkbox list. While defaultID is nonzero, a row
 * is checked when its item id equals defaultID. Once defaultID is 0, the row at selectedPostion is
 * checked instead. Any tap moves the selection to the tapped row, clears defaultID and rebinds
 * every row.
 */
package com.talnorel.beloveproject.adapter

import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.model.FilterItem

class FilterItemAdapter(val items: List<FilterItem>, var defaultID: Int = 0) :
    RecyclerView.Adapter<FilterItemAdapter.FilterItemViewHolder>() {
    /**
     * Starts at 0, so with no defaultID the first item is checked.
     */
    var selectedPostion = 0

    override fun onBindViewHolder(holder: FilterItemAdapter.FilterItemViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.itemName).text = items[position].name
        if (defaultID != 0) {
            holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked =
                items[position].id == defaultID
            if (items[position].id == defaultID) {
                // Records the position of the default item, but only once that row is actually
                // bound.
                selectedPostion = position
            }
        } else {
            holder.itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).isChecked =
                selectedPostion == position
        }

        holder.bindAdapter(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterItemAdapter.FilterItemViewHolder {
        return FilterItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.viewholder_hobbie_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class FilterItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindAdapter(adapter: FilterItemAdapter) {
            itemView.setOnClickListener {
                adapter.selectedPostion = adapterPosition
                // Clearing defaultID switches binding to position mode. For example, with ids [5,
                // 7, 9] and defaultID 7, row 1 starts checked; tapping row 2 sets selectedPostion
                // to 2, and after the rebind only row 2 is checked.
                adapter.defaultID = 0
                adapter.notifyDataSetChanged()
            }
            // The checkbox gets the same handler as the row, so tapping it directly follows the
            // same single-choice path.
            itemView.findViewById<AppCompatCheckBox>(R.id.checkbox).setOnClickListener {
                adapter.selectedPostion = adapterPosition
                adapter.defaultID = 0
                adapter.notifyDataSetChanged()
            }
        }
    }


}
