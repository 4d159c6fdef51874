/*
 * Shows a plain list of strings, one TextView row for each entry. The list can be passed through
 * the secondary constructor or set later.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talnorel.beloveproject.R

class SuspendAdapter() : RecyclerView.Adapter<SuspendAdapter.SuspendViewHolder>(){

    var context: Context? = null
    var list: ArrayList<String> = arrayListOf()
    /**
     * Replaces the empty default list with the caller's list, which the adapter then reads
     * directly.
     */
    constructor(context: Context?,list: ArrayList<String>):this(){
        this.context = context
        this.list = list
    }

    inner class SuspendViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var textView: TextView = view.findViewById(R.id.textView)

        fun bind(item:String){
            textView.text = item
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SuspendViewHolder {
        context = viewGroup.context
        return SuspendViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.suspend_item_view,viewGroup,false))
    }

    override fun getItemCount(): Int {
        return list.count()
    }

    override fun onBindViewHolder(holder: SuspendViewHolder, position: Int) {
        // Position maps straight to the list index, so the list must not shrink without the
        // adapter being notified.
        holder.bind(list[position])
    }

}
