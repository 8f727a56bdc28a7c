/*
 * Lets the user rotate and crop an image given by URI, then uploads the cropped result and hands
 * the server's link back to the calling activity. newInstance stores the URI in the arguments, and
 * onActivityCreated decodes it into the cropper. The rotate and crop controls then change the
 * cropper's bitmap. Save writes the cropped bitmap to a file and sends it with the account id as a
 * multipart request. The reply arrives as an UploadResponseEvent on the event bus: success
 * finishes the activity with RESULT_OK and the link, and failure shows a snackbar.
 */
package mobi.prironix.driver.ui.fragment.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.utils.FileUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.response.UploadResponse;
import mobi.prironix.driver.rest.MediaRestService;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DocumentEditorFragment extends BaseDataLoaderFragment {

    /**
     * Argument key under which newInstance stores the image URI and onActivityCreated reads it
     * back.
     */
    private static final String IMAGE_URI = "iu";

    private ImageView ivRotateCounterclockWise;
    private ImageView ivRotateClockwise;

    private CropImageView civCropper;

    private Button btnSave;
    private Button btnCrop;

    /**
     * Source of the account id that is sent as the text part of each upload.
     */
    private final AccountLocalStore accountLocalStore = getLocalStore(AccountLocalStore.class);

    public static DocumentEditorFragment newInstance(@NonNull Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable(IMAGE_URI, uri);

        DocumentEditorFragment fragment = new DocumentEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_document_editor;
    }

    @Override
    protected void findViews(View view) {
        civCropper = (CropImageView) view.findViewById(R.id.civ_cropper);

        ivRotateCounterclockWise = (ImageView) view.findViewById(R.id.iv_rotate_counterclock_wise);
        ivRotateClockwise = (ImageView) view.findViewById(R.id.iv_rotate_clockwise);

        btnCrop = (Button) view.findViewById(R.id.btn_crop);
        btnSave = (Button) view.findViewById(R.id.btn_save);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedState) {
        // Registration lets onEvent receive the upload result that follows startActionLoading.
        eventBus.register(this);
        // Each tap turns the cropper's image a quarter turn; the counterclockwise control below
        // uses ROTATE_M90D to turn it the other way.
        ivRotateClockwise.setOnClickListener(view -> civCropper.rotateImage(CropImageView.RotateDegrees.ROTATE_90D));
        ivRotateCounterclockWise.setOnClickListener(view -> civCropper.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D));
        btnCrop.setOnClickListener(view -> crop());
        btnSave.setOnClickListener(view -> save());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Init cropper
        Uri imageUri = getArguments().getParcelable(IMAGE_URI);
        // newInstance is the only shown path that sets this URI, and the decoded bitmap goes
        // straight to the cropper.
        Bitmap bitmap = FileUtils.getImageBitmap(getContext(), imageUri);
        civCropper.setImageBitmap(bitmap);
    }

    /**
     * Replaces the displayed image with the current crop, so later crops and the save start from
     * the cropped image. The previous bitmap is recycled only when the cropper returned a
     * different object, because recycling the same instance would free the bitmap still on screen.
     */
    private void crop() {
        Bitmap old = civCropper.getImageBitmap();
        Bitmap bitmap = civCropper.getCroppedBitmap();
        civCropper.setImageBitmap(bitmap);
        if (old != bitmap) {
            old.recycle();
        }
    }

    /**
     * Save takes the crop frame as it stands, so the user does not need to press crop first.
     */
    private void save() {
        Bitmap bitmap = civCropper.getCroppedBitmap();
        uploadDocument(bitmap);
    }

    /**
     * Builds a two-part multipart request: the account id as text/plain, and the image file under
     * the form field name "upload" with the saved file's own name.
     */
    private void uploadDocument(Bitmap bitmap) {
        LogUtils.LOGD(TAG, "Start uploading bitmap to server");
        RequestBody params = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(accountLocalStore.getIdAccount()));

        // A null file means the bitmap could not be written, so no request is started and the user
        // sees an error snackbar.
        File file = FileUtils.saveInternalDocument(getContext(), bitmap, 100);
        if (file != null) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Part part = MultipartBody.Part.createFormData("upload", file.getName(), fileBody);
            // The event class passed here is the one onEvent subscribes to, which is how the
            // response gets back to this fragment.
            startActionLoading(RestService.getService(MediaRestService.class).uploadDocument(params, part), UploadResponseEvent.class);
        } else {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.upload_document_failed);
        }
    }

    @SuppressWarnings("WeakerAccess")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(UploadResponseEvent event) {
        // Loading is hidden first, so the indicator clears on both success and failure.
        hideLoading();
        if (event.isSuccess()) {
            Intent intent = new Intent();
            // The uploaded document's link is returned under RESULT, where MyDocumentsFragment
            // reads it in its onActivityResult.
            intent.putExtra(RESULT, event.getModel().getLink());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.error_during_upload_document);
        }
    }

    /**
     * Marker type that ties this upload's result to this fragment's onEvent; it adds nothing to
     * the base event.
     */
    public static final class UploadResponseEvent extends AbstractRestResultEvent<UploadResponse> {

    }
}
