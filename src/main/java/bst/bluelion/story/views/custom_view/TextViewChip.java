/*
 * Text view styled as a chip with the pressed-state background, centred text and fixed padding,
 * clickable by default.
 */
package bst.bluelion.story.views.custom_view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import bst.bluelion.story.R;

public class TextViewChip extends TextView {

  public TextViewChip(Context context) {
    super(context);
    init();
  }

  public TextViewChip(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public TextViewChip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    setBackgroundResource(R.drawable.press_state_chip);
    // Padding is in raw pixels, 20 on the sides and 18 on top and bottom, and replaces any padding
    // from XML.
    setPadding(20, 18, 20, 18);
    setClickable(true);
    setGravity(Gravity.CENTER);
  }
}
