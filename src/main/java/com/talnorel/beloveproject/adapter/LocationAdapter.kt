/*
 * Shows locations as a single-choice list, each row a name plus a radio button. At first the
 * checked row is the item whose id equals defaultID; after a tap it is selectedPosition instead.
 * The holder's click handler writes the tapped position back into the adapter, zeroes defaultID,
 * rebinds every row and notifies the listener.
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
import com.talnorel.beloveproject.model.Location

class LocationAdapter(val items: List<Location>, var defaultID: Int? = null, var listener: LocationListener): RecyclerView.Adapter<LocationAdapter.LocationViewHolder>() {


    var selectedPosition = 0
    private var lastCheckedRB: RadioButton?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.viewholder_location_item, parent, false)
        return LocationViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.itemName).text = items[position].name
        // A default ID of 0 means the user picked an item, so the selected position decides the check
        if(defaultID != 0){
            holder.itemView.findViewById<AppCompatRadioButton>(R.id.checkbox).isChecked = items[position].id == defaultID
        }else{
            holder.itemView.findViewById<AppCompatRadioButton>(R.id.checkbox).isChecked = selectedPosition == position
        }
        // Disabled so the radio button itself cannot be toggled; only the row click changes the
        // selection.
        holder.itemView.findViewById<AppCompatRadioButton>(R.id.checkbox).isEnabled = false;

        holder.bindAdapter(this, listener)
    }

    class LocationViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        fun bindAdapter(adapter: LocationAdapter, listener: LocationListener){

            // With ids [5, 7, 9] and defaultID 7, row 1 starts checked; tapping row 2 sets
            // defaultID to 0 and selectedPosition to 2, so after the full rebind only row 2 is
            // checked.
            itemView.setOnClickListener {
                adapter.selectedPosition = adapterPosition
                adapter.defaultID = 0
                adapter.notifyDataSetChanged()
                listener.onScroll()
            }
        }

    }


}
