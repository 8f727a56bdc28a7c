package mobi.prironix.common.utils;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hannesdorfmann.swipeback.SwipeBack;

import java.util.List;

import mobi.prironix.common.model.item.Item;
import mobi.prironix.common.ui.listener.TextWatcherListener;
import mobi.prironix.common.ui.view.FloatingActionButtonBehavior;

public final class UiUtils {

    /**
     * Never claims the move, so an edge drag always starts the swipe-back gesture.
     */
    public static SwipeBack.OnInterceptMoveEventListener createEnabledMoveEventListener() {
        return (v, delta, x, y) -> false;
    }

    /**
     * Claims every move for the touched view, so swipe-back never starts; this is how a screen
     * blocks going back.
     */
    public static SwipeBack.OnInterceptMoveEventListener createDisabledMoveEventListener() {
        return (v, delta, x, y) -> true;
    }

    /**
     * Lifts the view above a snackbar. The behaviour only acts on a direct child of a
     * CoordinatorLayout; a view placed elsewhere has nothing to follow and is left as it is.
     */
    public static void addFloatActionButtonBehaviour(Context context, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) params).setBehavior(new FloatingActionButtonBehavior(context, null));
        }
    }

    /**
     * Unchecks every drawer item, then checks item; null leaves none checked, for screens that
     * have no drawer entry.
     */
    public static void updateCheckedState(NavigationView navigationView, @Nullable MenuItem item) {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setChecked(false);
        }
        if (item != null) {
            item.setChecked(true);
        }
    }

    public static void animateImage(Context context, ImageView view, @AnimRes int animationId) {
        view.startAnimation(AnimationUtils.loadAnimation(context, animationId));
    }

    /**
     * The tag tells ValidationListener.onValidationFailed where to show the message; the label is
     * hidden again as soon as the user edits the field.
     */
    public static void bindErrorView(TextView view, TextView errorView) {
        view.setTag(errorView);
        view.addTextChangedListener(new TextWatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                errorView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * As above, with the message shown by the TextInputLayout wrapping the field; editing clears
     * it.
     */
    public static void bindErrorView(EditText view, TextInputLayout wrapper) {
        view.setTag(wrapper);
        view.addTextChangedListener(new TextWatcherListener() {
            @Override
            public void afterTextChanged(Editable s) {
                wrapper.setError(null);
            }
        });
    }

    /**
     * Selects the item whose code equals value, otherwise the one whose code equals defaultValue.
     * The items must be in the spinner adapter's order. When neither is found the selection stays.
     */
    public static <T> void setSpinnerSelectedValue(Spinner spinner, List<? extends Item<T>> items,
                                                   @Nullable T value, @Nullable T defaultValue) {
        int position = indexOf(items, value);
        if (position < 0) {
            position = indexOf(items, defaultValue);
        }
        if (position >= 0) {
            spinner.setSelection(position);
        }
    }

    private static <T> int indexOf(List<? extends Item<T>> items, @Nullable T code) {
        if (code != null) {
            for (int i = 0; i < items.size(); i++) {
                if (code.equals(items.get(i).getCode())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Upper-cases the first character, e.g. "surcharge" becomes "Surcharge".
     */
    public static String capitalize(@NonNull String text) {
        if (text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * An HTML anchor, for texts that are shown through Html.fromHtml.
     */
    public static String formatLink(String caption, String url) {
        return "<a href=\"" + url + "\">" + caption + "</a>";
    }

    /**
     * Underlined text for a TextView that acts as a link through its own click listener.
     */
    public static CharSequence makeLink(String text) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return link;
    }

    private UiUtils() {
    }
}
