/*
 * Lists hobbies as checkable rows and records the user's choice in selectedPostions, a list of row
 * positions kept in the order they were added. Rows can start pre-checked from the ids in
 * defaultID, but the first click clears defaultID so that from then on only clicks change the
 * selection. Every click runs the same handler on the shared adapter and then rebinds all rows.
 * getHobbies and getHobbiesText turn the selected positions into an id string and a short label.
 */
package com.talnorel.beloveproject.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.model.Hobbie
import kotlinx.android.synthetic.main.viewholder_hobbie_item.view.*

class HobbieAdapter(val hobbies: List<Hobbie>,var defaultID :List<Int> = arrayListOf()): RecyclerView.Adapter<HobbieAdapter.HobbieViewHoder>() {

    // Positions, not ids, in the order they were added; that order sets the order of ids and names
    // in getHobbies and getHobbiesText.
    var selectedPostions :ArrayList<Int> = arrayListOf()

    // Needs at least one selected position, because substring(1) removes the leading separator;
    // for example, positions [2,5] with ids 7 and 9 give "|7|9", which becomes "7|9".
    fun getHobbies():String{
        var id=""
        for (i in selectedPostions)id+="|${hobbies[i].id}"
        return id.substring(1)
    }

    // Shows at most two names, followed by ",..." when more are selected
    fun getHobbiesText():String{
        var name=""
        var i =0
        for (position in selectedPostions){
            if (i==2){
                name +=",..."
                break
            }
            name+= ",${hobbies[position].name}"
            i++
        }
        // Example: names A, B and C selected give ",A,B,...", which becomes "A,B,..." once the
        // leading comma is dropped.
        return name.substring(1)
    }


    override fun onBindViewHolder(holder: HobbieViewHoder, position: Int) {
        holder.itemView.itemName.text= hobbies[position].name

        // While defaultID is non-empty, checked state comes from the ids and the first bind of a
        // matching row adds its position; after the first click it comes from selectedPostions
        // only.
        if(defaultID.isNotEmpty()){
            holder.itemView.checkbox.isChecked=defaultID.contains(hobbies[position].id)
            if (holder.itemView.checkbox.isChecked && !selectedPostions.contains(position))selectedPostions.add(position)
        }else holder.itemView.checkbox.isChecked=selectedPostions.contains(position)


        // A new click listener is attached on each bind, so a recycled row acts on its current
        // adapterPosition.
        holder.bindAdapter(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HobbieViewHoder {
        return HobbieViewHoder(LayoutInflater.from(parent.context).inflate(R.layout.viewholder_hobbie_item,parent,false))
    }

    override fun getItemCount()=hobbies.size

    class HobbieViewHoder(view:View):RecyclerView.ViewHolder(view) {
        fun bindAdapter(adapter: HobbieAdapter){
            val onClick=object : View.OnClickListener{
                override fun onClick(view: View?) {
                    // Clearing defaultID moves onBindViewHolder to the selectedPostions branch, so
                    // the ids can't re-check a row the user has just unchecked.
                    adapter.defaultID = arrayListOf()
                    // The first item excludes all others; picking any other item deselects it
                    when {
                        adapterPosition==0-> {
                            adapter.selectedPostions.clear()
                            adapter.selectedPostions.add(0)
                        }
                        adapter.selectedPostions.contains(adapterPosition) -> adapter.selectedPostions.remove(adapterPosition)
                        else -> {
                            // remove(0) removes the element 0, meaning the exclusive first item,
                            // not the first entry in the list.
                            adapter.selectedPostions.remove(0)
                            adapter.selectedPostions.add(adapterPosition)
                        }
                    }
                    // Rebinding every row is needed because a click on row 0 can uncheck many
                    // other rows.
                    adapter.notifyDataSetChanged()
                }
            }
            itemView.setOnClickListener(onClick)
            // The checkbox gets the same listener, so a direct tap on it also goes through the
            // selection rules and is then redrawn from selectedPostions.
            itemView.findViewById<View>(R.id.checkbox).setOnClickListener(onClick)
        }
    }
}
