/*
 * A settings row with a caption and a value label. The value string is kept in a field apart from
 * the shown text, which may be a placeholder instead. Visibility doubles as the enabled flag:
 * disabling makes the row GONE, and getValue refuses to answer while it is hidden. The value and
 * restrictions are saved to and restored from a Bundle.
 */
package mobi.prironix.common.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.prironix.common.model.restriction.Restrictions;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;

public class SettingTextItem extends RelativeLayout {

  private static final String VALUE = "va";
  private static final String RESTRICTIONS = "vb";
  private static final String SUPER_STATE = "vc";

  private TextView tvCaption;
  private TextView tvValue;

  private String value;

  private Restrictions restrictions;

  public SettingTextItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public SettingTextItem(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SettingTextItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(attrs);
  }

  private void init(AttributeSet attrs) {
    inflate(getContext(), R.layout.view_setting_text_item, this);

    tvCaption = findViewById(R.id.tv_caption);
    tvValue = findViewById(R.id.tv_value);

    TypedArray a =
        getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SettingTextItem, 0, 0);

    try {
      tvCaption.setText(a.getString(0));
      if (a.hasValue(1)) {
        tvValue.setText(a.getString(1));
      }
    } finally {
      a.recycle();
    }
  }

  /**
   * This is an unchecked cast: the caller chooses T, and a wrong T fails with ClassCastException
   * at the caller's assignment.
   */
  public <T extends Restrictions> T getRestrictions() {
    return (T) restrictions;
  }

  public SettingTextItem setRestrictions(Restrictions restrictions) {
    this.restrictions = restrictions;
    return this;
  }

  public void setCaption(String caption) {
    tvCaption.setText(UiUtils.capitalize(caption));
  }

  public void setNull() {
    setNull(R.string.null_setting_value);
  }

  /**
   * Clears the stored value, so getValue returns null while the label shows the placeholder in
   * normal weight. setValue uses bold, so the font weight tells a set value from an unset one.
   */
  public void setNull(int noValueTextId) {
    this.value = null;
    tvValue.setText(noValueTextId);
    tvValue.setTypeface(null, Typeface.NORMAL);
  }

  public String getValue() {
    // After setEnabled(false) this throws an IllegalStateException whose message includes the
    // caption text.
    if (!isEnabled()) {
      throw new IllegalStateException("Disable item can't return value: " + tvCaption.getText());
    }
    return value;
  }

  public void setValue(String value) {
    this.value = value;
    tvValue.setText(value);
    tvValue.setTypeface(null, Typeface.BOLD);
  }

  @Override
  public boolean isEnabled() {
    return getVisibility() == VISIBLE;
  }

  @Override
  public void setEnabled(boolean enabled) {
    if (enabled) {
      setVisibility(VISIBLE);
    } else {
      setVisibility(GONE);
    }
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Bundle b = new Bundle();

    b.putParcelable(SUPER_STATE, super.onSaveInstanceState());
    b.putString(VALUE, value);
    // Restrictions is stored as a Parcelable and may be null. Restore brings back the fields only;
    // the label text is not rewritten there.
    b.putParcelable(RESTRICTIONS, restrictions);

    return b;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle b = (Bundle) state;

      value = b.getString(VALUE);
      restrictions = b.getParcelable(RESTRICTIONS);
      state = b.getParcelable(SUPER_STATE);
    }

    super.onRestoreInstanceState(state);
  }
}
