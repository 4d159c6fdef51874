// Stand-in for SwipeStack (link.fls.swipestack, a modified 0.3.0; not served here): shows the
// adapter's views from the current position as a stack, the current one on top. The top view is
// dragged left or right by touch (past a third of the width it is swiped) or swiped by
// swipeTopViewToLeft/Right(); moves are instant. Java, because the app sets the adapter both as a
// property and with setAdapter().
package link.fls.swipestack;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class SwipeStack extends FrameLayout {
    private static final int STACK_SIZE = 3;

    private Adapter adapter;
    private int currentPosition;
    private SwipeStackListener listener;
    private OnSwipeProgress onSwipeProgress;
    private final int touchSlop;
    private float downX;
    private float downY;

    /** A change of the data shows the stack again from the current position. */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            showStack();
        }

        @Override
        public void onInvalidated() {
            showStack();
        }
    };

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();
    }

    /** Told the drag of the top view as a share of the stack's width, from -1 (left) to 1 (right); 0 when it ends. */
    public interface OnSwipeProgress {
        void onSwipe(float swipeProgress);
    }

    public SwipeStack(Context context) {
        this(context, null);
    }

    public SwipeStack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeStack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads no layout attributes, so stack size, spacing and swipe directions stay fixed,
        // unlike SwipeStack, which reads them from the AttributeSet.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** A new adapter is shown from its first view. */
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataSetObserver);
        currentPosition = 0;
        showStack();
    }

    public void setListener(SwipeStackListener listener) {
        this.listener = listener;
    }

    public void setOnSwipeProgressListener(OnSwipeProgress onSwipeProgress) {
        this.onSwipeProgress = onSwipeProgress;
    }

    public void resetStack() {
        currentPosition = 0;
        showStack();
    }

    /** Brings the last swiped view back on top. */
    public void restoreView() {
        if (currentPosition > 0) {
            currentPosition--;
            showStack();
        }
    }

    public void swipeTopViewToLeft() {
        swipeTopView(false);
    }

    public void swipeTopViewToRight() {
        swipeTopView(true);
    }

    private void swipeTopView(boolean toRight) {
        if (getChildCount() == 0) {
            return;
        }
        int position = currentPosition;
        // The listener is told at once, whereas SwipeStack tells it after the swipe animation
        // ends.
        currentPosition++;
        showStack();
        if (listener == null) {
            return;
        }
        if (toRight) {
            listener.onViewSwipedToRight(position);
        } else {
            listener.onViewSwipedToLeft(position);
        }
        if (currentPosition == adapter.getCount()) {
            listener.onStackEmpty();
        }
    }

    /**
     * Views are always made anew: the app's adapter hands back a recycled view unchanged. The top
     * view takes every touch that reaches it, so the views under it get none.
     */
    private void showStack() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int end = Math.min(currentPosition + STACK_SIZE, adapter.getCount());
        for (int position = currentPosition; position < end; position++) {
            // The views lie exactly on top of each other, without the library's spacing between
            // stacked views.
            addView(adapter.getView(position, null, this), 0);
        }
        if (getChildCount() > 0) {
            getChildAt(getChildCount() - 1).setOnTouchListener((view, event) -> true);
        }
    }

    /** A sideways move past the touch slop takes the gesture from the views inside. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float distanceX = Math.abs(event.getX() - downX);
                return distanceX > touchSlop && distanceX > Math.abs(event.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        View topView = getChildAt(getChildCount() - 1);
        float distanceX = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The top view is only shifted, not rotated as the library's is while dragged.
                topView.setTranslationX(distanceX);
                if (onSwipeProgress != null) {
                    onSwipeProgress.onSwipe(Math.max(-1f, Math.min(1f, distanceX / getWidth())));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                topView.setTranslationX(0f);
                if (onSwipeProgress != null) {
                    onSwipeProgress.onSwipe(0f);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(distanceX) > getWidth() / 3f) {
                    swipeTopView(distanceX > 0);
                }
                return true;
            default:
                return true;
        }
    }
}
