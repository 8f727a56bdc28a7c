/*
 * Supplies the sign-up wizard's pages to the stepper library's fragment adapter. Position
 * constants from SignUpWizardActivity map each step to a fresh fragment in createStep and to a
 * title in getViewModel. getCount decides how many positions exist. Each of those positions needs
 * a case in both switches, or an IllegalArgumentException is thrown.
 */
package mobi.prironix.driver.ui.adapter;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

import mobi.prironix.driver.R;
import mobi.prironix.driver.ui.activity.SignUpWizardActivity;
import mobi.prironix.driver.ui.fragment.signup.SignUp1PersonalFragment;
import mobi.prironix.driver.ui.fragment.signup.SignUp2CarDataFragment;
import mobi.prironix.driver.ui.fragment.signup.SignUp3CarPhotoFragment;
import mobi.prironix.driver.ui.fragment.signup.SignUp4CarUsageFragment;
import mobi.prironix.driver.ui.fragment.signup.SignUp5RadiusSelectorFragment;
import mobi.prironix.driver.ui.fragment.signup.SignUp6RateFragment;
import mobi.prironix.driver.ui.fragment.signup.SignUp7ServicesFragment;
import mobi.prironix.driver.ui.fragment.signup.SignUp8ResumeFragment;
import mobi.prironix.driver.ui.fragment.signup.SignUp9VerifyPhoneFragment;

public class SignUpStepperAdapter extends AbstractFragmentStepAdapter {

    /**
     * The context passed here is kept by the base class and used as the inherited context field in
     * getViewModel.
     */
    public SignUpStepperAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        super(fm, context);
    }

    @Override
    public Step createStep(int position) {
        // Each call builds a new fragment through its newInstance factory, and the case labels are
        // compile-time constants from SignUpWizardActivity. Any other position, such as a negative
        // one, throws IllegalArgumentException.
        switch (position) {
            case SignUpWizardActivity.STEP_1_PERSONAL_DATA:
                return SignUp1PersonalFragment.newInstance();
            case SignUpWizardActivity.STEP_2_CAR_DATA:
                return SignUp2CarDataFragment.newInstance();
            case SignUpWizardActivity.STEP_3_CAR_PHOTO:
                return SignUp3CarPhotoFragment.newInstance();
            case SignUpWizardActivity.STEP_4_CAR_USAGE:
                return SignUp4CarUsageFragment.newInstance();
            case SignUpWizardActivity.STEP_5_RADIUS_SELECTOR:
                return SignUp5RadiusSelectorFragment.newInstance();
            case SignUpWizardActivity.STEP_6_RATES:
                return SignUp6RateFragment.newInstance();
            case SignUpWizardActivity.STEP_7_SERVICES:
                return SignUp7ServicesFragment.newInstance();
            case SignUpWizardActivity.STEP_8_RESUME:
                return SignUp8ResumeFragment.newInstance();
            case SignUpWizardActivity.STEP_9_VERIFY_PHONE:
                return SignUp9VerifyPhoneFragment.newInstance();
            default:
                throw new IllegalArgumentException("Invalid position: " + position);
        }
    }

    @NonNull
    @Override
    public StepViewModel getViewModel(@IntRange(from = 0) int position) {
        // Titles come from string resources, and only the title is set on each StepViewModel. The
        // verify-phone step uses the complete-registration title.
        switch (position) {
            case SignUpWizardActivity.STEP_1_PERSONAL_DATA:
                return new StepViewModel.Builder(context).setTitle(R.string.activity_title_1_personal_data).create();
            case SignUpWizardActivity.STEP_2_CAR_DATA:
                return new StepViewModel.Builder(context).setTitle(R.string.activity_title_2_car_data).create();
            case SignUpWizardActivity.STEP_3_CAR_PHOTO:
                return new StepViewModel.Builder(context).setTitle(R.string.activity_title_3_car_photo).create();
            case SignUpWizardActivity.STEP_4_CAR_USAGE:
                return new StepViewModel.Builder(context).setTitle(R.string.activity_title_4_car_usage).create();
            case SignUpWizardActivity.STEP_5_RADIUS_SELECTOR:
                return new StepViewModel.Builder(context).setTitle(R.string.activity_title_5_radius_selector).create();
            case SignUpWizardActivity.STEP_6_RATES:
                return new StepViewModel.Builder(context).setTitle(R.string.activity_title_6_rates).create();
            case SignUpWizardActivity.STEP_7_SERVICES:
                return new StepViewModel.Builder(context).setTitle(R.string.activity_title_7_services).create();
            case SignUpWizardActivity.STEP_8_RESUME:
                return new StepViewModel.Builder(context).setTitle(R.string.activity_title_8_resume).create();
            case SignUpWizardActivity.STEP_9_VERIFY_PHONE:
                return new StepViewModel.Builder(context).setTitle(R.string.activity_title_9_complete_registration).create();
            default:
                throw new IllegalArgumentException("Invalid position: " + position);
        }
    }

    @Override
    public int getCount() {
        // The count assumes the step constants run without gaps from 0, with STEP_9_VERIFY_PHONE
        // the highest; for example, constants 0 to 8 give 9 steps. A gap would make createStep and
        // getViewModel throw for the missing position.
        return SignUpWizardActivity.STEP_9_VERIFY_PHONE + 1;
    }

}
