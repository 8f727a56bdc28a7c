/*
 * Lets the driver choose a car photo in one of two ways: from a slider of standard photos supplied
 * by the server, or from a camera or gallery image cropped on screen. The chosen photo is stored
 * as a link on the current car and then handed to the subclass's saveChanges. showCurrentView
 * starts the flow: it shows the car's stored photo, or it requests standard links, and the
 * response fills the slider. The action button works from the car's photo and from whichever
 * container is visible. A slider pick sets the link directly, while a cropped image is written to
 * a file, uploaded, and the returned link is stored. Both REST results arrive through the event
 * bus registration made in customizeFragment.
 */
package mobi.prironix.driver.ui.fragment.input;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Arrays;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.PluginFactory;
import mobi.prironix.common.plugin.impl.camera.PhotoCapturer;
import mobi.prironix.common.plugin.impl.gallery.GalleryPhotoSelector;
import mobi.prironix.common.rest.ImageDownloader;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.ViewPagerOnPageChangeListener;
import mobi.prironix.common.utils.FileUtils;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.common.utils.URLUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.model.rest.response.StandardCarPhotoResponse;
import mobi.prironix.driver.model.rest.response.UploadResponse;
import mobi.prironix.driver.rest.MediaRestService;
import mobi.prironix.driver.rest.ParamsRestService;
import mobi.prironix.driver.ui.activity.HelpActivity;
import mobi.prironix.driver.ui.adapter.StandardCarPhotoLinksViewPagerAdapter;
import mobi.prironix.driver.ui.dialog.UploadCarPhotoDialog;
import mobi.prironix.driver.utils.AppUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Display car photo and float button action
 */
