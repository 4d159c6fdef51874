/*
 * Lists blocked users as rows, each with a round photo and a name, and hands the tapped row's
 * UserBlock to the listener. The list is only read by index and is never changed here.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.model.UserBlock
import com.talnorel.beloveproject.util.SetImage

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Rows of blocked users: photo and name. Tapping a row hands its user to the listener.
 */
class BlockedUsersListAdapter(
    val userBlocks: List<UserBlock>,
    val context: Context,
    val listener: OnBlockListClickListener
) : RecyclerView.Adapter<BlockedUsersListAdapter.MyViewHolder>() {

    interface OnBlockListClickListener {
        fun OnBlockListClick(item: UserBlock)
    }

    override fun getItemCount() = userBlocks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.viewholder_blocked_user, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = userBlocks[position]
        holder.tvName.text = item.name
        // The profile placeholder is passed along with the photo path for SetImage to use.
        SetImage.setImageCircle(item.photo, R.drawable.profile_placeholder, holder.imgProfile)
        // The lambda captures this bind's item, so a recycled row reports the user it now shows
        // rather than an earlier one.
        holder.itemView.setOnClickListener { listener.OnBlockListClick(item) }
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName = view.findViewById<TextView>(R.id.tvName)
        val imgProfile = view.findViewById<CircleImageView>(R.id.imgProfile)
    }
}
