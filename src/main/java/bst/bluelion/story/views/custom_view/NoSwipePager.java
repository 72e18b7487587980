/*
 * ViewPager that ignores touch gestures while paging is disabled, while page changes made in code
 * still work.
 */
package bst.bluelion.story.views.custom_view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; setCurrentItem still changes the page.
 */
public class NoSwipePager extends ViewPager {

    private boolean enabled = true;

    public NoSwipePager(Context context) {
        super(context);
    }

    public NoSwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * When disabled the event is not consumed and super never sees it, so no drag starts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return enabled && super.onTouchEvent(event);
    }

    /**
     * Returning false when disabled lets child views still receive their touches; the pager never
     * takes them over for a swipe.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enabled && super.onInterceptTouchEvent(event);
    }
}
