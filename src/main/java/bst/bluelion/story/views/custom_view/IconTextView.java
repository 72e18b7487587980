/*
 * Text view with one drawable beside the text, on the left when iconPosition is 0 and on the right
 * for any other value. The drawable is scaled so its height fills the view minus vertical padding
 * and iconMargin. Sizing waits for the first global layout, since the height measures 0 until
 * then, and runs only that once. setDrawable resizes immediately with whatever height is measured
 * at that moment.
 */
package bst.bluelion.story.views.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.GetResourceUtils;

public class IconTextView extends TextView {

  public int iconMargin;
  public int iconPosition;
  private Drawable drawable;

  public IconTextView(Context context) {
    super(context);
    init();
  }

  public IconTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initStyle(attrs);
    init();
  }

  public IconTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initStyle(attrs);
    init();
  }

  public void setDrawable(int drawableResourceId) {
    drawable = GetResourceUtils.getDrawableRes(getContext(), drawableResourceId);
    setIcon();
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
    // For example, 100 px tall with 10+10 padding and a margin of 20 gives 60, so a 24x24 drawable
    // becomes 60x60. Width uses integer division, so fractions are dropped.
    final int heightDraw = getMeasuredHeight() - paddingH;
    final int widthtDraw = drawable.getIntrinsicWidth() * heightDraw / drawable.getIntrinsicHeight();
    drawable.setBounds(0, 0, widthtDraw, heightDraw);

    // iconMargin only shrinks the icon's height; it adds no gap between the icon and the text.
    if (iconPosition == 0) {
      this.setCompoundDrawables(drawable, null, null, null);
    } else {
      this.setCompoundDrawables(null, null, drawable, null);
    }
  }
}
