/*
 * Text view styled as a round button, with centred white text on the round_button_bg drawable, and
 * clickable.
 */
package bst.bluelion.story.views.custom_view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import bst.bluelion.story.R;

public class RoundButton extends AppCompatTextView {

  public RoundButton(Context context) {
    super(context);
    init();
  }

  public RoundButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public RoundButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    // This runs after the XML attributes are applied, so it overrides any background, gravity or
    // text colour set in the layout.
    setBackgroundResource(R.drawable.round_button_bg);
    setGravity(Gravity.CENTER);
    setTextColor(Color.parseColor("#ffffff"));
    setClickable(true);
  }
}
