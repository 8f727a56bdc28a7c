/*
 * Shows service messages as collapsible rows, each with a plain-text header and a body rendered
 * for Markwon with tappable links; the first row opens expanded once.
 */
package mobi.prironix.driver.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.ServiceMessage;
import mobi.prironix.driver.ui.view.ExpandableLayout;

import ru.noties.markwon.Markwon;

public class ServiceMessageAdapter extends RecyclerView.Adapter<ServiceMessageAdapter.ViewHolder> {

    private final LayoutInflater layoutInflater;
    private final List<ServiceMessage> messages;
    /**
     * Set once position 0 has been expanded the first time, so later rebinds of that row do not
     * reopen it.
     */
    private boolean firstExpanded;

    public ServiceMessageAdapter(Context context, List<ServiceMessage> messages) {

        this.layoutInflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final View view = layoutInflater.inflate(R.layout.row_service_message_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final ServiceMessage serviceMessage = messages.get(position);

        if (position == 0 && !firstExpanded) {
            holder.expandableLayout.expand();
            firstExpanded = true;
        }

        holder.header.setText(serviceMessage.getHeader());
        // LinkMovementMethod makes link spans in the content respond to taps.
        holder.content.setMovementMethod(LinkMovementMethod.getInstance());

        // Markwon's drawables and table rows are unscheduled for the text this recycled view
        // showed before, and scheduled again after setText, so the scheduling matches the content
        // on screen.
        Markwon.unscheduleDrawables(holder.content);
        Markwon.unscheduleTableRows(holder.content);

        holder.content.setText(serviceMessage.getContent());

        Markwon.scheduleDrawables(holder.content);
        Markwon.scheduleTableRows(holder.content);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final ExpandableLayout expandableLayout;
        private final TextView header;
        private final TextView content;

        public ViewHolder(View itemView) {
            super(itemView);

            // The row's root view is itself the ExpandableLayout, so the layout root must be that
            // type or this cast throws ClassCastException.
            this.expandableLayout = (ExpandableLayout) itemView;

            this.header = (TextView) itemView.findViewById(R.id.tv_service_message_header);
            this.content = (TextView) itemView.findViewById(R.id.tv_service_message_content);
        }
    }
}
