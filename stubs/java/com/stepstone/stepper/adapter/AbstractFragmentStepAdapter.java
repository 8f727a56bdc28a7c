package com.stepstone.stepper.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

/**
 * Stand-in for the material-stepper library's
 * {@code com.stepstone.stepper.adapter.AbstractFragmentStepAdapter} (no registry serves that library).
 * Supplies the step fragments of a {@link com.stepstone.stepper.StepperLayout}; each step lives in
 * the fragment manager under a tag made from its position, so the instance on screen (also the one
 * the fragment manager restores after recreation) is the one handed back.
 */
public abstract class AbstractFragmentStepAdapter {

    protected final Context context;
    private final FragmentManager fragmentManager;
    /**
     * Steps made by createStep that the stepper has not added to the fragment manager yet.
     */
    private final SparseArray<Step> createdSteps = new SparseArray<>();

    public AbstractFragmentStepAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        this.fragmentManager = fm;
        this.context = context;
    }

    /**
     * Makes a new step for the position; called once per position while no instance exists.
     */
    public abstract Step createStep(int position);

    public abstract int getCount();

    @NonNull
    public abstract StepViewModel getViewModel(int position);

    /**
     * The existing step at the position: the fragment added under the position's tag, else one made
     * earlier and not added yet, else a new one from createStep.
     */
    public Step findStep(int position) {
        Fragment added = fragmentManager.findFragmentByTag(getStepTag(position));
        if (added != null) {
            createdSteps.remove(position);
            return (Step) added;
        }
        Step step = createdSteps.get(position);
        if (step == null) {
            step = createStep(position);
            createdSteps.put(position, step);
        }
        return step;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public String getStepTag(int position) {
        return "step:" + position;
    }
}
