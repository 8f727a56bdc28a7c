/*
 * A compound button that inflates its own layout of icon, caption, indicator strip and progress
 * bar into itself, fills the icon and caption from the standard src and text XML attributes, and
 * switches between three looks through setState. Every constructor ends in init, which leaves the
 * button in the disabled look; any other look needs a later setState call.
 */
package mobi.prironix.driver.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.prironix.driver.R;

/**
 * One button of the work map's toggle panel: an icon and a caption (android:src and android:text
 * in the panel layout) over an indicator strip that shows the button's state. While a change is
 * being saved, a small progress bar takes the strip's place.
 */
public class ToggleIndicatorButton extends LinearLayout {

    public enum State {
        enabled, disabled, progress
    }

    /**
     * The order of this array fixes the indexes read back in init: index 0 is src and index 1 is
     * text, so adding or reordering attributes means changing those indexes too.
     */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text};

    private ImageView ivIcon;
    private TextView tvCaption;
    private View vIndicator;
    private ProgressBar pbProgress;

    public ToggleIndicatorButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ToggleIndicatorButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public ToggleIndicatorButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        setOrientation(VERTICAL);
        setClickable(true);
        // Inflating with this as the root attaches the layout's views as children of this
        // LinearLayout, which is why the findViewById calls below find them here.
        inflate(getContext(), R.layout.view_toggle_indicator_button, this);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvCaption = (TextView) findViewById(R.id.tv_caption);
        vIndicator = findViewById(R.id.v_indicator);
        pbProgress = (ProgressBar) findViewById(R.id.pb_progress);

        // When an attribute has no value, getDrawable and getText give null, which leaves the icon
        // or caption empty.
        TypedArray a = getContext().obtainStyledAttributes(attrs, ATTRS);
        try {
            ivIcon.setImageDrawable(a.getDrawable(0));
            tvCaption.setText(a.getText(1));
        } finally {
            // Recycled in finally so the TypedArray is released even if setting the drawable or
            // text throws.
            a.recycle();
        }
        setState(State.disabled);
    }

    /**
     * Progress shows the spinner in place of the strip; enabled and disabled both show the strip,
     * in the accent colour for enabled and grey otherwise. For example, setState(enabled) hides
     * the spinner and shows an accent strip, while setState(progress) leaves a hidden grey strip
     * that the next call recolours.
     */
    public void setState(@NonNull State state) {
        pbProgress.setVisibility(state == State.progress ? VISIBLE : GONE);
        vIndicator.setVisibility(state == State.progress ? GONE : VISIBLE);
        vIndicator.setBackgroundResource(state == State.enabled
                ? R.color.colorAccent : android.R.color.darker_gray);
    }
}
