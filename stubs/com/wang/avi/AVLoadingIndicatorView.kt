// Stand-in for AVLoadingIndicatorView (com.wang.avi, not served here): an indeterminate ProgressBar
// that show() and hide() make visible or gone. It reads no indicator* layout attributes.
package com.wang.avi

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    fun show() {
        // Shown at once, without the library's delayed show and minimum show time.
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
