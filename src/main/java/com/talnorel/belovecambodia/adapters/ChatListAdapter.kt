/*
 * Shows a user's chats in a RecyclerView, keeping the full list and a filtered copy that rows are
 * drawn from. setFilter rebuilds the copy from favorite and online flags, and onBindViewHolder
 * fills each row from it, reading online state from ChatUtil's friends map. It then hands the row
 * to ViewHolder.Bind, which sets the name, last message and star and wires the star and row taps.
 * Favorite checks compare a chat's favorite collection with ChatUtil's current user id, so
 * ChatUtil.instance and its user must be set before filtering or binding.
 */
package com.talnorel.belovecambodia.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.chatutil.ChatUtil
import com.talnorel.beloveproject.model.ChatList
import com.talnorel.beloveproject.util.PhotoUrlConvert
import com.talnorel.beloveproject.util.SetImage

import de.hdodenhof.circleimageview.CircleImageView

class ChatListAdapter : RecyclerView.Adapter<ChatListAdapter.ViewHolder>{

    /**
     * Used to inflate rows and to load profile images.
     */
    val context: Context

    /**
     * Full list as passed in; the adapter never changes it, and every filter starts again from it.
     */
    val chatList: ArrayList<ChatList>
    /**
     * The rows actually shown; its size is the item count and positions index into it.
     */
    var filteredChatList :ArrayList<ChatList>
    var filterFavorite: Boolean = false
    var filterOnline: Boolean = false
    /**
     * Passed to every bound row so a row tap reaches it.
     */
    private var listener: OnChatClickListener


    constructor(chatList: ArrayList<ChatList>, context: Context, listener: OnChatClickListener){
        this.chatList = chatList
        this.filteredChatList = ArrayList(chatList)
        this.context = context
        this.listener = listener

        filteredChatList = ArrayList(chatList)
    }

    /**
     * Builds a new filtered list but does not notify the adapter, so the caller must refresh it
     * for the rows to change. A false flag lets every chat pass that test: with both false the
     * result is a copy of all chats, with only filterOnline true just chats whose isActive is set
     * remain.
     */
    fun setFilter(filterFavorite: Boolean, filterOnline: Boolean) {
        this.filterFavorite = filterFavorite
        this.filterOnline = filterOnline

        filteredChatList = ArrayList(chatList.filter { e ->
            val matchFavorite: Boolean =
                if(filterFavorite) e.favorite.contains(ChatUtil.instance!!.user!!.id) else true
            val matchOnline: Boolean =
                if(filterOnline) e.isActive else true
            matchFavorite && matchOnline
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        val itemView = LayoutInflater.from(context).inflate(R.layout.viewholder_chat_list, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
       return filteredChatList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // With the favorite filter on, the online check below is skipped. The online check reads
        // the live friends map, not the row's isActive; a chat missing from it counts as offline.
        if(filterFavorite) {
            if(!filteredChatList[position].favorite.contains(ChatUtil.instance!!.user!!.id)) return
        }
        else if(filterOnline && ChatUtil.instance?.friends?.get(filteredChatList[position].id.toString())?.active != true) return

        holder.tvName.text = filteredChatList[position].name
        holder.tvLastMsg.text = filteredChatList[position].name

        // The stored photo value is converted to a URL first, and ic_user is shown in its place.
        val photoUrl = PhotoUrlConvert.convertUrl(filteredChatList[position].photo)
        SetImage.setImageCircleWithContext(context, photoUrl, R.mipmap.ic_user, holder.imgUser)

        // A chat missing from the friends map, or with no active value, counts as offline and
        // hides the dot.
        val isActive = ChatUtil.instance?.friends?.get(filteredChatList[position].id.toString())?.active ?: false

        if(isActive){
            holder.img_active.visibility = View.VISIBLE
        } else{
            holder.img_active.visibility = View.GONE
        }


        if (filteredChatList[position].isLike){
            holder.img_star.setImageResource(R.drawable.img_star)
        } else {
            holder.img_star.setImageResource(R.drawable.img_star_blur)
        }


        // Bind sets the name, last message and star again from the chat, so its values are the
        // ones left on screen.
        holder.Bind(context, filteredChatList[position],listener)
    }


    /**
     * Looks up each row's views once, when the holder is created.
     */
    class ViewHolder: RecyclerView.ViewHolder {


        val imgUser: CircleImageView = itemView.findViewById(R.id.imgProfile)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvLastMsg: TextView = itemView.findViewById(R.id.tvLastMessage)
        val img_star : ImageView = itemView.findViewById(R.id.imv_star)
        val lytSwipe: LinearLayout = itemView.findViewById(R.id.lytSwipe)
        val img_active: CircleImageView = itemView.findViewById(R.id.imv_chat_active)
        val lytBlockUser: RelativeLayout = itemView.findViewById(R.id.lytBlockUser)


        constructor(itemView: View) : super(itemView) {

        }

        /*  Bind data */
        @SuppressLint("ClickableViewAccessibility")
        fun Bind(context: Context, chat: ChatList, listener: OnChatClickListener) {

            tvName.text = chat.name
            tvLastMsg.text = chat.last_message

            if (chat.favorite.contains(ChatUtil.instance!!.user!!.id)){
                img_star.setImageResource(R.drawable.img_star)
            } else {
                img_star.setImageResource(R.drawable.img_star_blur)
            }

            // Tapping toggles the favorite through ChatUtil by chat key, then shows the opposite
            // of the state read from this row's chat.favorite, so the icon flips at once.
            img_star.setOnClickListener{
                ChatUtil.instance!!.setFavoriteChat(chat.key)
                if (chat.favorite.contains(ChatUtil.instance!!.user!!.id)){
                    img_star.setImageResource(R.drawable.img_star_blur)
                } else {
                    img_star.setImageResource(R.drawable.img_star)
                }
            }

            // The tap reports the chat bound at that moment, which changes as the holder is
            // reused.
            itemView.setOnClickListener {
                listener.OnChatListClick(chat)
            }
        }

    }





    /**
     * Receives the chat of a tapped row.
     */
    interface OnChatClickListener {
        fun OnChatListClick(item: ChatList)
    }


}
