/*
 * Lists the questions of one FAQ category. Each row shows the question text and an answer rendered
 * as HTML in a WebView. A tap on the row's header is forwarded, together with the row's
 * ExpandCollapseView, to the listener supplied by the parent adapter, which decides whether to
 * expand or collapse it.
 */
package com.talnorel.beloveproject.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView

import com.talnorel.beloveproject.R
import com.talnorel.beloveproject.custom_layout.ExpandCollapseView
import com.talnorel.beloveproject.model.SubContent

class FaqChildAdapter(
    var subContents: List<SubContent>,
    val context: Context,
    val ontxtQuestionClickListener: FaqChildAdapter.FaqChildViewHolder.OntxtQuestionClickListenerFYS
) :
    RecyclerView.Adapter<FaqChildAdapter.FaqChildViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqChildViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.custom_faq_child_item_layout, parent, false)
        return FaqChildViewHolder(view)
    }

    override fun onBindViewHolder(holder: FaqChildViewHolder, position: Int) {
        // Passes the same listener to every row, so rows differ only in their SubContent.
        holder.bindView(subContents.get(position), ontxtQuestionClickListener)
    }


    override fun getItemCount() = subContents.size


    class FaqChildViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val answer = view.findViewById<WebView>(R.id.webviewAnswer)
        val txtQuestion = view.findViewById<TextView>(R.id.txtQuestion)
        val first_drop_down = view.findViewById<RelativeLayout>(R.id.first_drop_down)

        @SuppressLint("SetJavaScriptEnabled")
        fun bindView(
            subContent: SubContent,
            ontxtQuestionClickListener: OntxtQuestionClickListenerFYS
        ) {
            // Looks up the ExpandCollapseView by id at click time and hands it with the question
            // name. This way the listener toggles only this row's answer container.
            first_drop_down.setOnClickListener { ontxtQuestionClickListener.ontxtQuestion(subContent.name,itemView.findViewById(R.id.ExpandAns)) }
            val webSetting: WebSettings = answer.getSettings()
            webSetting.setJavaScriptEnabled(true)
            // Renders the description string as HTML in UTF-8 rather than loading it from a URL.
            // It is reloaded on every bind.
            answer.loadDataWithBaseURL("", subContent.description, "text/html", "UTF-8", "")
            txtQuestion.setText(subContent.name)
        }
        /**
         * Implemented by FaqAdapter, which holds the expand and collapse logic.
         */
        interface OntxtQuestionClickListenerFYS {
            fun ontxtQuestion(item: String,view: ExpandCollapseView)
        }
    }
}
