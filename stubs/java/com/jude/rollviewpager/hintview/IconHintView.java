// Stand-in for RollViewPager's icon page indicator: one dot per page, the current one highlighted.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Each page gets an ImageView dot showing normalResId; setCurrent swaps the old dot back and gives
 * the new one focusResId, skipping positions out of range.
 */
public class IconHintView extends LinearLayout {
    private final int focusResId;
    private final int normalResId;
    private int current = -1;

    public IconHintView(Context context, int focusResId, int normalResId) {
        super(context);
        this.focusResId = focusResId;
        this.normalResId = normalResId;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Called by RollPagerView: one dot per page. */
    public void setPageCount(int count) {
        removeAllViews();
        int margin = Math.round(3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(normalResId);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            addView(dot, lp);
        }
        current = -1;
    }

    /** Called by RollPagerView: marks the page shown. */
    public void setCurrent(int position) {
        if (position == current) {
            return;
        }
        if (current >= 0 && current < getChildCount()) {
            ((ImageView) getChildAt(current)).setImageResource(normalResId);
        }
        if (position >= 0 && position < getChildCount()) {
            ((ImageView) getChildAt(position)).setImageResource(focusResId);
        }
        current = position;
    }
}
