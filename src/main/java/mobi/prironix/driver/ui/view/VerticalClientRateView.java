/*
 * Vertical variant of ClientRateView: it reports the vertical layout resource and answers true to
 * isVertical through its two overrides.
 */
package mobi.prironix.driver.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import mobi.prironix.driver.R;

public class VerticalClientRateView extends ClientRateView {

    public VerticalClientRateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalClientRateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public VerticalClientRateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    int getIdView() {
        // Layout resource id returned in place of the parent's one.
        return R.layout.view_vertical_client_rate;
    }

    @Override
    boolean isVertical() {
        return true;
    }
}
