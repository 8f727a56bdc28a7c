/*
 * RecyclerView adapter for sound notification settings grouped under headers. The constructor
 * flattens the map into one list in which an Integer header resource id precedes its group's
 * EditableNotificationSound items, and every row uses one layout whose header or content panel is
 * shown at bind time. Ticking a checkbox enables the sound in NotificationLocalStore right away,
 * while unticking opens a ConfirmDialog on the host fragment with the row position in its
 * arguments. The caption and play icon carry their sound as a view tag and pass it to the setup
 * and play listeners.
 */
package mobi.prironix.common.ui.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.prironix.common.model.notification.EditableNotificationSound;
import mobi.prironix.common.storage.LocalStoreFactory;
import mobi.prironix.common.storage.NotificationLocalStore;
import mobi.prironix.common.ui.dialog.ConfirmDialog;
import mobi.prironix.common.ui.listener.OnPlaySoundNotificationListener;
import mobi.prironix.common.ui.listener.OnSetupCustomSoundNotificationListener;
import mobi.prironix.driver.R;

/**
 * T must be a Fragment, to host the dialog, and a ConfirmDialogClickListener, to receive its
 * result.
 */
public class SoundNotificationListAdapter<T extends Fragment & ConfirmDialog.ConfirmDialogClickListener> extends RecyclerView.Adapter<SoundNotificationListAdapter.ViewHolder> {

    /**
     * Bundle key for the row position; the confirm handler can read it back and resolve the sound
     * with getEditableNotificationSound.
     */
    public static final String SOUND_NOTIFICATION_INDEX = "ind";

    /**
     * Identifies this adapter's disable confirmation among the dialogs the fragment listens to.
     */
    public static final String CONFIRM_DISABLE_SOUND_NOTIFICATION_ITEM_DIALOG_ID = SoundNotificationListAdapter.class.getSimpleName() + "1";

    /**
     * Mixed list of Integer headers and sounds, ordered by the map's iteration order. For example,
     * {h1: [s1, s2], h2: [s3]} becomes [h1, s1, s2, h2, s3], so s3 sits at position 4.
     */
    private final List<Object> items;

    private final LayoutInflater layoutInflater;

    private final CompoundButton.OnCheckedChangeListener onItemEnabledChangeListener;

    private final View.OnClickListener onSetupCustomSoundNotificationClickListener;

    private final View.OnClickListener onPlaySoundNotificationClickListener;

    private final NotificationLocalStore notificationLocalStore;

    // Flattens the map into a list of header resource ids followed by their sounds
    private static List<Object> convert(final Map<Integer, List<EditableNotificationSound>> notificationItems) {

        final List<Object> objects = new ArrayList<>();

        // A key with an empty list still adds its header, with no rows under it.
        for (final Map.Entry<Integer, List<EditableNotificationSound>> entry : notificationItems.entrySet()) {
            objects.add(entry.getKey());
            objects.addAll(entry.getValue());
        }

        return objects;
    }


