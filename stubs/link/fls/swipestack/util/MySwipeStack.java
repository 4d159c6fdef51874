// Stand-in for the app's modified SwipeStack view class (link.fls.swipestack.util, not served here):
// the stack the layouts name; all of its work is in SwipeStack.
package link.fls.swipestack.util;

import android.content.Context;
import android.util.AttributeSet;

import link.fls.swipestack.SwipeStack;

public class MySwipeStack extends SwipeStack {

    public MySwipeStack(Context context) {
        super(context);
    }

    public MySwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwipeStack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
