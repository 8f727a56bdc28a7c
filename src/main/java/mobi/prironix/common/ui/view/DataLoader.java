/*
 * Switches the screen between a content container and this loader panel. startLoading hides the
 * container and shows a spinner, a message and an optional cancel button. showFullScreenError
 * shows an icon, a message and an optional action button. hideLoading and showSnackBarError bring
 * the container back. attachContainer must run first: startLoading throws without a container, and
 * the other mode methods dereference it directly. An int mode code records the current state and
 * is saved to the instance-state Bundle alongside the superclass state.
 */
package mobi.prironix.common.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.prironix.common.model.ui.ButtonAction;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;

public class DataLoader extends LinearLayout {

  public interface OnCancelActionListener {

    void onCancel();
  }

  /**
   * Mode codes kept in state: init and hideLoading set hidden, startLoading sets progress, and
   * showFullScreenError sets error or fatal. A restore with the key missing yields -1, which
   * matches none of them.
   */
  private static final class State {

    private static final int hidden = 1;
    private static final int progress = 2;
    private static final int error = 3;
    private static final int fatal = 4;
  }

  /**
   * Bundle keys used by the save and restore pair; they must stay distinct so the superclass state
   * is not overwritten.
   */
  private static final String STATE = "va";
  private static final String SUPER_STATE = "vb";

  private ImageView ivError;
  private ProgressBar pbProgress;
  private TextView tvMessage;
  private Button btnAction;
  private Button btnCancel;

  private OnCancelActionListener onCancelActionListener;

  private ViewGroup container;

  private int state;

  public DataLoader(Context context) {
    super(context);
    init();
  }

  public DataLoader(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DataLoader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public DataLoader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    inflate(getContext(), R.layout.view_data_loader, this);

    ivError = findViewById(R.id.iv_error);
    pbProgress = findViewById(R.id.pb_progress);
    tvMessage = findViewById(R.id.tv_message);
    btnAction = findViewById(R.id.btn_action);
    btnCancel = findViewById(R.id.btn_cancel);

    // The loader starts hidden, so the content shows until a loading or error call is made.
    setVisibility(GONE);

    state = State.hidden;
  }

  public DataLoader setOnCancelActionListener(OnCancelActionListener onCancelActionListener) {
    this.onCancelActionListener = onCancelActionListener;
    return this;
  }

  /**
   * Must be called before any mode method; it also makes the container visible at once.
   */
  public void attachContainer(ViewGroup container) {
    this.container = container;
    this.container.setVisibility(VISIBLE);
  }

  @UiThread
  public void startLoading(String message) {
    startLoading(message, null);
  }

  @UiThread
  public void startLoading(@Nullable Runnable runnable) {
    startLoading(null, runnable);
  }

  @UiThread
  public void startLoading(@Nullable String message, @Nullable Runnable runnable) {
    if (container == null) {
      throw new IllegalStateException("container is null");
    }
    // Container and loader are shown alternately, and every mode switch sets both of them.
    container.setVisibility(GONE);

    setVisibility(VISIBLE);

    ivError.setVisibility(GONE);
    pbProgress.setVisibility(VISIBLE);

    if (message != null) {
      tvMessage.setText(message);
    } else {
      tvMessage.setText(R.string.please_wait);
    }

    // Drops any retry callback left by an earlier error screen.
    btnAction.setOnClickListener(null);
    btnAction.setVisibility(GONE);
    if (runnable != null) {
      // A click runs the caller's runnable first and then calls the listener given to
      // setOnCancelActionListener.
      btnCancel.setOnClickListener(view -> {
        runnable.run();
        onCancelActionListener.onCancel();
      });
      btnCancel.setVisibility(VISIBLE);
    } else {
      btnCancel.setOnClickListener(null);
      btnCancel.setVisibility(GONE);
    }

    state = State.progress;
  }

  @UiThread
  public void hideLoading() {
    // Both click listeners are cleared so callbacks from the previous screen cannot fire once the
    // loader is gone. The action button's visibility is set again by the next startLoading or
    // showFullScreenError call.
    btnAction.setOnClickListener(null);
    btnCancel.setOnClickListener(null);
    btnCancel.setVisibility(GONE);
    setVisibility(GONE);
    container.setVisibility(VISIBLE);

    state = State.hidden;
  }

  @UiThread
  public void showFullScreenError(boolean fatal, @DrawableRes int icon, @NonNull Object message, @Nullable ButtonAction action) {
    container.setVisibility(GONE);
    setVisibility(VISIBLE);

    pbProgress.setVisibility(GONE);

    ivError.setImageResource(icon);
    ivError.setVisibility(VISIBLE);

    // An Integer is taken as a string resource id and resolved by setText(int). Any other object
    // is shown through toString, for example an exception message.
    if(message instanceof Integer) {
      tvMessage.setText(((Integer) message).intValue());
    } else {
      tvMessage.setText(message.toString());
    }

    btnCancel.setOnClickListener(null);
    btnCancel.setVisibility(GONE);

    if (action != null) {
      btnAction.setText(action.getButtonTextResId());
      btnAction.setOnClickListener(view -> action.run());
      btnAction.setVisibility(VISIBLE);
    } else {
      btnAction.setOnClickListener(null);
      btnAction.setVisibility(GONE);
    }

    // isError reports only the non-fatal error, so a fatal screen counts as neither progress nor
    // error.
    state = fatal ? State.fatal : State.error;
  }

  @UiThread
  public void showSnackBarError(@StringRes int message) {
    hideLoading();
    // hideLoading runs first so the container is visible again before the snackbar is attached to
    // it.
    SnackbarUtils.showShortSnackbar(container, message);
  }

  @UiThread
  public boolean isProgress() {
    return state == State.progress;
  }

  @UiThread
  public boolean isError() {
    return state == State.error;
  }

  /**
   * Returns true only while the cancel button is visible and callOnClick finds a listener. That
   * happens after startLoading with a runnable. Hide and error screens hide the button, so the
   * result is then false.
   */
  public boolean cancel() {
    if (btnCancel.getVisibility() == VISIBLE) {
      return btnCancel.callOnClick();
    }

    return false;
  }

  @Override
  public Parcelable onSaveInstanceState() {
    Bundle b = new Bundle();

    // The superclass state is nested under its own key so restore can unwrap it and hand it back
    // to super.
    b.putParcelable(SUPER_STATE, super.onSaveInstanceState());
    b.putInt(STATE, state);

    return b;
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle b = (Bundle) state;

      // Only the mode code is read back; no view visibility is changed here.
      this.state = b.getInt(STATE, -1);
      // The parameter is replaced by the nested superclass state, so super receives the Parcelable
      // it produced. A non-Bundle argument is passed through unchanged.
      state = b.getParcelable(SUPER_STATE);
    }

    super.onRestoreInstanceState(state);
  }
}
