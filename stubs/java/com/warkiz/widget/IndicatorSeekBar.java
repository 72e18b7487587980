// Stand-in for the IndicatorSeekBar library's seek bar: a plain SeekBar reporting through OnSeekChangeListener.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Here the seek bar extends SeekBar, whereas the library's IndicatorSeekBar extends View and draws
 * its own track and thumb.
 */
public class IndicatorSeekBar extends SeekBar {
    private OnSeekChangeListener listener;
    private boolean tracking;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onSeeking(new SeekParams(progress, fromUser));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /** Progress set from code is ignored while the user drags, so a position updater cannot fight the drag. */
    @Override
    public synchronized void setProgress(int progress) {
        if (!tracking) {
            super.setProgress(progress);
        }
    }
}
