/*
 * Shows rows of title and description text taken from two parallel lists at the same index. The
 * row count comes from the titles alone, so the descriptions must hold at least as many entries.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talnorel.beloveproject.R

import java.util.ArrayList

class MatchingDetailAdapter(var title: ArrayList<String>,var description:ArrayList<String>,val context: Context):RecyclerView.Adapter<MatchingDetailAdapter.MyViewHolder>() {


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Inside each initializer the name still refers to the list property, so the local only
        // shadows it afterwards.
        var title = title.get(position)
        var description = description.get(position)
        holder.txtTitle.text = title
        holder.txtDes.text = description
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflates with the constructor context rather than the parent's.
        val view = LayoutInflater.from(context).inflate(R.layout.custom_item_matching_detail,parent,false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return title.size
    }
    class MyViewHolder(view: View):RecyclerView.ViewHolder(view){
        val txtTitle:TextView = view.findViewById(R.id.txtTitle_in_matching_detail)
        val txtDes:TextView = view.findViewById(R.id.txtDes_in_matching_detail)
    }
}
