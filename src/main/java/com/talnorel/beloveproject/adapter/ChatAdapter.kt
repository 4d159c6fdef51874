/*
 * Shows a conversation, choosing one of four row layouts by two tests: whether a message's user_id
 * matches the logged-in user, and whether its type id is text. The users list is read by position:
 * entry 0 supplies the avatar for own messages and entry 1 for the other person's. Text rows show
 * the message text, and image rows load the url with Glide. Tapping an image opens a preview for
 * photos or a location screen for anything else. Tapping an avatar opens that sender's detail
 * screen.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.activity.MatchingDetailActivity
import com.talnorel.beloveproject.activity.PreviewImageActivity
import com.talnorel.beloveproject.activity.ShareLocation
import com.talnorel.beloveproject.constant.Constant
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.model.Chat
import com.talnorel.beloveproject.model.Singleton
import com.talnorel.beloveproject.model.User
import com.talnorel.beloveproject.util.PhotoUrlConvert
import com.talnorel.beloveproject.util.SetImage

import de.hdodenhof.circleimageview.CircleImageView

import java.text.ParseException
import java.util.ArrayList

class ChatAdapter(private val chats: ArrayList<Chat>, private val users: ArrayList<User>, val context: Context) : RecyclerView.Adapter<ChatAdapter.ChatTextViewHolder>() {


    var parent: ViewGroup? = null
    var view: View? = null
    /**
     * This is read once when the adapter is built, so Singleton.loginUser must already be set or
     * the !! throws.
     */
    val userId = Singleton.loginUser!!.user.id
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatTextViewHolder {
        // parent and view keep the most recent values from each creation; view is overwritten
        // every time.
        this.parent = parent
        // 1: own text, 2: other's text, 3: own image, 4: other's image
        when (viewType) {
            Constant.CHAT_TEXT_SENDER -> view= LayoutInflater.from(parent.context).inflate(R.layout.viewholder_chat_text_sender, parent, false)
            Constant.CHAT_TEXT_RECEIVER -> view = LayoutInflater.from(parent.context).inflate(R.layout.viewholder_chat_text_receiver, parent, false)
            Constant.CHAT_IMAGE_SENDER -> view = LayoutInflater.from(parent.context).inflate(R.layout.viewholder_chat_image_sender, parent, false)
            Constant.CHAT_IMAGE_RECEIVER -> view = LayoutInflater.from(parent.context).inflate(R.layout.viewholder_chat_image_receiver, parent, false)
        }
        // view is always set here, because getItemViewType returns only these four constants.
        return ChatTextViewHolder(view!!)
    }

    override fun getItemViewType(position: Int): Int {
        // For example, a text message from the logged-in user maps to CHAT_TEXT_SENDER. Another
        // user's message of any non-text type, including a null type, maps to CHAT_IMAGE_RECEIVER.
        return if (chats[position].user_id == userId) {
            if (chats[position].type?.id == Constant.CHAT_TYPE_TEXT) Constant.CHAT_TEXT_SENDER
            else Constant.CHAT_IMAGE_SENDER
        } else {
            if (chats[position].type?.id == Constant.CHAT_TYPE_TEXT) Constant.CHAT_TEXT_RECEIVER
            else Constant.CHAT_IMAGE_RECEIVER
        }
    }

    override fun getItemCount(): Int = chats.size

    override fun onBindViewHolder(holder: ChatTextViewHolder, position: Int) {
        // This makes the same split as getItemViewType, so each holder's layout matches its bind
        // call. users must hold at least two entries.
        if (chats[position].type?.id == Constant.CHAT_TYPE_TEXT) {
            if (chats[position].user_id == userId) holder.bindText(users[0], chats[position])
            else holder.bindText(users[1], chats[position])
        } else if (chats[position].user_id == userId) holder.bindImage(chats[position], users[0], context)
        else holder.bindImage(chats[position], users[1], context)
    }

    /**
     * Viewholder
     */
    class ChatTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * One holder class serves all four layouts, so every layout must contain imgProfile
         * because it is declared non-null. The other views are reached through ?. so a layout can
         * leave them out.
         */
        private val imgProfile: CircleImageView = itemView.findViewById(R.id.imgProfile)
        private val txtChat = itemView.findViewById<TextView>(R.id.txt_chat)
        private val txtTime = itemView.findViewById<TextView>(R.id.txt_time)
        private val image = itemView.findViewById<ImageView>(R.id.image)
        private val progress = itemView.findViewById<ProgressBar>(R.id.chatImageProgressBar)

        fun bindText(user: User, chat: Chat) {
            // sent_date is parsed as "yyyy-MM-dd HH:mm:ss" and shown as a weekday name with
            // 12-hour time and AM/PM. On a ParseException the recycled view keeps its earlier
            // text.
            if (chat.showTimeStamp) {
            txtTime?.visibility = View.VISIBLE
            try {
                txtTime?.text = Utils.formatDate(chat.sent_date, "yyyy-MM-dd HH:mm:ss", "EEEE hh:mm a")
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            } else txtTime?.visibility = View.GONE
            SetImage.setImageCircle(user.userPhoto, R.drawable.profile_placeholder, imgProfile)
            // This click handler starts the activity through SetImage.context, not the adapter's
            // context.
            imgProfile.setOnClickListener {
                val intent = Intent(SetImage.context, MatchingDetailActivity::class.java)
                intent.putExtra("userId", chat.user_id)
                intent.putExtra("intentFrom", "fromChat")
                SetImage.context?.startActivity(intent)
            }
            txtChat?.text = chat.type?.text
        }

        fun bindImage(chat: Chat, user: User, context: Context) {
            if (chat.showTimeStamp) {
            txtTime?.visibility = View.VISIBLE
            try {
                txtTime?.text = Utils.formatDate(chat.sent_date, "yyyy-MM-dd HH:mm:ss", "EEEE hh:mm a")
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            }else txtTime?.visibility = View.GONE

            // With no url, the progress bar shows and the image is cleared and gets no click handler.
            if (!TextUtils.isEmpty(chat.type?.url)) {
                // The view's progress bar is hidden as soon as the load is requested, without
                // waiting for it to finish.
                Glide.with(SetImage.context!!).load(PhotoUrlConvert.convertUrl(chat.type!!.url)).into(image!!)
                progress!!.visibility = View.GONE
                image?.setOnClickListener {
                    // type 2 is a photo; anything else is a shared location
                    if (chat.type?.id == Constant.CHAT_TYPE_PHOTO) {
                        val intent = Intent(context, PreviewImageActivity::class.java)
                        intent.putExtra("url", chat.type?.url)
                        context.startActivity(intent)
                    } else {
                        val intent = Intent(context, ShareLocation::class.java)
                        intent.putExtra("latitude", chat.type?.latitude)
                        intent.putExtra("longitude", chat.type?.longitude)
                        context.startActivity(intent)
                    }
                }

            } else {
                // Clearing cancels any Glide load still pending for this recycled view. Removing
                // the listener stops a tap from opening an earlier message's content.
                Glide.with(context).clear(image!!)
                progress?.visibility = View.VISIBLE
                image?.setOnClickListener(null)
            }
            imgProfile.setOnClickListener {
                val intent = Intent(context, MatchingDetailActivity::class.java)
                intent.putExtra("userId", chat.user_id)
                intent.putExtra("intentFrom", "fromChat")
                context.startActivity(intent)
            }
            // The avatar is set after the click handler, the reverse of the order in bindText.
            SetImage.setImageCircle(user.userPhoto, R.drawable.profile_placeholder, imgProfile)
        }
    }
}
