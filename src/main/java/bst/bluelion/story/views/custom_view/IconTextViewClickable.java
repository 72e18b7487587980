/*
 * Text view with a height-scaled drawable beside the text, on the left for iconPosition 0 and on
 * the right otherwise, that also fades while pressed. The icon is sized once, on the first global
 * layout, from the measured height less vertical padding and iconMargin; setDrawable resizes it
 * straight away. While the view is enabled, touches are handled here instead of by TextView. A
 * press dims it to 70% opacity, and a release restores it and fires the click.
 */
package bst.bluelion.story.views.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.GetResourceUtils;

public class IconTextViewClickable extends TextView {

  public int iconMargin;
  public int iconPosition;
  private Drawable drawable;

  public IconTextViewClickable(Context context) {
    super(context);
    init();
  }

  public IconTextViewClickable(Context context, AttributeSet attrs) {
    super(context, attrs);
    initStyle(attrs);
    init();
  }

  public IconTextViewClickable(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initStyle(attrs);
    init();
  }

  public void setDrawable(int drawableResourceId) {
    drawable = GetResourceUtils.getDrawableRes(getContext(), drawableResourceId);
    setIcon();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (isEnabled()) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          setAlpha(0.7f);

          // Consuming the down event makes this view receive the rest of the gesture.
          return true;

        case MotionEvent.ACTION_UP:
          setAlpha(1f);
          // The click fires on any release, even outside the view, because the position is not
          // checked.
          performClick();

          return true;

        case MotionEvent.ACTION_CANCEL:
          setAlpha(1f);

          return true;

        default:
          // Moves and other actions are not consumed and leave the alpha as it is.
          return false;
      }
    } else {
      // When the view is disabled, TextView's own handling applies and there is no dimming.
      return super.onTouchEvent(event);
    }
  }

  private void initStyle(AttributeSet attrs) {
    //  Attrs
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconTextView, 0, 0);
    try {
      this.drawable = a.getDrawable(R.styleable.IconTextView_iconDrawable);
      this.iconPosition = a.getInt(R.styleable.IconTextView_iconPosition, 0);
      this.iconMargin = (int) a.getDimension(R.styleable.IconTextView_iconMargin, 0);
    } finally {
      a.recycle();
    }
  }

  private void init() {
    setIncludeFontPadding(false);
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        setIcon();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });
  }

  private void setIcon() {
    if (drawable == null) return;

    final int paddingH = this.getPaddingTop() + this.getPaddingBottom() + iconMargin;
    // For example, 90 px high with 15+15 padding and no margin gives 60, so a 32x16 drawable
    // becomes 120x60.
    final int heightDraw = getMeasuredHeight() - paddingH;
    final int widthtDraw = drawable.getIntrinsicWidth() * heightDraw / drawable.getIntrinsicHeight();
    drawable.setBounds(0, 0, widthtDraw, heightDraw);

    if (iconPosition == 0) {
      this.setCompoundDrawables(drawable, null, null, null);
    } else {
      this.setCompoundDrawables(null, null, drawable, null);
    }
  }
}
