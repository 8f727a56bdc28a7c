/*
 * Base for single-value input screens. The static buildBundle packs the input parameters, optional
 * restrictions, extra args and the current value into the fragment arguments, and the getters read
 * them back. findViews and customizeFragment, both meant to be called through super, bind the
 * notes text and the bottom button container and give the container floating-action-button
 * behaviour. Subclasses then fill the notes with setNotes and return their result to the host
 * activity.
 */
package mobi.prironix.common.ui.fragment.input;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.prironix.common.model.restriction.Restrictions;
import mobi.prironix.common.model.ui.InputValueParams;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.R;

public abstract class AbstractInputFragment extends BaseFragment {

    /**
     * Argument keys. Subclasses read CURRENT_VALUE with the getter that matches the type
     * buildBundle stored it under.
     */
    protected static final String INPUT_VALUE_PARAMS = "fb";
    protected static final String RESTRICTIONS = "fc";
    protected static final String CURRENT_VALUE = "fd";
    public static final String ARGS = "fa";

    private TextView tvNotes;
    private ViewGroup llBtnContainer;

    /**
     * Same as the four-argument form, with no extra args.
     */
    protected static Bundle buildBundle(@NonNull InputValueParams valueParams, @Nullable Object currentValue, @Nullable Restrictions restrictions) {
        return buildBundle(valueParams, currentValue, restrictions, null);
    }

    @NonNull
    protected static Bundle buildBundle(@NonNull InputValueParams valueParams, @Nullable Object currentValue,
                                        @Nullable Restrictions restrictions, @Nullable Bundle args) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INPUT_VALUE_PARAMS, valueParams);
        bundle.putParcelable(RESTRICTIONS, restrictions);
        bundle.putParcelable(ARGS, args);
        // A null current value is not stored, so getString yields null and getBoolean its default.
        // Otherwise the type picks the putter: a Parcelable or Boolean is stored as is and
        // anything else as its string, e.g. Integer 42 becomes "42".
        if (currentValue != null) {
            if (currentValue instanceof Parcelable) {
                bundle.putParcelable(CURRENT_VALUE, (Parcelable) currentValue);
            } else if (currentValue instanceof Boolean) {
                bundle.putBoolean(CURRENT_VALUE, (Boolean) currentValue);
            } else {
                bundle.putString(CURRENT_VALUE, String.valueOf(currentValue));
            }
        }
        return bundle;
    }

    @SuppressWarnings("unchecked")
    protected <T> T getRestrictions() {
        return (T) getArguments().getParcelable(RESTRICTIONS);
    }

    protected InputValueParams getInputValueParams() {
        return getArguments().getParcelable(INPUT_VALUE_PARAMS);
    }

    @CallSuper
    @Override
    protected void findViews(View view) {
        // setNotes uses tvNotes without a null check, so the layout needs tv_notes before setNotes
        // is called.
        tvNotes = (TextView) view.findViewById(R.id.tv_notes);
        llBtnContainer = (ViewGroup) view.findViewById(R.id.vg_bottom_control);
    }

    @CallSuper
    @Override
    protected void customizeFragment(boolean savedInstanceStateExists, @NonNull Bundle savedInstanceState) {
        addFloatActionButtonBehaviour(llBtnContainer);
    }

    /**
     * Text containing "href" is treated as HTML and given a LinkMovementMethod so its links
     * respond to taps; other text is shown as given. A null note hides the view instead of leaving
     * an empty gap.
     */
    protected final void setNotes(InputValueParams valueParams) {
        CharSequence notes = valueParams.getNotes(getContext());
        if (notes != null) {
            if (notes.toString().contains("href")) {
                tvNotes.setText(Html.fromHtml(notes.toString()));
                tvNotes.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tvNotes.setText(notes);
            }
            tvNotes.setVisibility(View.VISIBLE);
        } else {
            tvNotes.setVisibility(View.GONE);
        }
    }

    protected final TextView getTvNotes() {
        return tvNotes;
    }
}
