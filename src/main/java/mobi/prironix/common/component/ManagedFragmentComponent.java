package mobi.prironix.common.component;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import mobi.prironix.common.ui.fragment.BaseFragment;

/**
 * Every {@link ManagedFragmentComponent} should register itself in owner {@link BaseFragment#register(ManagedComponent)}
 */
public interface ManagedFragmentComponent extends ManagedComponent {

    /**
     * Overrides must call super, otherwise the component is never registered with the fragment.
     */
    @CallSuper
    default void setBaseFragment(@NonNull BaseFragment baseFragment) {
        baseFragment.register(this);
    }

}
