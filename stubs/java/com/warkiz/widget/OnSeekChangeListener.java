// Stand-in for the IndicatorSeekBar library's change listener.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    /** Called for every progress change, from a drag (fromUser true) or from code (fromUser false). */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
