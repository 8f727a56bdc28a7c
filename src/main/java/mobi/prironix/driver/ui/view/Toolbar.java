/*
 * Custom title bar that switches between two modes: a titled mode, with the caption shown and the
 * SOS area hidden, and an imaged mode, with the caption hidden and the SOS button shown. init
 * inflates the layout, hides the GPS and network error icons and starts in titled mode with no
 * navigation action. Most click handlers look up the hosting activity from the context and cast it
 * to BaseToolbarActivity, so that activity type is required for the hamburger, SOS and error icons
 * to work. The mode number and caption survive a save and restore through a Bundle.
 */
package mobi.prironix.driver.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ui.base.BaseToolbarActivity;

public class Toolbar extends RelativeLayout {

    /**
     * Bundle keys for the mode number, the parent view state and the caption; they must differ so
     * the entries do not overwrite each other.
     */
    private static final String STATE = "va";
    private static final String SUPER_STATE = "vb";
    private static final String CAPTION = "vc";

    private ViewGroup sosContainer;
    private ImageView sos;
    private ImageView toolbarIcon;
    private TextView toolbarTitle;
    private ImageView helpIcon;
    private ImageView gpsOfflineError;
    private ImageView networkOfflineError;

    /**
     * Holds State.titled or State.imaged as set by the setup methods, or -1 after a restore from a
     * Bundle that lacks the key.
     */
    private int state;

    public Toolbar(Context context) {
        super(context);
        init();
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_toolbar, this);

        toolbarIcon = (ImageView) findViewById(R.id.toolbar_icon);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        sosContainer = (ViewGroup) findViewById(R.id.sos_container);
        sos = (ImageView) findViewById(R.id.iv_sos);
        helpIcon = (ImageView) findViewById(R.id.help);

        gpsOfflineError = (ImageView) findViewById(R.id.iv_gps_offline);
        gpsOfflineError.setOnClickListener(view ->
                ((BaseToolbarActivity) AndroidUtils.getActivity((getContext()))).onGPSOfflineClicked());
        // Error icons start hidden and appear only through showGPSOfflineError or
        // showNetworkOfflineError.
        gpsOfflineError.setVisibility(GONE);

        networkOfflineError = (ImageView) findViewById(R.id.iv_network_offline);
        networkOfflineError.setOnClickListener(view ->
                ((BaseToolbarActivity) AndroidUtils.getActivity((getContext()))).onNetworkOfflineClicked());
        networkOfflineError.setVisibility(GONE);

        setupTitledWithNoAction();
    }

    public void showGPSOfflineError() {
        gpsOfflineError.setVisibility(VISIBLE);
        // The scale animation stays on the icon until the matching hide method clears it.
        UiUtils.animateImage(getContext(), gpsOfflineError, R.anim.scale);
    }

    public void hideGPSOfflineError() {
        gpsOfflineError.clearAnimation();
        gpsOfflineError.setVisibility(GONE);
    }

    public void showNetworkOfflineError() {
        networkOfflineError.setVisibility(VISIBLE);
        UiUtils.animateImage(getContext(), networkOfflineError, R.anim.scale);
    }

    public void hideNetworkOfflineError() {
        networkOfflineError.clearAnimation();
        networkOfflineError.setVisibility(GONE);
    }

    public void setupTitledWithBackAction() {
        state = State.titled;
        sosContainer.setVisibility(GONE);
        toolbarTitle.setVisibility(VISIBLE);

        toolbarIcon.setImageResource(R.drawable.ic_nav_back_light);
        // Back goes through the activity's own onBackPressed, so this handler needs no
        // BaseToolbarActivity cast.
        toolbarIcon.setOnClickListener(view -> AndroidUtils.getActivity((getContext()))
                .onBackPressed());
    }

    public void setupTitledWithHamburgerAction() {
        state = State.titled;
        sosContainer.setVisibility(GONE);
        toolbarTitle.setVisibility(VISIBLE);

        toolbarIcon.setImageResource(R.drawable.ic_nav_hamburger_light);
        toolbarIcon.setOnClickListener(view ->
                ((BaseToolbarActivity) AndroidUtils.getActivity((getContext()))).onHamburgerButtonClicked());
    }

    public void setupTitledWithNoAction() {
        state = State.titled;
        sosContainer.setVisibility(GONE);
        toolbarTitle.setVisibility(VISIBLE);

        // Only the listener is removed; the icon image keeps whatever an earlier setup call or
        // setToolbarIcon set.
        toolbarIcon.setOnClickListener(null);
    }

    public void setHelpAction(HelpClickListener listener) {
        // A null listener hides the help icon and drops its handler; any other listener shows it
        // and forwards clicks to onHelpClicked.
        if (listener != null) {
            helpIcon.setOnClickListener(view -> listener.onHelpClicked());
            helpIcon.setVisibility(View.VISIBLE);
        } else {
            helpIcon.setOnClickListener(null);
            helpIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the titled setups, this also wires the SOS button, and it hides the title instead of
     * showing it.
     */
    public void setupImaged() {
        state = State.imaged;

        toolbarIcon.setImageResource(R.drawable.ic_nav_hamburger_light);
        toolbarIcon.setOnClickListener(view ->
                ((BaseToolbarActivity) AndroidUtils.getActivity((getContext()))).onHamburgerButtonClicked());

        toolbarTitle.setVisibility(GONE);
        sosContainer.setVisibility(VISIBLE);
        sos.setOnClickListener(view ->
                ((BaseToolbarActivity) AndroidUtils.getActivity((getContext()))).onSosClicked());
    }

    public ImageView getNavigationIcon() {
        return toolbarIcon;
    }

    public ImageView getHelpIcon() {
        return helpIcon;
    }

    public CharSequence getToolbarTitle() {
        return toolbarTitle.getText();
    }

    public void setToolbarTitle(int titleId) {
        toolbarTitle.setText(titleId);
    }

    public void setToolbarTitle(CharSequence title) {
        toolbarTitle.setText(title);
    }

    public void setToolbarIcon(int iconResId) {
        toolbarIcon.setImageResource(iconResId);
    }

    /**
     * True only in titled mode; imaged mode and a restored -1 both give false.
     */
    public boolean isTitled() {
        return state == State.titled;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(SUPER_STATE, super.onSaveInstanceState());
        state.putInt(STATE, this.state);
        // The caption is saved as a plain String, so any styled spans in the title are not kept.
        state.putString(CAPTION, toolbarTitle.getText().toString());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; any other Parcelable goes to the parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Only the mode number and caption come back; visibilities and click listeners stay as
            // init or the last setup call left them.
            this.state = bundle.getInt(STATE, -1);
            // The parameter is replaced with the parent's own saved state, since the parent
            // expects the Parcelable it produced, not this Bundle.
            state = bundle.getParcelable(SUPER_STATE);
            toolbarTitle.setText(bundle.getString(CAPTION));
        }
        super.onRestoreInstanceState(state);
    }

    private final static class State {
        private final static int titled = 1;
        private final static int imaged = 2;
    }
}
