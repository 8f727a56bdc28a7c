/*
 * Shows a formatted number next to a unit abbreviation, using three text views: before, value and
 * after. Only one of before and after is shown, chosen by the unit's display setting. Text sizes
 * are fixed from attributes at inflation. The unit size comes from an explicit scale, or from the
 * default scale when none is given. Without an explicit scale, each setValue resizes the unit
 * label by the unit's size class.
 */
package mobi.prironix.common.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import mobi.prironix.common.model.Unit;
import mobi.prironix.common.model.logic.DistanceUnit;
import mobi.prironix.common.model.logic.UnitDisplaySize;
import mobi.prironix.common.model.logic.UnitDisplayType;
import mobi.prironix.common.utils.FormatUtils;
import mobi.prironix.driver.R;

public class UnitView extends LinearLayout {

  /**
   * For example, a 40 px value size gives a 33 px unit label.
   */
  private static final float DEFAULT_UNIT_SCALE = 0.825f;

  private TextView tvBefore;
  private TextView tvValue;
  private TextView tvAfter;

  /**
   * Both start at -1. unitTextSize stays -1 unless the scale attribute is positive, and setValue
   * checks that to decide whether to resize the unit label.
   */
  private float valueTextSize = -1;

  private float unitTextSize = -1;

  public UnitView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public UnitView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public UnitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(attrs);
  }

  /**
   * Shows the raw text with no unit; both side labels are hidden.
   */
  public void setUndefinedValue(@NonNull String value) {
    tvValue.setText(value);
    tvBefore.setVisibility(GONE);
    tvAfter.setVisibility(GONE);
  }

  protected void setValue(@NonNull String value, @NonNull Unit unit) {
    tvValue.setText(value);

    TextView unitView;
    if (unit.getDisplay().isAfter()) {
      tvAfter.setText(unit.getAbbreviation(getContext()));
      tvAfter.setVisibility(VISIBLE);
      tvBefore.setVisibility(GONE);
      unitView = tvAfter;
    } else {
      tvBefore.setText(unit.getAbbreviation(getContext()));
      tvBefore.setVisibility(VISIBLE);
      tvAfter.setVisibility(GONE);
      unitView = tvBefore;
    }

    // This runs only without an explicit unit scale. For a 40 px value, small units get 33 px and
    // other units get 40 px. With an explicit scale, the size set in setAttributes is kept.
    if (unitTextSize < 0) {
      if (unit.getUnitSize() == UnitDisplaySize.small) {
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize * DEFAULT_UNIT_SCALE);
      } else {
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
      }
    }
  }

  public void setValue(@NonNull Number value, @NonNull Unit unit) {
    setValue(FormatUtils.format(value, getContext()), unit);
  }

  public void setValue(@NonNull BigDecimal value, @NonNull DistanceUnit unit) {
    // The distance is converted by the unit's getValue before formatting, then shown with that
    // unit's abbreviation.
    setValue(FormatUtils.format(unit.getValue(value), getContext()), unit);
  }

  public void setTypeface(Typeface typeface, int textStyle) {
    tvBefore.setTypeface(typeface, textStyle);
    tvValue.setTypeface(typeface, textStyle);
    tvAfter.setTypeface(typeface, textStyle);
  }

  public void setValueTypeface(Typeface typeface, int textStyle) {
    tvValue.setTypeface(typeface, textStyle);
  }

  public void setTextColor(@ColorInt int color) {
    tvValue.setTextColor(color);
    tvAfter.setTextColor(color);
    tvBefore.setTextColor(color);
  }

  /**
   * Multiplies the current pixel sizes, so repeated calls compound: a scale of 0.5 applied twice
   * gives a quarter. A later setValue without an explicit scale resizes the unit label from
   * valueTextSize, which this method does not change.
   */
  public void setTextSizeChange(float scale) {
    tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvValue.getTextSize() * scale);
    tvAfter.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvAfter.getTextSize() * scale);
    tvBefore.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvBefore.getTextSize() * scale);
  }

  private void init(AttributeSet attrs) {
    inflate(getContext(), R.layout.view_unit, this);

    tvBefore = findViewById(R.id.tv_before);
    tvValue = findViewById(R.id.tv_value);
    tvAfter = findViewById(R.id.tv_after);

    // Clears any text from the layout so nothing shows until a value is set or the attributes
    // supply one.
    tvBefore.setText("");
    tvAfter.setText("");
    tvValue.setText("");

    setAttributes(attrs);
  }

  private void setAttributes(AttributeSet attrs) {
    final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.UnitView);

    // Value size in px comes from the attribute at index 5, falling back to the dimension
    // resource.
    valueTextSize =
        a.getDimension(5, getContext().getResources()
            .getDimension(R.dimen.unit_view_value_text_size));

    float unitTextSize;

    // A positive scale at index 7 fixes the unit size in the field. A zero, negative or absent
    // scale leaves the field at -1 and uses the default scale. For example, 40 px with a scale of
    // 0.5 gives 20 px.
    final float unitScale = a.getFloat(7, -1);
    if (unitScale > 0) {
      this.unitTextSize = valueTextSize * unitScale;
      unitTextSize = this.unitTextSize;
    } else {
      unitTextSize = valueTextSize * DEFAULT_UNIT_SCALE;
    }

    final int textColor =
        a.getColor(4, getContext().getResources().getColor(
            R.color.unit_view_value_color));

    final int valueTextStyle = a.getInt(6, 0);
    // The unit style falls back to the value style when index 3 is absent. Both default to 0.
    final int unitTextStyle = a.getInt(3, valueTextStyle);

    setupTextViewStyle(valueTextStyle, unitTextStyle);

    tvAfter.setTextColor(textColor);
    tvBefore.setTextColor(textColor);
    tvAfter.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitTextSize);
    tvBefore.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitTextSize);

    tvValue.setTextColor(textColor);
    tvValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);

    // This must run before recycle because it still reads the TypedArray.
    setupTestValuesIfPresent(a);

    a.recycle();
  }

  private void setupTextViewStyle(int valueTextStyle, int unitTextStyle) {
    tvValue.setTypeface(null, valueTextStyle);
    tvAfter.setTypeface(null, unitTextStyle);
    tvBefore.setTypeface(null, unitTextStyle);
  }

  private void setupTestValuesIfPresent(TypedArray a) {
    if (a.hasValue(2)) {
      tvValue.setText(a.getString(2));
    }

    UnitDisplayType type = UnitDisplayType.before;
    // The side defaults to before. It becomes after only when the attribute at index 0 equals the
    // after constant's ordinal, so this depends on the enum's declaration order.
    if (a.hasValue(0) && a.getInt(0, 0) == UnitDisplayType.after.ordinal()) {
      type = UnitDisplayType.after;
    }

    // Without text at index 1, both side labels keep the visibility set in the layout.
    if (a.hasValue(1)) {
      if (type == UnitDisplayType.after) {
        tvAfter.setText(a.getString(1));
        tvAfter.setVisibility(VISIBLE);
        tvBefore.setVisibility(GONE);
      } else {
        tvBefore.setText(a.getString(1));
        tvBefore.setVisibility(VISIBLE);
        tvAfter.setVisibility(GONE);
      }
    }
  }
}
