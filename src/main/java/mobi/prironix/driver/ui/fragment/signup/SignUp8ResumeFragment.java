/*
 * Shows a read-only summary of everything entered in the driver sign-up wizard and lets the driver
 * jump back to any step to edit it. Each time the step is shown, onSelected takes the
 * SignUpRequest from the wizard activity and pushes its parts into seven resume containers. Each
 * edit link goes through onClick to its wizard step, and the action button moves forward through
 * the default nextStep. findViews must run before customizeFragment and onSelected, since both use
 * the views it looks up.
 */
package mobi.prironix.driver.ui.fragment.signup;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.SignUpRequest;
import mobi.prironix.driver.ui.activity.SignUpWizardActivity;
import mobi.prironix.driver.ui.module.Resume1PersonalContainer;
import mobi.prironix.driver.ui.module.Resume2CarDataContainer;
import mobi.prironix.driver.ui.module.Resume3CarPhotoContainer;
import mobi.prironix.driver.ui.module.Resume4CarUsageContainer;
import mobi.prironix.driver.ui.module.Resume5RadiusSelectorContainer;
import mobi.prironix.driver.ui.module.Resume6RatesContainer;
import mobi.prironix.driver.ui.module.Resume7ServicesContainer;

public class SignUp8ResumeFragment extends BaseDataLoaderFragment implements SignUpFragment, View.OnClickListener {

	/**
	 * Fields come in pairs: a link TextView that jumps to a wizard step and the container that
	 * shows that step's data; vgBottomControl and btAction hold the forward action.
	 */
	private TextView tvChangePersonalData;
	private Resume1PersonalContainer personalContainer;
	private TextView tvChangeCarData;
	private Resume2CarDataContainer carDataContainer;
	private TextView tvChangeCarPhoto;
	private Resume3CarPhotoContainer carPhotoContainer;
	private TextView tvChangeCarUsage;
	private Resume4CarUsageContainer carUsageContainer;
	private TextView tvChangeRates;
	private Resume6RatesContainer ratesContainer;
	private TextView tvChangeServices;
	private Resume7ServicesContainer servicesContainer;
	private TextView tvChangeRadiusSelector;
	private Resume5RadiusSelectorContainer radiusSelectorContainer;
	private ViewGroup vgBottomControl;
	private Button btAction;

	public static SignUp8ResumeFragment newInstance() {
		return new SignUp8ResumeFragment();
	}

	@Override
	protected void findViews(View rootView) {
		tvChangePersonalData = rootView.findViewById(R.id.tv_change_personal_data);
		personalContainer = rootView.findViewById(R.id.sign_up_1_personal);
		tvChangeCarData = rootView.findViewById(R.id.tv_change_car_data);
		carDataContainer = rootView.findViewById(R.id.sign_up_2_car_data);
		tvChangeCarPhoto = rootView.findViewById(R.id.tv_change_car_photo);
		carPhotoContainer = rootView.findViewById(R.id.sign_up_3_car_photo);
		tvChangeCarUsage = rootView.findViewById(R.id.tv_change_car_usage);
		carUsageContainer = rootView.findViewById(R.id.sign_up_4_car_usage);
		tvChangeRates = rootView.findViewById(R.id.tv_change_rates);
		ratesContainer = rootView.findViewById(R.id.sign_up_5_rate);
		tvChangeServices = rootView.findViewById(R.id.tv_change_services);
		servicesContainer = rootView.findViewById(R.id.sign_up_7_services);
		tvChangeRadiusSelector = rootView.findViewById(R.id.tv_change_radius_selector);
		radiusSelectorContainer = rootView.findViewById(R.id.sign_up_6_radius_selector);
		vgBottomControl = rootView.findViewById(R.id.vg_bottom_control);
		btAction = rootView.findViewById(R.id.btn_action);
	}