public abstract class AbstractCarPhotoFragment extends BaseDataLoaderFragment
        implements PhotoCapturer.PhotoCaptureListener,
        GalleryPhotoSelector.GalleryPhotoSelectListener,
        UploadCarPhotoDialog.UploadCarPhotoDialogClickListener {


    /**
     * Views of the crop area, which is visible in the custom_photo state and hidden while the
     * slider shows.
     */
    private ViewGroup cropContainer;
    private ViewGroup llCropToolbar;
    private ImageView ivRotateCounterclockWise;
    private ImageView ivRotateClockwise;
    private CropImageView civCropper;

    /**
     * Views of the standard photo slider, visible only in the photo_slider state.
     */
    private ViewGroup carPhotoSliderContainer;
    private ViewPager vpCarPhotoSlider;
    private ImageView ivPrev;
    private TextView tvCarPhotoSliderIndicator;
    private ImageView ivNext;
    private TextView tvAlternative;

    private RelativeLayout vgBottomControl;
    private Button btNewPhoto;
    private Button btnAction;
    private TextView tvNotes;
    private TextView tvMainDesc;
    /**
     * Holds the loaded standard photo links. It is null before a successful response, after a
     * not-found response and after the view is destroyed. onUploadCarPhotoTypeSelected uses null
     * to decide whether the links must be requested again.
     */
    private StandardCarPhotoLinksViewPagerAdapter adapter;

    /**
     * Values passed to updatePhotoViews; updatePhotoViews treats any value other than photo_slider
     * as the crop state.
     */
    private static final class State {
        private static final int photo_slider = 1;
        private static final int custom_photo = 2;
    }

    /**
     * Looks up every view field; the listeners and visibility changes in the rest of the class
     * rely on these lookups.
     */
    @SuppressWarnings("Convert2MethodRef")
    @Override
    protected final void findViews(final View root) {
        tvMainDesc = (TextView) root.findViewById(R.id.tv_main_desc);

        cropContainer = (ViewGroup) root.findViewById(R.id.crop_container);
        llCropToolbar = (ViewGroup) root.findViewById(R.id.crop_toolbar_container);
        civCropper = (CropImageView) root.findViewById(R.id.civ_cropper);
        ivRotateCounterclockWise = (ImageView) root.findViewById(R.id.iv_rotate_counterclock_wise);
        ivRotateClockwise = (ImageView) root.findViewById(R.id.iv_rotate_clockwise);

        carPhotoSliderContainer = (ViewGroup) root.findViewById(R.id.car_photo_slider_container);
        vpCarPhotoSlider = (ViewPager) root.findViewById(R.id.vp_car_photo_slider);
        ivPrev = (ImageView) root.findViewById(R.id.iv_prev);
        tvCarPhotoSliderIndicator = (TextView) root.findViewById(R.id.tv_car_photo_slider_indicator);
        ivNext = (ImageView) root.findViewById(R.id.iv_next);
        tvAlternative = (TextView) root.findViewById(R.id.tv_alternative);

        tvNotes = (TextView) root.findViewById(R.id.tv_notes);
        vgBottomControl = (RelativeLayout) root.findViewById(R.id.vg_bottom_control);
        btNewPhoto = (Button) root.findViewById(R.id.btn_new_photo);
        btnAction = (Button) root.findViewById(R.id.btn_action);
    }

    /**
     * Wires the click handlers and registers for REST result events. It then starts in the crop
     * state and fixes the cropper output to a 600x450 JPEG at quality 80, which matches the
     * 600x450 used later when the photo is saved to a file.
     */
    @SuppressWarnings("Convert2MethodRef")
    @Override
    @CallSuper
    protected void customizeFragment(final boolean restored,
                                     @NonNull final Bundle savedInstanceState) {
        ivNext.setOnClickListener((v) -> this.onNextClick());
        ivPrev.setOnClickListener((v) -> this.onPrevClick());
        ivRotateClockwise.setOnClickListener((v) -> {
            civCropper.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        });
        ivRotateCounterclockWise.setOnClickListener((v) -> {
            civCropper.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
        });
        btNewPhoto.setOnClickListener((v) -> this.onNewPhotoClick());
        btnAction.setOnClickListener((v) -> this.onBtnActionClick());

        // Both onEvent handlers receive REST results only after this registration.
        eventBus.register(this);
        addFloatActionButtonBehaviour(vgBottomControl);
        updatePhotoViews(State.custom_photo);
        civCropper.setCompressFormat(Bitmap.CompressFormat.JPEG);
        civCropper.setCompressQuality(80);
        civCropper.setOutputWidth(600);
        civCropper.setOutputHeight(450);
        setHelpText();
        btnAction.setText(getButtonActionCaption());
    }

    /**
     * Starts with the category placeholder in a read-only cropper. With no stored photo it
     * requests the standard links, and onEvent switches to the slider on success. Otherwise it
     * loads the stored link over the placeholder.
     */
    protected final void showCurrentView() {
        hideLoadingIfError();
        final Car car = getCurrentCar();
        final int drawable = AppUtils.getPlaceholderByCategory(car.getCategory());
        civCropper.setImageResource(drawable);
        setCropImageAsReadOnly();
        updatePhotoViews(State.custom_photo);
        if (!car.hasPhoto()) {
            final ParamsRestService paramsRestService = RestService.getService(ParamsRestService.class);
            startInitLoading(paramsRestService.standardCarPhotoLinks(car.getCategory()
                    , car.getCarClass()
                    , car.getCarCode()
                    , car.getColor()), StandardCarPhotoResponseEvent.class);
        } else {
            final String link = car.getPhoto();
            final Picasso picasso = ImageDownloader.getPicasso(getContext());
            // The stored photo may be a relative path, so it is resolved against the media service
            // base URL.
            final String url = URLUtils.getAbsoluteUrl(link, RestService.getBaseUrl(MediaRestService.class));
            picasso.load(url)
                    .tag(ImageDownloader.DEFAULT_IMAGE_TAG)
                    .placeholder(drawable)
                    .error(drawable)
                    .into(civCropper, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            // On a load failure the car's photo is cleared, so hasPhoto turns
                            // false and the action button takes the slider or crop branch instead
                            // of saving the broken link.
                            car.setPhoto(null);
                        }
                    });
        }
    }

    /**
     * On success it fills the slider. On not-found it clears the adapter so a later standard
     * choice requests again, and it stays in the crop state. Other failures go to the base
     * handleError.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public final void onEvent(final StandardCarPhotoResponseEvent e) {
        if (e.isSuccess()) {
            handleStandardCarPhotoResponseSuccess(e.getModel());
            hideLoading();
        } else if (e.isNotFound()) {
            hideLoading();
            adapter = null;
            SnackbarUtils.showMediumSnackbar(getContainer()
                    , R.string.tv_car_photo_standard_not_found);
        } else {
            handleError(e);
        }
    }

    /**
     * Builds the adapter from the response links and shows a one-based page indicator. A page
     * listener keeps the indicator current: with 5 links, selecting position 2 shows 3 of 5.
     */
    private void handleStandardCarPhotoResponseSuccess(final StandardCarPhotoResponse response) {
        Car car = getCurrentCar();
        adapter = new StandardCarPhotoLinksViewPagerAdapter(car.getCategory()
                , getActivity()
                , response.getLinks());
        vpCarPhotoSlider.setAdapter(adapter);
        tvCarPhotoSliderIndicator.setText(getString(R.string.tv_car_slider_indicator
                , 1 + "", adapter.getCount() + ""));
        vpCarPhotoSlider.addOnPageChangeListener(new ViewPagerOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                tvCarPhotoSliderIndicator.setText(getString(R.string.tv_car_slider_indicator
                        , (position + 1) + "", adapter.getCount() + ""));
            }
        });
        vpCarPhotoSlider.setCurrentItem(0, false);
        // Clearing the photo makes the action button take the slider branch and read the link of
        // the current page.
        getCurrentCar().setPhoto(null);
        updatePhotoViews(State.photo_slider);
    }

    /**
     * Moves back one page and does nothing on the first page.
     */
    private void onPrevClick() {
        final int pos = vpCarPhotoSlider.getCurrentItem();
        if (pos > 0) {
            vpCarPhotoSlider.setCurrentItem(pos - 1, true);
        }
    }

    /**
     * Moves forward unless on the last page: with 4 links, position 3 stays put.
     */
    private void onNextClick() {
        final int pos = vpCarPhotoSlider.getCurrentItem();
        if (pos < adapter.getCount() - 1) {
            vpCarPhotoSlider.setCurrentItem(pos + 1, true);
        }
    }

    /**
     * Appends a clickable "read more" part to the note text that opens the car photo help.
     */
    private void setHelpText() {
        final String description = getString(R.string.tv_car_photo_desc3);
        final String more = " " + getString(R.string.tv_read_more);

        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull final View widget) {
                HelpActivity.showHelp(AbstractCarPhotoFragment.this
                        , R.string.activity_title_3_car_photo
                        , R.raw.html_text_settings_car_photo
                        , tvNotes);
            }
        };

        final SpannableString spannable = new SpannableString(description + more);
        // The span starts after the leading space: with a 20-character description and a
        // 5-character " more", it covers 21 to 25.
        spannable.setSpan(clickableSpan, description.length() + 1, spannable.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvNotes.setText(spannable);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvNotes.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Image downloads resume and pause with the fragment lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImageDownloader.resumeDownload(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        ImageDownloader.pauseDownload(getContext());
    }

    /**
     * With camera support it shows the choice dialog and tells it whether the crop area is
     * currently showing. Without camera support it goes straight to the gallery.
     */
    private void onNewPhotoClick() {
        if (PluginFactory.isPhotoCapturerSupported(getActivity())) {
            final boolean chooseCarPhotoFromSlider = cropContainer.getVisibility() == View.VISIBLE;
            UploadCarPhotoDialog.show(AbstractCarPhotoFragment.this, chooseCarPhotoFromSlider);
        } else {
            startUploadPhotoFromGallery();
        }

    }

    /**
     * Dispatches the dialog choice: camera, gallery, or a return to the standard photos. Unknown
     * values are only logged.
     */
    @Override
    public void onUploadCarPhotoTypeSelected(final int uploadCarPhotoType) {
        if (uploadCarPhotoType == UploadCarPhotoDialog.LIST_ITEM_MAKE_PHOTO) {
            startUploadPhotoFromCamera();
        } else if (uploadCarPhotoType == UploadCarPhotoDialog.LIST_ITEM_FROM_GALLERY) {
            startUploadPhotoFromGallery();
        } else if (uploadCarPhotoType == UploadCarPhotoDialog.LIST_ITEM_SELECT_STANDARD) {
            // Back to the standard photos: reuse the loaded slider or request the links again
            if (adapter != null) {
                // Clears the photo so the action button takes the slider branch instead of saving
                // an earlier link.
                getCurrentCar().setPhoto(null);
                updatePhotoViews(State.photo_slider);
            } else {
                final Car car = getCurrentCar();
                final ParamsRestService paramsRestService = RestService.getService(ParamsRestService.class);
                startActionLoading(paramsRestService.standardCarPhotoLinks(car.getCategory()
                        , car.getCarClass()
                        , car.getCarCode()
                        , car.getColor()), StandardCarPhotoResponseEvent.class);
            }
        } else {
            LogUtils.LOGE(TAG, "Undefined upload car photo option: %s", uploadCarPhotoType);
        }
    }

    private void startUploadPhotoFromCamera() {
        final PhotoCapturer photoCapturer = PluginFactory.createPhotoCapturer(this);
        photoCapturer.capturePhoto(this);
    }

    /**
     * Decodes the captured image into the cropper, makes the cropper editable and shows the crop
     * state. Clearing the photo sends the next action-button press to the crop branch.
     */
    @Override
    public void onPhotoCaptured(@NonNull final Uri photoUri) {
        final Bitmap bmp = FileUtils.getImageBitmap(getContext(), photoUri);
        civCropper.setImageBitmap(bmp);
        getCurrentCar().setPhoto(null);
        setCropImageAsEditable();
        updatePhotoViews(State.custom_photo);
    }

    /**
     * Shows the crop handles, guides and rotation toolbar so the user can adjust the frame.
     */
    private void setCropImageAsEditable() {
        civCropper.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        civCropper.setGuideShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        llCropToolbar.setVisibility(View.VISIBLE);
        getCurrentCar().setPhoto(null);
    }

    /**
     * Hides the handles, guides and toolbar; used for placeholders and stored photos, and before
     * an upload starts.
     */
    private void setCropImageAsReadOnly() {
        civCropper.setHandleShowMode(CropImageView.ShowMode.NOT_SHOW);
        civCropper.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
        llCropToolbar.setVisibility(View.GONE);
    }

    private void startUploadPhotoFromGallery() {
        final GalleryPhotoSelector galleryPhotoSelector = PluginFactory.createGalleryPhotoSelector(this);
        galleryPhotoSelector.selectGalleryPhoto(this);
    }

    /**
     * Same path as a captured photo, but the image comes from the gallery.
     */
    @Override
    public void onGalleryPhotoSelected(@NonNull final Uri photoUri) {
        final Bitmap bmp = FileUtils.getImageBitmap(getContext(), photoUri);
        civCropper.setImageBitmap(bmp);
        getCurrentCar().setPhoto(null);
        setCropImageAsEditable();
        updatePhotoViews(State.custom_photo);
    }

    @Override
    public final void onGalleryFeatureNotFound() {
        SnackbarUtils.showMediumSnackbar(getContainer(), R.string.error_gallery_not_found);
    }

    /**
     * Shows a message matching the plugin whose permissions were denied; any other plugin is only
     * logged, along with its permission list.
     */
    @Override
    public final void onPermissionsDenied(final FragmentPlugin plugin, String... permissions) {
        if (plugin instanceof PhotoCapturer) {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.permission_photo_capture_failed);
        } else if (plugin instanceof GalleryPhotoSelector) {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.permission_select_from_gallery_failed);
        } else {
            LogUtils.LOGE(TAG, "Undefined plugin: %s with denied permissions: %s"
                    , plugin.getClass()
                    , Arrays.toString(permissions));
        }
    }

    @Override
    public final void onCameraFeatureNotFound() {
        SnackbarUtils.showMediumSnackbar(getContainer(), R.string.error_camera_not_found);
    }

    /**
     * The branches run in priority order: an existing photo link is saved as is, a visible slider
     * saves the current page's link, and otherwise the cropped image goes through upload.
     */
    private void onBtnActionClick() {
        if (getCurrentCar().hasPhoto()) {
            saveChanges();
        } else if (carPhotoSliderContainer.getVisibility() == View.VISIBLE) {
            final String link = adapter.getLink(vpCarPhotoSlider.getCurrentItem());
            getCurrentCar().setPhoto(link);
            saveChanges();
        } else {
            // When the sizes match, the frame was unchanged and the original is uploaded.
            // Otherwise the crop is shown for a second press. For example, a 1200x900 image yields
            // a 600x450 crop, so the sizes differ and the crop is shown; on the next press the
            // crop matches its own 600x450 output and is uploaded.
            final Bitmap bmpTo = civCropper.getImageBitmap();
            final Bitmap bmpFrom = civCropper.getCroppedBitmap();
            //По непонятной причним, не хочет обрезать изображение, если вызвать не в первый раз.
            //Так что делаем по-тупому. Проверяем, что размер не поменяли
            if (bmpTo.getHeight() == bmpFrom.getHeight()
                    && bmpTo.getWidth() == bmpFrom.getWidth()) {
                if (bmpTo != bmpFrom) {
                    // The unused bitmap is recycled only when it is a separate object, because
                    // recycling a shared bitmap would also free the one still in use.
                    bmpFrom.recycle();
                }
                saveUploadedCarPhoto(bmpTo);
            } else {
                //Пытаемся показать обрезанное изображение
                civCropper.setImageBitmap(bmpFrom);
                if (bmpTo != bmpFrom) {
                    bmpTo.recycle();
                }
            }
        }
    }

    /**
     * Writes the bitmap at 600x450 with quality 100 and returns null if the file could not be
     * written.
     */
    @Nullable
    private File saveCarImageFile(final Bitmap bmp) {
        return FileUtils.saveInternalCarPhoto(getContext(), bmp
                , 600
                , 450
                , 100);
    }

    /**
     * Locks the cropper, then sends the category, car code and color as text parts, with the file
     * as the "upload" part. If the file cannot be written, only an error is shown and no request
     * is made.
     */
    private void saveUploadedCarPhoto(@NonNull final Bitmap bmp) {
        setCropImageAsReadOnly();

        final Car car = getCurrentCar();
        final MediaType textType = MediaType.parse("text/plain");
        final RequestBody category = RequestBody.create(textType, car.getCategory().name());
        final RequestBody carCode = RequestBody.create(textType, car.getCarCode());
        final RequestBody color = RequestBody.create(textType, car.getColor().name());

        final File image = saveCarImageFile(bmp);
        if (image == null) {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.error_save_image_failed);
        } else {
            final MediaType imageType = MediaType.parse("image/*");
            final RequestBody fileRequestBody = RequestBody.create(imageType, image);
            final MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("upload"
                    , image.getName()
                    , fileRequestBody);
            final MediaRestService imageRestService = RestService.getService(MediaRestService.class);
            startActionLoading(imageRestService.uploadCarPhoto(category, carCode, color, uploadFile)
                    , CarPhotoUploadResponseEvent.class);
        }
    }

    /**
     * On success it stores the returned link and saves. A too-large response gets its own message,
     * and other failures go to the base handleError.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public final void onEvent(final CarPhotoUploadResponseEvent e) {
        if (e.isSuccess()) {
            handleCarPhotoUploadResponseSuccess(e.getModel());
            hideLoading();
        } else if (e.isRequestEntityTooLarge()) {
            hideLoading();
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.error_upload_too_large);
        } else {
            handleError(e);
        }
    }

    private void handleCarPhotoUploadResponseSuccess(final UploadResponse response) {
        final Car car = getCurrentCar();
        car.setPhoto(response.getLink());
        saveChanges();
    }

    /**
     * Makes exactly one of the crop area and the slider visible, and switches the description text
     * to match; the alternative text shows only with the slider.
     */
    private void updatePhotoViews(final int state) {
        if (state == State.photo_slider) {
            cropContainer.setVisibility(View.GONE);
            carPhotoSliderContainer.setVisibility(View.VISIBLE);
            tvAlternative.setVisibility(View.VISIBLE);
            tvMainDesc.setText(R.string.tv_car_photo_desc1_with_gallery);
        } else {
            carPhotoSliderContainer.setVisibility(View.GONE);
            cropContainer.setVisibility(View.VISIBLE);
            tvAlternative.setVisibility(View.GONE);
            tvMainDesc.setText(R.string.tv_car_photo_desc1_without_gallery);

        }
    }

    /**
     * Dropping the adapter here means that, after the view is recreated, a standard-photo choice
     * requests the links again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    @StringRes
    protected abstract int getButtonActionCaption();

    /**
     * Every step reads and writes the photo on the object returned here, so the flow relies on it
     * returning the same car across calls.
     */
    protected abstract Car getCurrentCar();

    /**
     * Called once the car holds a photo link, either stored already, taken from the slider or
     * returned by the upload.
     */
    protected abstract void saveChanges();

    /**
     * Event types that the REST results are posted as; each is matched to its own onEvent handler
     * by class.
     */
    public static final class CarPhotoUploadResponseEvent extends AbstractRestResultEvent<UploadResponse> {
    }

    public static final class StandardCarPhotoResponseEvent extends AbstractRestResultEvent<StandardCarPhotoResponse> {
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_input_car_photo;
    }

}
