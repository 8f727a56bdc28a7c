/*
 * Parcelable holder of the title, input hint and notes for an input value request. Each can be
 * given as a string resource id or as a literal string. Each setter clears the other form of its
 * pair, and the getters resolve resource ids against a Context only when they are called. Fields
 * go to a Parcel in a fixed order, and the Parcel constructor reads them back in that same order.
 */
package mobi.prironix.common.model.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

/**
 * Parameters for input value request.
 * <p>
 * A string, if set, takes precedence over the resource id.
 */

public class InputValueParams implements Parcelable {

    public static final Creator<InputValueParams> CREATOR = new Creator<InputValueParams>() {
        @Override
        public InputValueParams createFromParcel(Parcel in) {
            return new InputValueParams(in);
        }

        @Override
        public InputValueParams[] newArray(int size) {
            return new InputValueParams[size];
        }
    };

    /**
     * After any setter call, at most one member of each resource/string pair is non-null; both may
     * be null.
     */
    private Integer titleResource;
    private CharSequence titleString;
    private Integer inputHintResource;
    private CharSequence inputHintString;
    private Integer notesResource;
    private CharSequence notesString;

    public InputValueParams() {
    }

    /**
     * Reads in the same order writeToParcel writes. CHAR_SEQUENCE_CREATOR returns null where
     * TextUtils.writeToParcel wrote a null.
     */
    protected InputValueParams(Parcel in) {
        titleResource = (Integer) in.readValue(Integer.class.getClassLoader());
        titleString = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        inputHintResource = (Integer) in.readValue(Integer.class.getClassLoader());
        inputHintString = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        notesResource = (Integer) in.readValue(Integer.class.getClassLoader());
        notesString = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
    }

    /**
     * Uses the literal string first, then the resource id, then an empty string, so the result is
     * never null. formatArgs apply only when the resource id is used.
     */
    @NonNull
    public CharSequence getTitle(Context context, Object... formatArgs) {
        if (titleString != null) {
            return titleString;
        } else if (titleResource != null) {
            return getString(context, titleResource, formatArgs);
        } else {
            return "";
        }
    }

    @NonNull
    public CharSequence getInputHint(Context context, Object... formatArgs) {
        if (this.inputHintString != null) {
            return this.inputHintString;
        } else if (this.inputHintResource != null) {
            return getString(context, inputHintResource, formatArgs);
        }
        // With neither hint form set, the title serves as the hint. It is fetched without format
        // arguments, so a title resource is resolved unformatted.
        return getTitle(context);
    }

    /**
     * Unlike the title and the hint, returns null when neither notes form is set.
     */
    @Nullable
    public CharSequence getNotes(Context context, Object... formatArgs) {
        if (notesString != null) {
            return notesString;
        } else if (notesResource != null) {
            return getString(context, notesResource, formatArgs);
        }
        return null;
    }

    /**
     * Uses the plain getString overload when there are no arguments and formats otherwise. For
     * example, a resource "%1$d items" with argument 3 gives "3 items".
     */
    private String getString(Context context, @StringRes int resourceId, Object... formatArgs) {
        return formatArgs.length == 0 ? context.getString(resourceId) : context.getString(resourceId, formatArgs);
    }

    /**
     * Setting the resource also clears the string, because the string would otherwise win in
     * getTitle; passing null clears both.
     */
    public InputValueParams setTitleResource(@StringRes @Nullable Integer titleResource) {
        this.titleResource = titleResource;
        this.titleString = null;
        return this;
    }

    public InputValueParams setTitleString(@Nullable CharSequence titleString) {
        this.titleString = titleString;
        this.titleResource = null;
        return this;
    }

    public InputValueParams setInputHintResource(@StringRes @Nullable Integer inputHintResource) {
        this.inputHintResource = inputHintResource;
        this.inputHintString = null;
        return this;
    }

    public InputValueParams setInputHintString(@Nullable CharSequence inputHintString) {
        this.inputHintString = inputHintString;
        this.inputHintResource = null;
        return this;
    }

    public InputValueParams setNotesResource(@StringRes @Nullable Integer notesResource) {
        this.notesResource = notesResource;
        this.notesString = null;
        return this;
    }

    public InputValueParams setNotesString(@Nullable CharSequence notesString) {
        this.notesString = notesString;
        this.notesResource = null;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: pair by pair, each resource id goes through
        // writeValue, followed by its string through TextUtils.
        dest.writeValue(titleResource);
        TextUtils.writeToParcel(titleString, dest, flags);
        dest.writeValue(inputHintResource);
        TextUtils.writeToParcel(inputHintString, dest, flags);
        dest.writeValue(notesResource);
        TextUtils.writeToParcel(notesString, dest, flags);
    }

}