    public SoundNotificationListAdapter(
            @NonNull final T fragment,
            @NonNull final Map<Integer, List<EditableNotificationSound>> notificationSounds,
            @NonNull final OnPlaySoundNotificationListener onPlaySoundNotificationListener,
            @NonNull final OnSetupCustomSoundNotificationListener onSetupCustomSoundNotificationListener) {

        items = convert(notificationSounds);
        layoutInflater  = LayoutInflater.from(fragment.getContext());
        notificationLocalStore = LocalStoreFactory.getLocalStore(NotificationLocalStore.class);
        // One listener serves all checkboxes; it finds the row through the position tag set in
        // onBindViewHolder.
        onItemEnabledChangeListener = new OnItemEnabledChangeListener<>(fragment, notificationLocalStore, items);
        // Both lambdas read the sound from the clicked view's tag, so one instance of each serves
        // every row.
        onSetupCustomSoundNotificationClickListener = v -> onSetupCustomSoundNotificationListener.onSetupSound((EditableNotificationSound) v.getTag());
        onPlaySoundNotificationClickListener = v -> onPlaySoundNotificationListener.onPlay((EditableNotificationSound) v.getTag());
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // viewType is not used; every row inflates the same layout, and onBindViewHolder decides
        // between header and content.
        final View v = layoutInflater.inflate(R.layout.row_sound_notification_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final Object item = items.get(position);
        // Integer entries are header string resource ids.
        if (item instanceof Integer) {
            holder.contentPanel.setVisibility(View.GONE);
            holder.headerPanel.setVisibility(View.VISIBLE);
            holder.headerPanel.setText((Integer)item);
        } else {
            holder.headerPanel.setVisibility(View.GONE);
            holder.contentPanel.setVisibility(View.VISIBLE);
            final EditableNotificationSound editableNotificationSound = (EditableNotificationSound) item;
            // The listener is removed before setChecked so this programmatic change does not fire
            // onCheckedChanged, which would write to the store or open the confirmation dialog for
            // a recycled row.
            holder.cbItemEnabled.setOnCheckedChangeListener(null);
            holder.cbItemEnabled.setChecked(editableNotificationSound.isSoundEnabled(notificationLocalStore));
            // The list never changes after construction, so the position stored here still indexes
            // the same sound when the box is toggled.
            holder.cbItemEnabled.setTag(position);
            holder.cbItemEnabled.setOnCheckedChangeListener(onItemEnabledChangeListener);
            holder.tvCaption.setText(editableNotificationSound.getName());
            holder.tvCaption.setTag(editableNotificationSound);
            holder.tvCaption.setOnClickListener(onSetupCustomSoundNotificationClickListener);
            holder.ivNotificationPlay.setTag(editableNotificationSound);
            holder.ivNotificationPlay.setOnClickListener(onPlaySoundNotificationClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Throws IllegalArgumentException for a header position, and list.get throws
     * IndexOutOfBoundsException for a position out of range.
     */
    @NonNull
    public EditableNotificationSound getEditableNotificationSound(final int position) {
        final Object item = items.get(position);
        if (item instanceof EditableNotificationSound) {
            return (EditableNotificationSound) item;
        }
        throw new IllegalArgumentException("Invalid position: " + position + ", item=" + item);
    }

    /**
     * Holds both panels, since any row may be bound as a header or as a sound.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView headerPanel;

        private final ViewGroup contentPanel;

        public final CheckBox cbItemEnabled;

        public final TextView tvCaption;

        public final ImageView ivNotificationPlay;

        private ViewHolder(@NonNull final View itemView) {
            super(itemView);
            headerPanel = (TextView) itemView.findViewById(R.id.header_panel);
            contentPanel = (ViewGroup) itemView.findViewById(R.id.content_panel);
            cbItemEnabled = (CheckBox) itemView.findViewById(R.id.cb_item_enabled);
            tvCaption = (TextView) itemView.findViewById(R.id.tv_caption);
            ivNotificationPlay = (ImageView) itemView.findViewById(R.id.iv_notification_play);
        }

    }

    /**
     * Writes only the enabling change; disabling is not stored here and is left to the fragment's
     * handler for the confirmation dialog, while the checkbox already shows unchecked.
     */
    private static final class OnItemEnabledChangeListener<T extends Fragment & ConfirmDialog.ConfirmDialogClickListener> implements CompoundButton.OnCheckedChangeListener {

        private final T fragment;
        private final NotificationLocalStore notificationLocalStore;
        private final List<Object> items;

        private OnItemEnabledChangeListener(
                final T fragment,
                final NotificationLocalStore notificationLocalStore,
                final List<Object> items) {
            this.fragment = fragment;
            this.notificationLocalStore = notificationLocalStore;
            this.items = items;
        }

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // The Integer tag from onBindViewHolder, unboxed.
            final int pos = (int) buttonView.getTag();
            final EditableNotificationSound editableNotificationSound = (EditableNotificationSound) items.get(pos);
            if (isChecked) {
                editableNotificationSound.setSoundEnabled(notificationLocalStore, true);
            } else {
                // Disabling needs confirmation; the position travels in the dialog arguments
                final Bundle bundle = new Bundle();
                bundle.putInt(SOUND_NOTIFICATION_INDEX, pos);
                ConfirmDialog.show(
                        fragment,
                        CONFIRM_DISABLE_SOUND_NOTIFICATION_ITEM_DIALOG_ID,
                        fragment.getString(R.string.notification_sound_disable_confirm_title),
                        fragment.getString(R.string.notification_sound_disable_confirm_content),
                        R.string.notification_sound_disable_ok,
                        bundle
                );
            }
        }
    }
}
