/*
 * Builds MaterialTapTargetPrompt help overlays that highlight a view with a rectangular focal over
 * a fullscreen background. The two factory methods differ only in the focal colour and in where
 * setBackButtonDismissEnabled(false) sits in the chain. setCommonSettings then sets the outer
 * background, focal and text colours from resources, disables back-button dismissal and captures
 * touches on the focal area. Each factory returns the prompt from create() and leaves showing it
 * to the caller.
 */
package mobi.prironix.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

import mobi.prironix.driver.R;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.backgrounds.FullscreenPromptBackground;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class TapTargetPromptUtils {

    public static MaterialTapTargetPrompt rectToolbarPrompt(@NonNull Activity activity, @NonNull View target, @StringRes int primaryTextIdRes,
                                                            @StringRes int secondaryTextIdRes) {
        MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(target)
                .setPrimaryText(primaryTextIdRes)
                .setSecondaryText(secondaryTextIdRes)
                .setPromptBackground(new FullscreenPromptBackground())
                .setPromptFocal(new RectanglePromptFocal());
        // This runs after the builder chain, so its colours and its back-button setting override
        // anything set earlier.
        setCommonSettings(R.color.help_target_toolbar_background, activity, builder);
        return builder.create();
    }

    public static MaterialTapTargetPrompt rectViewPrompt(@NonNull Activity activity, @NonNull View target, @StringRes int primaryTextIdRes,
                                                         @StringRes int secondaryTextIdRes) {
        MaterialTapTargetPrompt.Builder builder = new MaterialTapTargetPrompt.Builder(activity)
                .setBackButtonDismissEnabled(false)
                .setTarget(target)
                .setPrimaryText(primaryTextIdRes)
                .setSecondaryText(secondaryTextIdRes)
                .setPromptBackground(new FullscreenPromptBackground())
                .setPromptFocal(new RectanglePromptFocal());

        // Back-button dismissal is disabled twice: once in the chain above and again in
        // setCommonSettings.
        setCommonSettings(R.color.help_target_view_background, activity, builder);
        return builder.create();
    }

    /**
     * Resolves each colour resource against the given context and mutates the builder in place.
     * The same builder is returned only for chaining, and both callers ignore the return value.
     */
    private static MaterialTapTargetPrompt.Builder setCommonSettings(@ColorRes int focalColorRes, @NonNull Context context, @NonNull MaterialTapTargetPrompt.Builder builder) {
        builder.setBackgroundColour(context.getResources().getColor(R.color.help_outer_background))
                .setFocalColour(context.getResources().getColor(focalColorRes))
                .setPrimaryTextColour(context.getResources().getColor(R.color.help_title_text))
                .setSecondaryTextColour(context.getResources().getColor(R.color.help_description_text))
                .setBackButtonDismissEnabled(false)
                .setCaptureTouchEventOnFocal(true);
        return builder;
    }
}
