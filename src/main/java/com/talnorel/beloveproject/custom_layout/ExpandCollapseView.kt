/*
 * A FrameLayout that shows or hides its content and records which in isExpanded.
 */
package com.talnorel.beloveproject.custom_layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A container whose content is shown when expanded and hidden when collapsed. It starts collapsed.
 */
class ExpandCollapseView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Only expand and collapse set this, which keeps it in step with visibility.
     */
    var isExpanded = false
        private set

    init {
        visibility = View.GONE
    }

    fun expand() {
        isExpanded = true
        visibility = View.VISIBLE
    }

    fun collapse() {
        isExpanded = false
        visibility = View.GONE
    }
}
