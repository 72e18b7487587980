// Stand-in for the IndicatorSeekBar library's change event.
package com.warkiz.widget;

/**
 * Holds only progress and fromUser here; the library's SeekParams also carries the seek bar and a
 * float progress.
 */
public class SeekParams {
    public final int progress;
    public final boolean fromUser;

    SeekParams(int progress, boolean fromUser) {
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
