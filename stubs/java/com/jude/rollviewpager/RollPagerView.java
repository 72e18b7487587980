// Stand-in for RollViewPager's banner: a ViewPager with page dots and auto-play.
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jude.rollviewpager.hintview.IconHintView;

/**
 * Fills itself with a ViewPager and may show an IconHintView centred at the bottom, kept in step
 * with the selected page. When not paused and not touched, with more than one page, a posted task
 * advances one page every three seconds, wrapping from the last to the first. A press cancels the
 * task and release reposts it. Adapter changes refresh the dots and restart the delay.
 */
public class RollPagerView extends RelativeLayout {
    static final long ROLL_DELAY_MS = 3000;

    private final ViewPager pager;
    private IconHintView hintView;
    private PagerAdapter adapter;
    private boolean paused;
    private boolean touching;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            int count = pageCount();
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            schedule();
        }
    };

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshHint();
            schedule();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    hintView.setCurrent(position);
                }
            }
        });
    }

    /** The pager that shows the pages; callers may configure it directly. */
    public ViewPager getViewPager() {
        return pager;
    }

    /** Replaces any previous hint view; the dots sit centred at the bottom. */
    public void setHintView(IconHintView hint) {
        if (hintView != null) {
            removeView(hintView);
        }
        hintView = hint;
        if (hint != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(ALIGN_PARENT_BOTTOM);
            lp.addRule(CENTER_HORIZONTAL);
            lp.bottomMargin = Math.round(8 * getResources().getDisplayMetrics().density);
            addView(hint, lp);
            refreshHint();
        }
    }

    /** Shows the adapter's pages from page 0, refreshes the dots and (unless paused) auto-plays. */
    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        pager.setAdapter(newAdapter);
        if (newAdapter != null) {
            newAdapter.registerDataSetObserver(observer);
            pager.setCurrentItem(0, false);
        }
        refreshHint();
        schedule();
    }

    /** Stops auto-play; the banner then moves only when swiped. */
    public void pause() {
        paused = true;
        removeCallbacks(roll);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            removeCallbacks(roll);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(roll);
        super.onDetachedFromWindow();
    }

    private int pageCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void refreshHint() {
        if (hintView != null) {
            hintView.setPageCount(pageCount());
            hintView.setCurrent(pager.getCurrentItem());
        }
    }

    private void schedule() {
        removeCallbacks(roll);
        if (!paused && !touching && pageCount() > 1) {
            postDelayed(roll, ROLL_DELAY_MS);
        }
    }
}
