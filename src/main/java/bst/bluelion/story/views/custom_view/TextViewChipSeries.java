/*
 * Chip-styled text view with the same pressed-state background, centred text and clickability as a
 * chip, but with no padding of its own.
 */
package bst.bluelion.story.views.custom_view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import bst.bluelion.story.R;

public class TextViewChipSeries extends TextView {

  public TextViewChipSeries(Context context) {
    super(context);
    init();
  }

  public TextViewChipSeries(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public TextViewChipSeries(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    // This is applied after the XML attributes, so it replaces any background set in the layout.
    setBackgroundResource(R.drawable.press_state_chip);
    setClickable(true);
    setGravity(Gravity.CENTER);
  }
}
