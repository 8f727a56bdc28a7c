package com.stepstone.stepper;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

/**
 * Stand-in for the material-stepper library's {@code com.stepstone.stepper.StepperLayout} (no
 * registry serves that library). Shows one step fragment at a time inside itself (its own id is the
 * fragment container, so restored fragments find it again), moves between steps and tells the
 * listener. It has no navigation bar or tabs: each step has its own buttons and the activity titles
 * the toolbar.
 */
public class StepperLayout extends FrameLayout {

    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    private static final String STATE_SUPER = "super";
    private static final String STATE_POSITION = "position";

    private AbstractFragmentStepAdapter adapter;
    private StepperListener listener;
    private int currentStepPosition;

    public StepperLayout(Context context) {
        super(context);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The first selection is posted: the wizard sets its listener and its sign-up request only after
     * this call, and a restored position arrives later through onRestoreInstanceState.
     */
    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        this.adapter = adapter;
        post(() -> selectStep(currentStepPosition));
    }

    public AbstractFragmentStepAdapter getAdapter() {
        return adapter;
    }

    public void setListener(StepperListener listener) {
        this.listener = listener;
    }

    public int getCurrentStepPosition() {
        return currentStepPosition;
    }

    /**
     * Moves to the next step if the current one verifies; past the last step the stepper is
     * completed.
     */
    public void proceed() {
        if (!verifyCurrentStep()) {
            return;
        }
        if (currentStepPosition < adapter.getCount() - 1) {
            selectStep(currentStepPosition + 1);
        } else if (listener != null) {
            listener.onCompleted(this);
        }
    }

    /**
     * Goes one step back; on the first step the listener is told to return.
     */
    public void onBackClicked() {
        if (currentStepPosition > 0) {
            selectStep(currentStepPosition - 1);
        } else if (listener != null) {
            listener.onReturn();
        }
    }

    /**
     * Jumps to a step; a jump forward passes the current step's verification first.
     */
    public void onTabClicked(int position) {
        if (position > currentStepPosition && !verifyCurrentStep()) {
            return;
        }
        selectStep(position);
    }

    private boolean verifyCurrentStep() {
        Step step = adapter.findStep(currentStepPosition);
        VerificationError error = step.verifyStep();
        if (error == null) {
            return true;
        }
        step.onError(error);
        if (listener != null) {
            listener.onError(error);
        }
        return false;
    }

    /**
     * Shows only the step at the position (adding it on first use), commits at once so its view
     * exists, then calls the step's onSelected and the listener.
     */
    private void selectStep(int position) {
        FragmentManager fm = adapter.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment shown = fm.findFragmentByTag(adapter.getStepTag(i));
            if (i != position && shown != null && !shown.isHidden()) {
                transaction.hide(shown);
            }
        }
        Step step = adapter.findStep(position);
        Fragment fragment = (Fragment) step;
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(getId(), fragment, adapter.getStepTag(position));
        }
        transaction.commitNow();
        currentStepPosition = position;
        step.onSelected();
        if (listener != null) {
            listener.onStepSelected(position);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER, super.onSaveInstanceState());
        state.putInt(STATE_POSITION, currentStepPosition);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        currentStepPosition = bundle.getInt(STATE_POSITION);
        super.onRestoreInstanceState(bundle.getParcelable(STATE_SUPER));
    }
}
