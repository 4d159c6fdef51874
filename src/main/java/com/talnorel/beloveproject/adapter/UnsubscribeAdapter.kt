/*
 * Shows a list of Unsubscribe items as a single-choice list in which one row at a time is drawn as
 * selected, tracked by checkedPosition. onCreateViewHolder stores the parent's context, which bind
 * and the click handler later read through context!!. onBindViewHolder passes the listener on, so
 * the listener must be set before any row binds. Tapping a row marks it at once, asks the adapter
 * to redraw the previous selection so it loses its mark, moves checkedPosition, then reports the
 * item to the listener.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.intf.OnUnsubscribeClickListener
import com.talnorel.beloveproject.model.Unsubscribe

data class UnsubscribeAdapter(var context: Context? = null, var list: ArrayList<Unsubscribe> = arrayListOf(), var listener: OnUnsubscribeClickListener? = null): RecyclerView.Adapter<UnsubscribeAdapter.UnsubscribeViewHolder>() {

    /**
     * Starts at 0, so the first row is shown selected before any tap.
     */
    internal var checkedPosition = 0

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): UnsubscribeViewHolder {
        // Replaces any context given to the constructor with the parent's context.
        context = viewGroup.context
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.unsubscripe_item_view,viewGroup,false)
        return UnsubscribeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: UnsubscribeViewHolder, position: Int) {
        val data = list[position]
        holder.bind(data, listener!!)
    }

    inner class UnsubscribeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private var textView: TextView = view.findViewById(R.id.unSubscribeTitleTextView)
        internal var imageView: ImageView = view.findViewById(R.id.imageView)
        internal var container: RelativeLayout = view.findViewById(R.id.unSubscribeContainer)

        fun bind(item: Unsubscribe, listener: OnUnsubscribeClickListener) {

            // The selected or plain look is set on every bind, because recycled holders keep the
            // look of the row they showed before.
            if(checkedPosition == adapterPosition) {
                setBackgroundItemView(context!!,container, imageView,R.drawable.bg_select,R.drawable.ic_check_mark)
            } else {
                setBackgroundItemView(context!!,container, imageView,R.drawable.border_radius_medium,R.drawable.ic_uncheck_mark)
            }
            textView.text = item.title
            itemView.setOnClickListener {
                // Marks the tapped row directly instead of waiting for a rebind.
                setBackgroundItemView(context!!,container, imageView,R.drawable.bg_select,R.drawable.ic_check_mark)
                if (checkedPosition != adapterPosition) {
                    // Rebinds the old row so it gets the unchecked look. For example, with row 0
                    // selected, tapping row 3 draws row 3 checked, redraws row 0 unchecked and
                    // sets checkedPosition to 3.
                    notifyItemChanged(checkedPosition)
                    checkedPosition = adapterPosition
                }
                // Called on every tap, including a tap on the row that is already selected.
                listener.onClick(item)
            }
        }
    }

    internal fun setBackgroundItemView(
        context: Context,
        view: RelativeLayout,
        imageView: ImageView,
        backgroundId: Int,
        icon: Int) {
        view.background = ContextCompat.getDrawable(context, backgroundId)
        imageView.setImageDrawable(ContextCompat.getDrawable(context, icon))
    }
}
