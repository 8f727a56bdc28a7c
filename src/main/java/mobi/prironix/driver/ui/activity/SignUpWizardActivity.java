/*
 * Runs the multi-step sign-up wizard on a StepperLayout and holds the single SignUpRequest that
 * the wizard builds up. onCreate wires the stepper to SignUpStepperAdapter, registers this
 * activity as its listener, then restores the request from saved state or creates an empty one;
 * onSaveInstanceState writes it back under the same key. The public nextStep, previousStep and
 * gotoStep methods drive the stepper, and each selected position updates the toolbar title and
 * icon. Back presses and activity results go to the current step fragment first.
 */
package mobi.prironix.driver.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.SignUpRequest;
import mobi.prironix.driver.ui.adapter.SignUpStepperAdapter;
import mobi.prironix.driver.ui.base.BaseToolbarActivity;

public class SignUpWizardActivity extends BaseToolbarActivity implements StepperLayout.StepperListener {

    /**
     * Saved-state key for the request. onCreate and onSaveInstanceState must use the same key, or
     * the request is lost on recreation.
     */
    private static final String CURRENT_SIGN_UP_REQUEST = "a";
    private StepperLayout mStepperLayout;
    private SignUpRequest currentSignUpRequest;

    /**
     * Step positions are zero-based and consecutive, running from 0 to 8, each derived from the
     * one before. onStepSelected handles exactly these positions and throws for any other.
     */
    public static final int STEP_1_PERSONAL_DATA = 0;
    public static final int STEP_2_CAR_DATA = STEP_1_PERSONAL_DATA + 1;
    public static final int STEP_3_CAR_PHOTO = STEP_2_CAR_DATA + 1;
    public static final int STEP_4_CAR_USAGE = STEP_3_CAR_PHOTO + 1;
    public static final int STEP_5_RADIUS_SELECTOR = STEP_4_CAR_USAGE + 1;
    public static final int STEP_6_RATES = STEP_5_RADIUS_SELECTOR + 1;
    public static final int STEP_7_SERVICES = STEP_6_RATES + 1;
    public static final int STEP_8_RESUME = STEP_7_SERVICES + 1;
    public static final int STEP_9_VERIFY_PHONE = STEP_8_RESUME + 1;

    /**
     * Builds the intent from the application context and starts it through the caller's context.
     * No extras are passed, so a fresh launch always begins with a new empty request.
     */
    public static void start(Context context){
        Intent starter = new Intent(context.getApplicationContext(), SignUpWizardActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate needs a view with id stepper_layout in the content view. Without it,
        // findViewById returns null and the next line fails.
        mStepperLayout = findViewById(R.id.stepper_layout);
        mStepperLayout.setAdapter(new SignUpStepperAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);
        if (savedInstanceState != null){
            currentSignUpRequest = savedInstanceState.getParcelable(CURRENT_SIGN_UP_REQUEST);
        }
        // Covers both a fresh start and a saved state without the request, so
        // getCurrentSignUpRequest does not return null once onCreate has run.
        if (currentSignUpRequest == null){
            currentSignUpRequest = new SignUpRequest();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(CURRENT_SIGN_UP_REQUEST, currentSignUpRequest);
    }

    /**
     * Returns the live instance rather than a copy, so changes made through it are what
     * onSaveInstanceState later saves.
     */
    public SignUpRequest getCurrentSignUpRequest(){
        return currentSignUpRequest;
    }

    public void nextStep(){
        mStepperLayout.proceed();
    }

    public void previousStep(){
        mStepperLayout.onBackClicked();
    }

    public void gotoStep(int position){
        mStepperLayout.onTabClicked(position);
    }

    @Override
    public void onBackPressedCustom() {
        // The current step is cast to BaseFragment and asked first. A return of true means the
        // step handled back itself, and the stepper is left unchanged.
        BaseFragment currentFragment = (BaseFragment) mStepperLayout.getAdapter().findStep(mStepperLayout.getCurrentStepPosition());
        if (currentFragment.onBackPressed()){
            return;
        }
        // Otherwise the stepper moves one step back. On the first step the library calls onReturn
        // instead.
        mStepperLayout.onBackClicked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that reach the activity are forwarded only to the step currently shown, and only
        // when that step is a BaseFragment.
        Step currentStep = mStepperLayout.getAdapter().findStep(mStepperLayout.getCurrentStepPosition());
        if (currentStep instanceof BaseFragment){
            ((BaseFragment) currentStep).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void setupToolbar() {
        getToolbar().setupTitledWithNoAction();
    }

    @Override
    public void onStepSelected(int newStepPosition) {
        // Throws IllegalArgumentException for any position outside the nine constants, so each new
        // step position needs a case here.
        switch (newStepPosition){
            case STEP_1_PERSONAL_DATA: getToolbar().setToolbarTitle(R.string.activity_title_1_personal_data);
                getToolbar().setToolbarIcon(R.drawable.ic_signup_step_1_light);
                break;
            case STEP_2_CAR_DATA: getToolbar().setToolbarTitle(R.string.activity_title_2_car_data);
                getToolbar().setToolbarIcon(R.drawable.ic_signup_step_2_light);
                break;
            case STEP_3_CAR_PHOTO: getToolbar().setToolbarTitle(R.string.activity_title_3_car_photo);
                getToolbar().setToolbarIcon(R.drawable.ic_signup_step_3_light);
                break;
            case STEP_4_CAR_USAGE: getToolbar().setToolbarTitle(R.string.activity_title_4_car_usage);
                getToolbar().setToolbarIcon(R.drawable.ic_signup_step_4_light);
                break;
            case STEP_5_RADIUS_SELECTOR: getToolbar().setToolbarTitle(R.string.activity_title_5_radius_selector);
                getToolbar().setToolbarIcon(R.drawable.ic_signup_step_5_light);
                break;
            case STEP_6_RATES: getToolbar().setToolbarTitle(R.string.activity_title_6_rates);
                getToolbar().setToolbarIcon(R.drawable.ic_signup_step_6_light);
                break;
            case STEP_7_SERVICES: getToolbar().setToolbarTitle(R.string.activity_title_7_services);
                getToolbar().setToolbarIcon(R.drawable.ic_signup_step_7_light);
                break;
            case STEP_8_RESUME: getToolbar().setToolbarTitle(R.string.activity_title_8_resume);
                getToolbar().setToolbarIcon(R.drawable.ic_signup_step_8_resume);
                break;
            case STEP_9_VERIFY_PHONE: getToolbar().setToolbarTitle(R.string.activity_title_9_complete_registration);
                getToolbar().setToolbarIcon(R.drawable.ic_sms_light);
                break;
            default: throw new IllegalArgumentException("Invalid position: " + newStepPosition);
        }
    }

    @Override
    public void onReturn() {
        // Calls the base class's back handling directly. Calling this class's override would call
        // onBackClicked again, which on the first step leads straight back here.
        super.onBackPressedCustom();
    }

    @Override
    public void onCompleted(View completeButton) {
    }

    @Override
    public void onError(VerificationError verificationError) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signup_stepper;
    }
}
