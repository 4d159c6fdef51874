// Stand-in for SpinKit's SpinKitView (not served here): an indeterminate ProgressBar that spins a
// Circle unless given another sprite. It reads no SpinKit_* layout attributes.
package com.github.ybq.android.spinkit

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.github.ybq.android.spinkit.style.Circle

/**
 * Unlike SpinKit's SpinKitView, it has no setColor.
 */
class SpinKitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    init {
        isIndeterminate = true
        indeterminateDrawable = Circle()
    }
}
