/*
 * An untitled list dialog with two ways to supply a document image: take a photo or pick one from
 * the gallery. It reuses the car-photo string array without the standard option, along with the
 * same two icons. The tapped row index goes straight to the listener, where 0 and 1 match
 * LIST_ITEM_MAKE_PHOTO and LIST_ITEM_FROM_GALLERY. Only the common arguments are stored, so
 * setupContent ignores args and saved state.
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

public class UploadDocumentDialog extends BaseAdapterDialog<UploadDocumentDialog.UploadDocumentDialogClickListener> {

    /**
     * Row positions of the two options in the dialog's list.
     */
    public static final int LIST_ITEM_MAKE_PHOTO = 0;
    public static final int LIST_ITEM_FROM_GALLERY = 1;

    private UploadDocumentDialogClickListener listener;

    public static <T extends Fragment & UploadDocumentDialogClickListener> void show(@NonNull final T fragment) {
        final UploadDocumentDialog dialog = new UploadDocumentDialog();

        // The returned Bundle is not used, because this dialog needs no arguments beyond the
        // common ones.
        setupCommonArguments(dialog, null, null, null, true, 0);

        show(fragment.getChildFragmentManager(), dialog, null);
    }

    @Override
    @NonNull
    protected Class<UploadDocumentDialogClickListener> getListenerClass() {
        return UploadDocumentDialogClickListener.class;
    }

    @Override
    protected void setListener(@NonNull final UploadDocumentDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void setupContent(final AlertDialog.Builder builder, final Bundle args, final DialogInterface.OnClickListener listener, final Bundle savedInstanceState) {

        final IconableListDialogAdapter adapter = buildIconableListDialogAdapter();

        builder.setAdapter(adapter, listener);
    }

    @Override
    @Nullable
    protected DialogInterface.OnClickListener createDialogClickListener() {
        // i is the tapped row position, 0 or 1.
        return (dialogInterface, i) -> listener.onUploadDocumentTypeSelected(i);
    }

    private IconableListDialogAdapter buildIconableListDialogAdapter() {
        final Integer fromGallery = R.drawable.ic_from_gallery_dark;
        final Integer makePhoto = R.drawable.ic_make_photo_dark;

        // Labels and icons are paired by position: the first label goes with the camera icon and
        // the second with the gallery icon.
        return new IconableListDialogAdapter(getContext(),
                Arrays.asList(getResources().getStringArray(R.array.li_new_car_photo_without_standard)),
                Arrays.asList(makePhoto, fromGallery));
    }

    /**
     * Source-only marker for int values carrying one of the LIST_ITEM row positions.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UploadDocumentEnum { }

    public interface UploadDocumentDialogClickListener {

        void onUploadDocumentTypeSelected(@UploadDocumentEnum final int item);
    }
}