	@Override
	protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
		// Every edit link shares this fragment as its listener, and onClick tells them apart by
		// view id.
		tvChangePersonalData.setOnClickListener(this);
		tvChangeCarData.setOnClickListener(this);
		tvChangeCarPhoto.setOnClickListener(this);
		tvChangeCarUsage.setOnClickListener(this);
		tvChangeRates.setOnClickListener(this);
		tvChangeServices.setOnClickListener(this);
		tvChangeRadiusSelector.setOnClickListener(this);

		// The action button checks nothing here: nextStep comes from SignUpFragment, which calls
		// onUnSelected and then asks the wizard activity for the next step.
		btAction.setOnClickListener(view -> nextStep());

		addFloatActionButtonBehaviour(vgBottomControl);

		// All seven links get the same link-styled label, built from the one edit string.
		tvChangePersonalData.setText(UiUtils.makeLink(getString(R.string.link_edit)));
		tvChangeCarData.setText(UiUtils.makeLink(getString(R.string.link_edit)));
		tvChangeCarPhoto.setText(UiUtils.makeLink(getString(R.string.link_edit)));
		tvChangeCarUsage.setText(UiUtils.makeLink(getString(R.string.link_edit)));
		tvChangeRates.setText(UiUtils.makeLink(getString(R.string.link_edit)));
		tvChangeServices.setText(UiUtils.makeLink(getString(R.string.link_edit)));
		tvChangeRadiusSelector.setText(UiUtils.makeLink(getString(R.string.link_edit)));
	}

	@Override
	public void onClick(View v) {
		// Switching on view ids works because only the seven edit links register this listener; a
		// click from any other view falls through the switch and does nothing.
		SignUpWizardActivity activity = getSignUpWizardActivity();

		// Step indexes of the sign up wizard
		switch (v.getId()) {
			case R.id.tv_change_personal_data:
				activity.gotoStep(SignUpWizardActivity.STEP_1_PERSONAL_DATA);
				break;

			case R.id.tv_change_car_data:
				activity.gotoStep(SignUpWizardActivity.STEP_2_CAR_DATA);
				break;

			case R.id.tv_change_car_photo:
				activity.gotoStep(SignUpWizardActivity.STEP_3_CAR_PHOTO);
				break;

			case R.id.tv_change_car_usage:
				activity.gotoStep(SignUpWizardActivity.STEP_4_CAR_USAGE);
				break;

			case R.id.tv_change_rates:
				activity.gotoStep(SignUpWizardActivity.STEP_6_RATES);
				break;

			case R.id.tv_change_services:
				activity.gotoStep(SignUpWizardActivity.STEP_7_SERVICES);
				break;

			case R.id.tv_change_radius_selector:
				activity.gotoStep(SignUpWizardActivity.STEP_5_RADIUS_SELECTOR);
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_signup_8_resume;
	}

	@Override
	public void onSelected() {
		// Runs each time this step is shown, so the summary reflects edits made after jumping
		// back; any leftover error state is hidden first.
		hideLoadingIfError();
		// The request comes from the wizard activity, the same source that SignUpFragment gives
		// every step.
		SignUpRequest signUpRequest = getCurrentSignUpRequest();
		personalContainer.setData(signUpRequest.getDriver());
		radiusSelectorContainer.setData(signUpRequest.getSelector());
		// The car object feeds three containers: car data, photos and, through its category, the
		// rates view; getCar() must be non-null by this point because getCategory is called on it
		// directly.
		carDataContainer.setData(signUpRequest.getCar());
		carPhotoContainer.setData(signUpRequest.getCar());
		carUsageContainer.setData(signUpRequest.getCarUsage(), signUpRequest.getCarFuel());
		ratesContainer.setData(signUpRequest.getRate(), signUpRequest.getCar().getCategory());
		servicesContainer.setData(signUpRequest.getServices());
	}

	@Override
	protected void backToPreviousScreen() {
		// Back navigation moves to the previous wizard step instead of leaving the screen.
		getSignUpWizardActivity().previousStep();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The photo container has its own resume and pause hooks, so the fragment forwards both
		// lifecycle calls after the superclass has handled them.
		carPhotoContainer.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		carPhotoContainer.onPause();
	}
}
