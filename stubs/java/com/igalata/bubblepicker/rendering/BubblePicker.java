// Stand-in for Bubble-Picker's GL picker: a ViewGroup of round, selectable TextViews that float gently.
package com.igalata.bubblepicker.rendering;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.igalata.bubblepicker.adapter.BubblePickerAdapter;
import com.igalata.bubblepicker.model.PickerItem;

/**
 * Turns each adapter item into an oval TextView with the item's title and text colour, tinted from
 * the eight-colour palette in turn; a tap toggles selection, adding a white outline and scaling to
 * 1.2. Measuring tries every column count from 1 to the item count and keeps the one whose cells
 * give the largest bubble, each 85% of its cell. For example, 5 items in a 300 by 200 box: 3
 * columns give min(100, 100)=100, beating 2 columns' min(150, 66)=66. Layout centres each row,
 * short last rows included. Between onResume and onPause, a looping six-second animator drifts
 * each bubble by up to 4 dp.
 */
public class BubblePicker extends ViewGroup {
    private static final int[] PALETTE = {0xFFFF8A80, 0xFFFFB74D, 0xFF81C784, 0xFF4FC3F7,
            0xFF9575CD, 0xFFF06292, 0xFF4DB6AC, 0xFFFFD54F};

    private final float density;
    private int cols = 1;
    private int rows = 1;
    private int cellW;
    private int cellH;
    private boolean running;
    private ValueAnimator floater;

    public BubblePicker(Context context) {
        this(context, null);
    }

    public BubblePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    /** Builds one bubble (child TextView) per adapter item, in adapter order. */
    public void setAdapter(BubblePickerAdapter adapter) {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getTotalCount();
        for (int i = 0; i < count; i++) {
            PickerItem item = adapter.getItem(i);
            addView(bubble(item, PALETTE[i % PALETTE.length]));
        }
    }

    /** There is no separate surface here; the picker always draws in normal view order. */
    public void setZOrderOnTop(boolean onTop) {
    }

    /** Starts the floating animation. */
    public void onResume() {
        running = true;
        startFloating();
    }

    /** Stops the floating animation. */
    public void onPause() {
        running = false;
        stopFloating();
    }

    private TextView bubble(PickerItem item, int color) {
        final TextView tv = new TextView(getContext());
        tv.setText(item == null ? null : item.getTitle());
        tv.setTextColor(item == null ? Color.WHITE : item.getTextColor());
        tv.setGravity(Gravity.CENTER);
        tv.setMaxLines(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        int pad = Math.round(6 * density);
        tv.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        tv.setBackground(bg);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !v.isSelected();
                v.setSelected(selected);
                ((GradientDrawable) v.getBackground()).setStroke(
                        selected ? Math.round(3 * density) : 0, Color.WHITE);
                v.animate().scaleX(selected ? 1.2f : 1f).scaleY(selected ? 1.2f : 1f)
                        .setDuration(150).start();
            }
        });
        return tv;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int n = getChildCount();
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int h;
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY) {
            h = MeasureSpec.getSize(heightSpec);
        } else {
            int c = Math.max(1, Math.min(n, 4));
            h = ((n + c - 1) / c) * (w / c);
            if (MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST) {
                h = Math.min(h, MeasureSpec.getSize(heightSpec));
            }
        }
        setMeasuredDimension(w, h);
        // Pick the column count that gives the largest bubbles.
        int best = 0;
        for (int c = 1; c <= Math.max(1, n); c++) {
            int r = (Math.max(1, n) + c - 1) / c;
            int d = Math.min(w / c, h / r);
            if (d > best) {
                best = d;
                cols = c;
                rows = r;
            }
        }
        cellW = w / cols;
        cellH = h / rows;
        int diameter = Math.round(Math.min(cellW, cellH) * 0.85f);
        int spec = MeasureSpec.makeMeasureSpec(diameter, MeasureSpec.EXACTLY);
        for (int i = 0; i < n; i++) {
            getChildAt(i).measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int n = getChildCount();
        int top = (getHeight() - rows * cellH) / 2;
        for (int i = 0; i < n; i++) {
            View child = getChildAt(i);
            int row = i / cols;
            int inRow = Math.min(cols, n - row * cols);
            int left = (getWidth() - inRow * cellW) / 2;
            int cx = left + (i % cols) * cellW + cellW / 2;
            int cy = top + row * cellH + cellH / 2;
            int d = child.getMeasuredWidth();
            child.layout(cx - d / 2, cy - d / 2, cx - d / 2 + d, cy - d / 2 + d);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            startFloating();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopFloating();
        super.onDetachedFromWindow();
    }

    private void startFloating() {
        if (floater != null) {
            return;
        }
        final float amp = 4 * density;
        floater = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        floater.setDuration(6000);
        floater.setRepeatCount(ValueAnimator.INFINITE);
        floater.setInterpolator(new LinearInterpolator());
        floater.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float phase = (Float) animation.getAnimatedValue();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.setTranslationX(amp * (float) Math.sin(phase + i * 1.3));
                    child.setTranslationY(amp * (float) Math.cos(phase + i * 0.9));
                }
            }
        });
        floater.start();
    }

    private void stopFloating() {
        if (floater == null) {
            return;
        }
        floater.cancel();
        floater = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(0f);
            getChildAt(i).setTranslationY(0f);
        }
    }
}
