/*
 * Shows a car's photo, loaded through ImageDownloader's Picasso instance, or a not-found text when
 * the car has no photo. init hides the image, and setData then makes exactly one of the image and
 * the text visible. onResume and onPause forward to ImageDownloader to resume or pause downloads
 * for this view's context; the owning screen has to call them from its own lifecycle.
 */
package mobi.prironix.driver.ui.module;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.prironix.common.rest.ImageDownloader;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.utils.URLUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.signup.Car;
import mobi.prironix.driver.rest.MediaRestService;
import mobi.prironix.driver.utils.AppUtils;

public class Resume3CarPhotoContainer extends LinearLayout {
    private TextView tvPhotoNotFound;
    private ImageView ivCarPhoto;

    public Resume3CarPhotoContainer(Context context) {
        super(context);
        init();
    }

    public Resume3CarPhotoContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Resume3CarPhotoContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public Resume3CarPhotoContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_signup_3_car_photo_container, this);
        tvPhotoNotFound = (TextView) findViewById(R.id.tv_photo_not_found);
        ivCarPhoto = (ImageView) findViewById(R.id.iv_car_photo);
        // The photo stays hidden until setData confirms there is one.
        ivCarPhoto.setVisibility(GONE);
    }

    public void setData(@NonNull Car data) {
        if (data.hasPhoto()) {
            tvPhotoNotFound.setVisibility(GONE);
            ivCarPhoto.setVisibility(VISIBLE);
            // A placeholder chosen by car category is shown both while the image loads and if
            // loading fails.
            int defaultImage = AppUtils.getPlaceholderByCategory(data.getCategory());
            String photoUrl = data.getPhoto();
            // The photo path is made absolute against the base URL of MediaRestService before
            // loading, and the request carries ImageDownloader's default tag.
            ImageDownloader.getPicasso(getContext())
                    .load(URLUtils.getAbsoluteUrl(photoUrl, RestService.getBaseUrl(MediaRestService.class)))
                    .placeholder(defaultImage)
                    .tag(ImageDownloader.DEFAULT_IMAGE_TAG)
                    .error(defaultImage)
                    .into(ivCarPhoto);
        } else {
            // Without a photo the image is hidden and the not-found text is shown instead.
            ivCarPhoto.setVisibility(GONE);
            tvPhotoNotFound.setVisibility(VISIBLE);
        }

    }

    /**
     * Not a lifecycle callback of the view itself; the host calls it when it resumes.
     */
    public void onResume() {
        ImageDownloader.resumeDownload(getContext());
    }

    /**
     * The host calls this when it pauses, to pause image downloads.
     */
    public void onPause() {
        ImageDownloader.pauseDownload(getContext());
    }
}
