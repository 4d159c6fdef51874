/*
 * Shows FAQ categories as rows, and each row holds a nested RecyclerView of that category's
 * questions. Binding a row builds a new FaqChildAdapter for that category's subContent and passes
 * it a listener. When a question header is tapped, the listener collapses its answer view if it is
 * open. Otherwise it expands it and, after a short delay, reports a window-relative y offset
 * through FaqChildClick so the host can act on it.
 */
package com.talnorel.beloveproject.adapter

import android.content.Context
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.constant.Utils
import com.talnorel.beloveproject.custom_layout.ExpandCollapseView
import com.talnorel.beloveproject.model.FaqCategory

class FaqAdapter(
    var categories: List<FaqCategory>,
    val context: Context,
    val FaqItemClick: FaqChildClick
) :
    RecyclerView.Adapter<FaqAdapter.MyViewHolder>() {
    /**
     * Replaced on every bind, so it only refers to the child adapter of the most recently bound
     * row.
     */
    var adapter: FaqChildAdapter? = null

    interface FaqChildClick {
        fun faqClick(position: Int)
    }

    override fun getItemCount() = categories.size


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.txtTitle.text = categories.get(position).name
        // A fresh layout manager and child adapter are attached on every bind, because recycled
        // holders may still carry another category's list.
        holder.child_recycler.layoutManager = LinearLayoutManager(context)
        adapter = FaqChildAdapter(
            categories.get(position).subContent,
            context,
            object : FaqChildAdapter.FaqChildViewHolder.OntxtQuestionClickListenerFYS {
                override fun ontxtQuestion(item: String, view: ExpandCollapseView) {
                    if (view.isExpanded) {
                        view.collapse()
                    } else {
                        // The window position is read before expand() runs, so it reflects where
                        // the view sat while it was still collapsed.
                        val location = IntArray(2)
                        view.getLocationInWindow(location)
                        view.expand()
                        Handler().postDelayed({
                            // Subtracts 130 times Utils.getScreenDpi(context) from the view's top
                            // y and truncates the result. For example, a y of 900 with a factor of
                            // 2.0 gives 900 - 260 = 640, which is passed to faqClick.
                            FaqItemClick.faqClick((location[1] - (130 * Utils.getScreenDpi(context))).toInt())
                        }, 200)

                    }
                }

            }
        )
        holder.child_recycler.adapter = adapter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.custom_faq_item_layout, parent, false)
        return MyViewHolder(view)
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var txtTitle = itemView.findViewById<TextView>(R.id.txtCategory_title)
        val child_recycler = itemView.findViewById<RecyclerView>(R.id.recyclerView_child)


    }

}
