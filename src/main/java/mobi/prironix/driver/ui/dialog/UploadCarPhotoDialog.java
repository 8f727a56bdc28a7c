/*
 * An untitled list dialog of ways to add a car photo: take a photo, pick one from the gallery,
 * and, when withStandard is set, select a standard photo. show() stores that flag in the
 * arguments. setupContent reads it and builds an icon list adapter whose label array and icon list
 * are chosen to match it. The tapped row index reaches the listener unchanged, and the icon order
 * of photo, gallery, standard lines up with the LIST_ITEM constants.
 */
package mobi.prironix.driver.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

import mobi.prironix.common.ui.adapter.IconableListDialogAdapter;
import mobi.prironix.common.ui.dialog.BaseAdapterDialog;
import mobi.prironix.driver.R;

public class UploadCarPhotoDialog extends BaseAdapterDialog<UploadCarPhotoDialog.UploadCarPhotoDialogClickListener> {

    /**
     * Bundle key for the flag that adds the standard-photo row.
     */
    private static final String WITH_STANDARD = "ws";

    /**
     * The LIST_ITEM constants are row positions in the dialog's list.
     */
    public static final int LIST_ITEM_MAKE_PHOTO = 0;
    public static final int LIST_ITEM_FROM_GALLERY = 1;
    public static final int LIST_ITEM_SELECT_STANDARD = 2;

    private UploadCarPhotoDialogClickListener listener;

    public static <T extends Fragment & UploadCarPhotoDialogClickListener> void show(@NonNull final T fragment,
                                                                                      final boolean withStandard) {
        final UploadCarPhotoDialog dialog = new UploadCarPhotoDialog();
        // The null title leaves the dialog untitled; the returned Bundle receives the flag below.
        final Bundle args = setupCommonArguments(dialog, null, null, null, true, 0);

        args.putBoolean(WITH_STANDARD, withStandard);

        show(fragment.getChildFragmentManager(), dialog, null);
    }

    @Override
    @NonNull
    protected Class<UploadCarPhotoDialogClickListener> getListenerClass() {
        return UploadCarPhotoDialogClickListener.class;
    }

    @Override
    protected void setListener(@NonNull final UploadCarPhotoDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setupContent(final AlertDialog.Builder builder, final Bundle args, final DialogInterface.OnClickListener listener, final Bundle savedInstanceState) {
        final boolean withStandard = args.getBoolean(WITH_STANDARD);

        final IconableListDialogAdapter adapter = buildIconableListDialogAdapter(withStandard);

        // The base-supplied listener turns row taps into createDialogClickListener callbacks.
        builder.setAdapter(adapter, listener);
    }

    @Override
    @Nullable
    protected DialogInterface.OnClickListener createDialogClickListener() {
        // i is the tapped row position: 0 to 1 without the standard option, 0 to 2 with it.
        return (dialogInterface, i) -> listener.onUploadCarPhotoTypeSelected(i);
    }

    private IconableListDialogAdapter buildIconableListDialogAdapter(final boolean withStandard) {
        final Integer fromGallery = R.drawable.ic_from_gallery_dark;
        final Integer makePhoto = R.drawable.ic_make_photo_dark;

        final IconableListDialogAdapter adapter;
        // Both variants share the first two icons; only the standard variant adds a third row,
        // together with its own string array.
        if (withStandard)
            adapter = new IconableListDialogAdapter(getContext(),
                    Arrays.asList(getResources().getStringArray(R.array.li_new_car_photo_with_standard)),
                    Arrays.asList(makePhoto, fromGallery, R.drawable.ic_select_standard_dark));
        else
            adapter = new IconableListDialogAdapter(getContext(),
                    Arrays.asList(getResources().getStringArray(R.array.li_new_car_photo_without_standard)),
                    Arrays.asList(makePhoto, fromGallery));
        return adapter;
    }

    /**
     * Source-only marker for int values carrying one of the LIST_ITEM row positions.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadCarPhotoEnum { }

    public interface UploadCarPhotoDialogClickListener {

        void onUploadCarPhotoTypeSelected(@UploadCarPhotoEnum final int item);
    }
}
