/*
 * Lists the users who liked the current user, showing name, age, optional location, how many days
 * ago the like was made, online state and profile photo. addData appends pages by building a new
 * combined list, and clear empties the list in place. Each bind looks up the user's online flag in
 * ChatUtil's friends map and sends clicks to the listener with the item and its user id.
 */
package com.talnorel.beloveproject.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.intf.OnLikeYouListClickListener
import com.talnorel.beloveproject.model.LikeYou
import com.talnorel.beloveproject.util.PhotoUrlConvert
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class LikeYouAdapter(
    val context: Context,
    var likeYou: List<LikeYou>,
    val listener :OnLikeYouListClickListener
) : RecyclerView.Adapter<LikeYouAdapter.MyViewHolder>() {
    override fun getItemCount() = likeYou.size

    /**
     * Empties the list in place without notifying the RecyclerView, so callers refresh it
     * afterwards.
     */
    fun clear() {
        (likeYou as ArrayList).clear()
    }

    fun addData(likeYou: List<LikeYou>) {
        // The old size is the first new index; with 10 items, adding 5 inserts positions 10 to 14.
        val position = this.likeYou.size
        this.likeYou = this.likeYou + likeYou
        notifyItemRangeInserted(position, likeYou.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.viewholder_liked_list,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = likeYou[position]

        // item.userID is both the key for the friends lookup and the id passed back to the
        // listener.
        holder.onBind(item,listener,context, item.userID)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName = view.findViewById<TextView>(R.id.tvName)
        val imvProfile = view.findViewById<CircleImageView>(R.id.imgProfile)
        val tvdate = view.findViewById<TextView>(R.id.tvLastMessage)
        val imgOnline = view.findViewById<CircleImageView>(R.id.imv_chat_active)

        @SuppressLint("SetTextI18n")
        fun onBind(item: LikeYou, listener: OnLikeYouListClickListener, context: Context, likeId: String) {
            // For example, "name ,25 From city"; the " From" part is left out when from_location
            // is null.
            tvName.text = "${item.user_name} ,${item.age}${if (item.from_location!=null)" From ${item.from_location}" else ""}"

            // days is compared as a string; for example, "3" gives the liked text, then 3, then
            // the day-ago text.
            if(item.days=="0"){
                tvdate.text = context.getString(R.string.like_you_today)
            }else{
                tvdate.text ="${context.getString(R.string.liked)} ${item.days} ${context.getString(R.string.day_ago)}"
            }

            // Requires ChatUtil.instance to be set. A user who isn't in friends gives null and is
            // shown as offline.
            val friend = ChatUtil.instance!!.friends[likeId]
            if (friend?.active==true) imgOnline.visibility =View.VISIBLE
            else imgOnline.visibility =View.GONE

            Picasso.with(context).load(PhotoUrlConvert.convertUrl(item.profile_picture.toString())).into(imvProfile)
            // The listener is replaced on each bind, so a recycled row reports its current item.
            itemView.setOnClickListener {
                listener.OnLikeYouListClick(item,likeId)
            }
        }
    }
}
