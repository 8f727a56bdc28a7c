/*
 * A settings row made of a caption and a checkbox. The caption text and the initial checked value
 * come from the view's XML attributes. Afterwards the checked state is read and written through
 * isChecked and setChecked.
 */
package mobi.prironix.common.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.prironix.driver.R;

public class SettingCheckboxItem extends RelativeLayout {

  private CheckBox cbCheckBoxValue;

  public SettingCheckboxItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public SettingCheckboxItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SettingCheckboxItem(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    inflate(getContext(), R.layout.view_setting_checkbox_item, this);

    TextView tvCaption = findViewById(R.id.tv_caption);
    cbCheckBoxValue = findViewById(R.id.cb_value);
    // The checkbox ignores taps itself, so its state changes only through setChecked.
    cbCheckBoxValue.setClickable(false);

    TypedArray a =
        getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SettingCheckboxItem, 0,
            0);

    try {
      tvCaption.setText(a.getString(0));
      // The checked state is set only when the attribute at index 1 is present. Otherwise the
      // checkbox keeps the value from the layout.
      if (a.hasValue(1)) {
        cbCheckBoxValue.setChecked(a.getBoolean(1, false));
      }
    } finally {
      a.recycle();
    }
  }

  public boolean isChecked() {
    return cbCheckBoxValue.isChecked();
  }

  public void setChecked(boolean checked) {
    cbCheckBoxValue.setChecked(checked);
  }
}
