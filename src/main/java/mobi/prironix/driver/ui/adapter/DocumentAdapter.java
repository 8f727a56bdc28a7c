/*
 * Shows document links as image thumbnails in a RecyclerView and opens a preview when one is
 * tapped. Each image is loaded through the shared Picasso instance, with relative links resolved
 * against the media service's base URL. The adapter keeps its own copy of the links: addLink and
 * remove change that copy and notify the view, and getLinks exposes it read-only. The view holder
 * hands its foreground view to the swipe touch helper.
 */
package mobi.prironix.driver.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.prironix.common.rest.ImageDownloader;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.adapter.SwipedRecycleViewTouchHelper;
import mobi.prironix.common.utils.URLUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.rest.MediaRestService;
import mobi.prironix.driver.ui.activity.ShowDataActivity;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {

    private final Fragment fragment;
    private final LayoutInflater layoutInflater;

    private final List<String> links;

    /**
     * One listener serves every row; the link to preview is read back from the clicked view's tag,
     * which onBindViewHolder sets.
     */
    private final View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShowDataActivity.previewDocument(fragment, v, (String) v.getTag());
        }
    };

    public DocumentAdapter(@NonNull Fragment fragment, @NonNull List<String> data) {
        // Copying the input means later changes to the caller's list do not reach the adapter, and
        // changes made here do not reach the caller.
        this.links = new ArrayList<>(data);
        this.fragment = fragment;
        // The inflater comes from the fragment's activity at construction, so the fragment must be
        // attached by then.
        this.layoutInflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = layoutInflater.inflate(R.layout.row_document_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        String doc = links.get(position);

        // The tag is reset on every bind because holders are recycled; otherwise a tap would
        // preview the link of a row shown earlier.
        viewHolder.ivDocument.setTag(doc);
        viewHolder.ivDocument.setOnClickListener(previewClickListener);
        // The same drawable serves as placeholder while loading and as the error image on failure;
        // the shared tag lets all these requests be paused or cancelled as a group.
        ImageDownloader.getPicasso(fragment.getContext())
                .load(URLUtils.getAbsoluteUrl(doc, RestService.getBaseUrl(MediaRestService.class)))
                .tag(ImageDownloader.DEFAULT_IMAGE_TAG)
                .placeholder(R.drawable.picture_document_not_found)
                .error(R.drawable.picture_document_not_found)
                .into(viewHolder.ivDocument);
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    public List<String> getLinks() {
        // A read-only view over the live list, so it reflects later adds and removes.
        return Collections.unmodifiableList(links);
    }

    public void addLink(String path) {
        links.add(path);
        // A full refresh, so every visible row rebinds rather than just the new last one.
        notifyDataSetChanged();
    }

    public @Nullable
    String remove(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list;
        // notifyItemRemoved lets the RecyclerView animate only that row away.
        String url = links.remove(position);
        notifyItemRemoved(position);
        return url;
    }

    //---------------------------------------- VIEW HOLDER ------------------------------------------

    public static final class ViewHolder extends RecyclerView.ViewHolder
            implements SwipedRecycleViewTouchHelper.SwippedViewHolder {
        private final ImageView ivDocument;
        private final ViewGroup viewForeground;

        private ViewHolder(View view) {
            super(view);
            ivDocument = view.findViewById(R.id.iv_document);
            viewForeground = view.findViewById(R.id.view_foreground);
        }

        @Override
        public View getForegroundView() {
            return viewForeground;
        }
    }
}
