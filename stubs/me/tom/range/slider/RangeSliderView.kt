// Stand-in for RangeSliderView (me.tom.range.slider, not served here): a track over a list of values
// with a min and a max thumb. Dragging a thumb or setMinAndMaxValue moves them, and the listener is
// told each change.
package me.tom.range.slider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

class RangeSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnValueChangedListener {
        fun onValueChanged(minValue: Int, maxValue: Int)
    }

    private val thumbRadius = 12 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4 * resources.displayMetrics.density }
    private var values: List<Int> = emptyList()
    private var minIndex = 0
    private var maxIndex = 0
    private var draggingMin = false
    private var listener: OnValueChangedListener? = null

    /** The values the thumbs step through, in order; the thumbs go to both ends. */
    fun setRangeValues(values: ArrayList<Int>) {
        this.values = ArrayList(values)
        moveThumbs(0, values.size - 1)
    }

    /** Both values must be among the range values. */
    fun setMinAndMaxValue(minValue: Int, maxValue: Int) {
        moveThumbs(values.indexOf(minValue), values.indexOf(maxValue))
    }

    fun setOnValueChangedListener(listener: OnValueChangedListener) {
        this.listener = listener
    }

    private fun moveThumbs(newMinIndex: Int, newMaxIndex: Int) {
        if (newMinIndex == minIndex && newMaxIndex == maxIndex) {
            return
        }
        minIndex = newMinIndex
        maxIndex = newMaxIndex
        invalidate()
        listener?.onValueChanged(values[minIndex], values[maxIndex])
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((2 * thumbRadius).roundToInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val centreY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        paint.color = Color.LTGRAY
        canvas.drawLine(xOf(0), centreY, xOf(values.size - 1), centreY, paint)
        paint.color = Color.DKGRAY
        canvas.drawLine(xOf(minIndex), centreY, xOf(maxIndex), centreY, paint)
        canvas.drawCircle(xOf(minIndex), centreY, thumbRadius, paint)
        canvas.drawCircle(xOf(maxIndex), centreY, thumbRadius, paint)
    }

    /** The thumb nearer the touch follows the finger, and cannot pass the other one. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (values.isEmpty()) {
            return false
        }
        val index = indexAt(event.x)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                draggingMin = index < minIndex || (index <= maxIndex && index - minIndex <= maxIndex - index)
                drag(index)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> drag(index)
        }
        return true
    }

    private fun drag(index: Int) {
        if (draggingMin) {
            moveThumbs(index.coerceAtMost(maxIndex), maxIndex)
        } else {
            moveThumbs(minIndex, index.coerceAtLeast(minIndex))
        }
    }

    private fun xOf(index: Int): Float {
        val steps = (values.size - 1).coerceAtLeast(1)
        return paddingLeft + thumbRadius + (width - paddingLeft - paddingRight - 2 * thumbRadius) * index / steps
    }

    private fun indexAt(x: Float): Int {
        val steps = (values.size - 1).coerceAtLeast(1)
        val fraction = (x - paddingLeft - thumbRadius) / (width - paddingLeft - paddingRight - 2 * thumbRadius)
        return (fraction * steps).roundToInt().coerceIn(0, values.size - 1)
    }
}
