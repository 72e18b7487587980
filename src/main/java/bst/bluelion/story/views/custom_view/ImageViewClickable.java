/*
 * Image view that shows a press by dropping to 70% opacity. When the finger lifts, it restores
 * full opacity and performs its click; a cancelled gesture only restores the opacity.
 */
package bst.bluelion.story.views.custom_view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewClickable extends ImageView {

  public ImageViewClickable(Context context) {
    super(context);
    init();
  }

  public ImageViewClickable(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ImageViewClickable(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public void init() {
    this.setClickable(true);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (isEnabled()) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          setAlpha(0.7f);

          return true;

        // Release triggers the click wherever the finger lifts, because there is no bounds check.
        case MotionEvent.ACTION_UP:
          setAlpha(1f);
          performClick();

          return true;

        case MotionEvent.ACTION_CANCEL:
          setAlpha(1f);

          return true;

        default:
          return false;
      }
    } else {
      // A disabled view skips the dimming and falls back to ImageView's handling.
      return super.onTouchEvent(event);
    }
  }
}
