/*
 * Shows a RecyclerView list of liked users, one row per YouLike entry. onCreateViewHolder inflates
 * the row layout, and onBindViewHolder hands the item to YouLikeViewHolder.onBind. That method
 * fills in the name, age, place, days since the like, photo and online dot, and wires the row
 * click to the listener. addData appends later pages to the held list and notifies only the new
 * range. The online dot reads shared state from the ChatUtil singleton, keyed by the item's
 * userID.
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
import com.talnorel.beloveproject.chatutil.ChatUser
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.intf.OnYouLikeListClickListener
import com.talnorel.beloveproject.model.YouLike
import com.talnorel.beloveproject.util.PhotoUrlConvert
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class YouLikeAdapter(val context: Context, var youLike: List<YouLike>, val listener : OnYouLikeListClickListener): RecyclerView.Adapter<YouLikeAdapter.YouLikeViewHolder>() {
    override fun onBindViewHolder(holder: YouLikeViewHolder, position: Int) {
        val item = youLike[position]
        // item.userID is both the key into ChatUtil.likeds and the id handed back to the click
        // listener.
        holder.onBind(item,listener, context,item.userID)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YouLikeViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.viewholder_liked_list,parent,false)
        return YouLikeViewHolder(v)
    }

    override fun getItemCount(): Int {
        return youLike.size
    }
    class YouLikeViewHolder(v : View): RecyclerView.ViewHolder(v){

            @SuppressLint("SetTextI18n")
            fun onBind(item: YouLike, listener: OnYouLikeListClickListener, context: Context, liked: String) {
                // Example: user_name "A", age 25 and from_location "X" give "A ,25 From X"; with
                // from_location null the " From" part is left out entirely.
                tvName.text = "${item.user_name} ,${item.age}${if (item.from_location != null) " From " + item.from_location else ""}"

                // days is compared as text, so only exactly "0" shows the today string; every
                // other value, empty included, goes into the "liked N days ago" template.
                if (item.days == "0"){
                    tvdate.text = context.getString(R.string.you_liked_today)
                }else{
                    tvdate.text = "${context.getString(R.string.you_liked) } ${item.days} ${context.getString(R.string.day_ago)}"
                }

                // The !! throws if getInstance() returns null, so ChatUtil has to exist before any
                // row is bound.
                val chatUtil = ChatUtil.getInstance()!!
                val user : ChatUser? = chatUtil.likeds.get(liked)
                // A user missing from likeds gives null, which fails the == true test and hides
                // the dot just as active false does.
                if (user?.active == true){
                    imgOnline.visibility = View.VISIBLE
                }else{
                    imgOnline.visibility = View.GONE
                }


                // Kotlin's toString on a null profile_picture yields the text "null", and that is
                // what PhotoUrlConvert receives in that case.
                Picasso.with(context).load(PhotoUrlConvert.convertUrl(item.profile_picture.toString())).into(imvProfile)

                // The listener is set again on every bind, so a recycled row reports the item it
                // is showing now.
                itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        listener.OnYouLikeListClick(item, liked)
                    }
                })
            }
            /**
             * These views are looked up once, when the holder is built; onBind only writes to
             * them.
             */
            val tvName      : TextView          = v.findViewById(R.id.tvName)
            val imvProfile  : CircleImageView   = v.findViewById(R.id.imgProfile)
            val tvdate      : TextView          = v.findViewById(R.id.tvLastMessage)
            val imgOnline   : CircleImageView   = v.findViewById(R.id.imv_chat_active)

    }

    fun addData(youLike: List<YouLike>) {
            // The start index is taken before the list grows. Example: 10 rows held and 5 added
            // gives notifyItemRangeInserted(10, 5).
            val positionStart = this.youLike.size
            // On a var read-only List, += builds a new list and reassigns youLike, so the list
            // first given to the constructor is left unchanged.
            this.youLike += youLike
            notifyItemRangeInserted(positionStart, youLike.size)
    }
}
