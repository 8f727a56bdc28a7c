/*
 * Shows a stored document image in a zoomable PhotoView. The link passed to newInstance may be
 * relative, so customizeFragment resolves it against the media service base URL before loading it
 * with the shared Picasso instance. The not-found picture is shown both while the image loads and
 * when loading fails.
 */
package mobi.prironix.driver.ui.fragment.tool;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;

import mobi.prironix.common.rest.ImageDownloader;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.common.utils.URLUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.rest.MediaRestService;

public class DocumentPreviewFragment extends BaseFragment {

    /**
     * Argument key for the document link that newInstance sets and customizeFragment reads.
     */
    private static final String LINK = "lk";

    private PhotoView photoView;

    public static DocumentPreviewFragment newInstance(String link) {
        Bundle args = new Bundle();
        args.putString(LINK, link);

        DocumentPreviewFragment fragment = new DocumentPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_document_preview;
    }

    @Override
    protected void findViews(View view) {
        photoView = (PhotoView) view.findViewById(R.id.photo_view);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedState) {
        String link = getArguments().getString(LINK);

        // Tagging with the default image tag groups this request with the others under that tag in
        // the shared Picasso instance.
        ImageDownloader.getPicasso(getContext())
                .load(URLUtils.getAbsoluteUrl(link, RestService.getBaseUrl(MediaRestService.class)))
                .tag(ImageDownloader.DEFAULT_IMAGE_TAG)
                .placeholder(R.drawable.picture_document_not_found)
                .error(R.drawable.picture_document_not_found)
                .into(photoView);
    }

}
