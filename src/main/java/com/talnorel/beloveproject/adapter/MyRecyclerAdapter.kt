/*
 * Binds recommended users to profile rows, taking the validated image and name plus the id, age
 * and location name from each user and handing them with the click listener to the row holder. The
 * context field is filled from the parent in onCreateViewHolder, which runs before the bind that
 * reads it.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.model.RecommendUser

import java.util.ArrayList

class MyRecyclerAdapter(var userMatching: List<RecommendUser> = ArrayList(),var context:Context? = null, var onImageClickListener: OnImageClickListener): RecyclerView.Adapter<ViewHolder>()  {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        val imgSource = userMatching[position].profileValidate()
        val userName = userMatching[position].nameValidation()
        val id = userMatching[position].id
        val age = userMatching[position].age
        val locationName = userMatching[position].locationName
        holder.bindView(imgSource,userName,onImageClickListener,context!!,id,age,locationName)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.users_item_layout, parent, false));
    }

    override fun getItemCount(): Int {
        return userMatching.size
    }


    fun clear() {
        (userMatching as ArrayList<RecommendUser>).clear()
    }

    fun addAll(userMatching:List<RecommendUser>) {

      // Replaces the list reference rather than appending, then rebinds everything.
      this.userMatching = userMatching
        notifyDataSetChanged()

    }

    fun addData(userMatching:List<RecommendUser>){
        // positionStart is read before the append, so with 10 rows and 5 new ones the inserted
        // range covers positions 10 to 14.
        val positionStart = this.userMatching.size
        this.userMatching += userMatching
        notifyItemRangeInserted(positionStart,userMatching.size)
    }



}
