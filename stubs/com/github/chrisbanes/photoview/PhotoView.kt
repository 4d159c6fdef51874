// Stand-in for PhotoView (not served here): a plain image view, without pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * Lacks PhotoView's setScale and its photo tap listeners.
 */
class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr)
