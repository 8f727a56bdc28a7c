/*
 * Supplies a ViewPager with one page per link in the given list. Each page inflates a slider row
 * and loads its link into the row's ImageView with Picasso. The link is first resolved against the
 * media REST service's base URL, and a placeholder picked by category shows while loading and on
 * failure. The inflated page view is also the key object the pager tracks, so isViewFromObject
 * compares it by equality and destroyItem removes it from the container.
 */
package mobi.prironix.driver.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import mobi.prironix.common.model.logic.Category;
import mobi.prironix.common.rest.ImageDownloader;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.utils.URLUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.rest.MediaRestService;
import mobi.prironix.driver.utils.AppUtils;

public class StandardCarPhotoLinksViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Drawable resource chosen once from the category in the constructor; it serves as both the
     * loading and the error image for every page.
     */
    private final int placeholder;
    private final List<String> links;

    public StandardCarPhotoLinksViewPagerAdapter(Category category, Context context, List<String> links) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.links = links;
        this.placeholder = AppUtils.getPlaceholderByCategory(category);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view returned by instantiateItem, so it can be cast and detached
        // directly.
        container.removeView((View) object);
    }

    public String getLink(int position) {
        return links.get(position);
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final View sliderLayout = inflater.inflate(R.layout.row_image_slider_item, container, false);
        final ImageView image = (ImageView) sliderLayout.findViewById(R.id.image);

        // Relative links are made absolute against the media service base URL before loading.
        final String url = URLUtils.getAbsoluteUrl(links.get(position), RestService.getBaseUrl(MediaRestService.class));
        // The shared tag lets Picasso pause or cancel all of these requests as one group.
        ImageDownloader.getPicasso(context)
                .load(url)
                .tag(ImageDownloader.DEFAULT_IMAGE_TAG)
                .placeholder(placeholder)
                .error(placeholder)
                .into(image);

        // The page must be attached to the container here, because the pager only keeps the
        // returned key and does not add views itself.
        container.addView(sliderLayout, 0);

        return sliderLayout;
    }

    @Override
    public int getCount() {
        return links.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }
}
