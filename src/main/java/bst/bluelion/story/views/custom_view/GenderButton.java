/*
 * Compound toggle for picking a gender: it inflates a layout with a bordered box, a round badge,
 * an icon and a title, and colours them blue for male or pink for female. Gender comes from the
 * XML attribute and defaults to MALE. A click on the box flips checked, redraws, then tells the
 * listener the new state. Every redraw builds fresh drawables from the current gender and checked
 * values.
 */
package bst.bluelion.story.views.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bst.bluelion.story.R;
import bst.bluelion.story.utils.GetResourceUtils;

public class GenderButton extends RelativeLayout implements View.OnClickListener {

  public static int MALE = 0;
  public static int FEMALE = 1;

  /**
   * Writing checked or gender directly does not redraw; the view only catches up on the next
   * setChecked call or click.
   */
  public boolean checked = false;
  public int gender;

  View rl_border;
  View rl_circle;
  ImageView iv_picture;
  TextView tv_title;

  private CallbackListener listener = null;

  private String maleColor = "#90D7FF";
  private String femaleColor = "#FF92CE";
  private String whiteColor = "#FFFFFF";

  public GenderButton(Context context) {
    super(context);
    init();
  }

  public GenderButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Styles are read before init so that its first refreshView already sees the gender set in
    // XML.
    initStyle(attrs);
    init();
  }

  public GenderButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initStyle(attrs);
    init();
  }

  public GenderButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initStyle(attrs);
    init();
  }

  private void initStyle(AttributeSet attrs) {
    //  Attrs
    TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GenderButton, 0, 0);
    try {
      // An unset attribute gives MALE.
      this.gender = a.getInt(R.styleable.GenderButton_gender, MALE);
    } finally {
      a.recycle();
    }
  }

  private void init() {
    LayoutInflater mInflater = LayoutInflater.from(getContext());
    // The layout is inflated without a parent and added below, so the layout_ attributes on its
    // root are not applied.
    View root = mInflater.inflate(R.layout.frame_gender_button, null);

    rl_border = root.findViewById(R.id.rl_root);
    rl_circle = root.findViewById(R.id.rl_image);
    iv_picture = root.findViewById(R.id.iv_picture);
    tv_title = root.findViewById(R.id.tv_title);

    refreshView();

    // Clicks are handled on the inner box, not on the GenderButton itself.
    rl_border.setOnClickListener(this);

    addView(root);
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
    refreshView();
  }

  @Override
  public void onClick(View view) {
    setChecked(!this.checked);
    if (listener != null) {
      listener.onGenderStateChange(this.checked);
    }
  }

  private void refreshView() {
    int title;
    int iconId;
    String color;

    // Any gender value other than FEMALE renders as male.
    if (gender == FEMALE) {
      title = R.string.female;
      color = femaleColor;
      iconId = (checked ? R.drawable.ic_female_selected : R.drawable.ic_female);
    } else {
      title = R.string.male;
      iconId = (checked ? R.drawable.ic_male_selected : R.drawable.ic_male);
      color = maleColor;
    }

    iv_picture.setImageResource(iconId);

    //  Set background
    GradientDrawable gdBorder = new GradientDrawable();
    gdBorder.setStroke(2, Color.parseColor(color));

    // Unchecked shows only a 2 px outline; checked fills the box with the palette colour and turns
    // the badge and title white.
    if (checked) {
      gdBorder.setColor(Color.parseColor(color));
    }

    gdBorder.setCornerRadius(GetResourceUtils.getDimen(getContext(), R.dimen.circle_radius));
    rl_border.setBackground(gdBorder);

    //  Set circle bg
    GradientDrawable gdCircle = new GradientDrawable();
    gdCircle.setColor(Color.parseColor(checked ? whiteColor : color));
    gdCircle.setCornerRadius(GetResourceUtils.getDimen(getContext(), R.dimen.circle_radius));
    rl_circle.setBackground(gdCircle);

    tv_title.setText(title);
    tv_title.setTextColor(Color.parseColor(checked ? whiteColor : color));
  }

  public void setListener(CallbackListener listener) {
    this.listener = listener;
  }

  public interface CallbackListener {
    void onGenderStateChange(boolean newState);
  }
}
