/*
 * Manages the driver's list of document image links. It loads the saved list, lets the user remove
 * entries by swiping, and adds new ones by capturing or picking a photo that is then cropped and
 * uploaded in the editor screen. Edits stay in the adapter until saveChanges sends them; the local
 * store is rewritten only after the server confirms the update. The empty container and the list
 * swap visibility when the list empties or gains its first item. A help tour points at the first
 * row when one is shown, and at the buttons alone otherwise.
 */
package mobi.prironix.driver.ui.fragment.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.plugin.FragmentPlugin;
import mobi.prironix.common.plugin.PluginFactory;
import mobi.prironix.common.plugin.impl.camera.PhotoCapturer;
import mobi.prironix.common.plugin.impl.gallery.GalleryPhotoSelector;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.adapter.SwipedRecycleViewTouchHelper;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.HelpClickListener;
import mobi.prironix.common.utils.LogUtils;
import mobi.prironix.common.utils.SnackbarUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.update.UpdateDocumentLinksRequest;
import mobi.prironix.driver.rest.SettingsRestService;
import mobi.prironix.driver.storage.ServicesLocalStore;
import mobi.prironix.driver.ui.activity.ShowDataActivity;
import mobi.prironix.driver.ui.adapter.DocumentAdapter;
import mobi.prironix.driver.ui.dialog.UploadDocumentDialog;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;
import mobi.prironix.driver.utils.TapTargetPromptUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyDocumentsFragment extends BaseDataLoaderFragment implements MainActivityFragment, SwipedRecycleViewTouchHelper.RecyclerItemTouchHelperListener, UploadDocumentDialog.UploadDocumentDialogClickListener, PhotoCapturer.PhotoCaptureListener, GalleryPhotoSelector.GalleryPhotoSelectListener, HelpClickListener {

    /**
     * Marks the editor launch, so onActivityResult can tell its result apart from other requests,
     * which go to the superclass.
     */
    private static final int EDIT_DOCUMENT_REQUEST_CODE = 26;

    private RecyclerView recyclerView;
    private ViewGroup emptyContainer;
    private Button btnUploadDocument;
    private Button btnAction;

    /**
     * Null until there is at least one link: onActivityCreated creates it only for a non-empty
     * saved list, and onActivityResult creates it on the first added link. Code that reads the
     * links treats null as an empty list.
     */
    @Nullable
    private DocumentAdapter documentAdapter;
    /**
     * Holds the last saved links; saveChanges compares against them and onEvent overwrites them
     * after a successful update.
     */
    private final ServicesLocalStore servicesLocalStore = getLocalStore(ServicesLocalStore.class);

    public static MyDocumentsFragment newInstance() {
        return new MyDocumentsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_documents;
    }

    @Override
    protected void findViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyContainer = (ViewGroup) view.findViewById(R.id.empty_container);

        btnUploadDocument = (Button) view.findViewById(R.id.btn_upload_document);
        btnAction = (Button) view.findViewById(R.id.btn_action);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedState) {
        eventBus.register(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Only left swipes are requested, and a swipe reaches onSwiped, which deletes the row.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipedRecycleViewTouchHelper(0, ItemTouchHelper.LEFT, this));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        btnUploadDocument.setOnClickListener(this::uploadDocument);
        btnAction.setOnClickListener(this::saveChanges);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty saved list leaves the adapter null and shows the empty container instead of the
        // list.
        List<String> documentLinks = servicesLocalStore.getDocumentLinks();
        if (!documentLinks.isEmpty()) {
            documentAdapter = new DocumentAdapter(this, documentLinks);
            recyclerView.setAdapter(documentAdapter);
        }

        updateEmptyView(documentLinks.isEmpty());
    }

    private void updateEmptyView(boolean empty) {
        if (empty) {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Removal changes only the adapter, and nothing is sent or stored until saveChanges. When the
     * last row goes, the empty container is shown again.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        DocumentAdapter documentAdapter = (DocumentAdapter) recyclerView.getAdapter();
        documentAdapter.remove(position);

        if (documentAdapter.getItemCount() == 0) {
            updateEmptyView(true);
        }
    }

    @Override
    public void onUploadDocumentTypeSelected(int documentType) {
        // 0 - photo from camera, otherwise from gallery
        if (documentType == UploadDocumentDialog.LIST_ITEM_MAKE_PHOTO) {
            startUploadPhotoFromCamera();
        } else {
            startUploadPhotoFromGallery();
        }
    }

    private void uploadDocument(View view) {
        // Without camera support the choice dialog is skipped and the gallery opens directly.
        if (PluginFactory.isPhotoCapturerSupported(getActivity())) {
            UploadDocumentDialog.show(this);
        } else {
            // Option to start upload new photo from gallery
            startUploadPhotoFromGallery();
        }
    }

    private void startUploadPhotoFromCamera() {
        // The plugin reports back through onPhotoCaptured, onCameraFeatureNotFound or
        // onPermissionsDenied on this fragment.
        PluginFactory.createPhotoCapturer(this).capturePhoto(this);
    }

    @Override
    public void onPhotoCaptured(@NonNull Uri imageUri) {
        // Both photo sources open the same editor with the same request code, so their results are
        // handled alike in onActivityResult.
        ShowDataActivity.editDocument(this, btnUploadDocument, imageUri, EDIT_DOCUMENT_REQUEST_CODE);
    }

    @Override
    public final void onCameraFeatureNotFound() {
        SnackbarUtils.showMediumSnackbar(getContainer(), R.string.error_camera_not_found);
    }

    private void startUploadPhotoFromGallery() {
        PluginFactory.createGalleryPhotoSelector(this).selectGalleryPhoto(this);
    }

    @Override
    public void onGalleryPhotoSelected(@NonNull Uri imageUri) {
        ShowDataActivity.editDocument(this, btnUploadDocument, imageUri, EDIT_DOCUMENT_REQUEST_CODE);
    }

    @Override
    public final void onGalleryFeatureNotFound() {
        SnackbarUtils.showMediumSnackbar(getContainer(), R.string.error_gallery_not_found);
    }

    @Override
    public final void onPermissionsDenied(FragmentPlugin plugin, String... neededPermissions) {
        // The plugin's type picks the message; any other plugin is only logged, together with the
        // permissions it lacked.
        if (plugin instanceof PhotoCapturer) {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.permission_photo_capture_failed);
        } else if (plugin instanceof GalleryPhotoSelector) {
            SnackbarUtils.showMediumSnackbar(getContainer(), R.string.permission_select_from_gallery_failed);
        } else {
            LogUtils.LOGE(TAG, "Undefined plugin: %s with denied permissions: %s", plugin.getClass(), Arrays.toString(neededPermissions));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EDIT_DOCUMENT_REQUEST_CODE) {
            // A cancelled editor leaves the list unchanged.
            if (resultCode == Activity.RESULT_OK) {
                // The link is the editor's RESULT extra, set after a successful upload.
                String link = data.getStringExtra(RESULT);
                if (documentAdapter == null) {
                    // First document added to an empty screen: a one-item adapter is created and
                    // the list is shown in place of the empty container.
                    documentAdapter = new DocumentAdapter(this, Collections.singletonList(link));
                    recyclerView.setAdapter(documentAdapter);
                    updateEmptyView(false);
                } else {
                    documentAdapter.addLink(link);
                    updateEmptyView(false);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the list only when it differs from the saved one, and List.equals compares both order
     * and content. For example, saved [a, b] against current [a, b] sends no request and just
     * returns to the work area, while saved [a, b] against current [a] sends [a].
     */
    private void saveChanges(View view) {
        List<String> origin = servicesLocalStore.getDocumentLinks();
        // A null adapter means no list was ever shown, which counts as an empty list.
        List<String> current = documentAdapter != null ? documentAdapter.getLinks() : Collections.emptyList();

        if (origin.equals(current)) {
            LogUtils.LOGD(TAG, "No car changes. Ignore save");
            getMainActivity().showWorkArea();
        } else {
            startActionLoading(RestService.getService(SettingsRestService.class).updateDocumentLinks(new UpdateDocumentLinksRequest(current)), UpdateDocumentLinksResponseEvent.class);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(UpdateDocumentLinksResponseEvent event) {
        if (event.isSuccess()) {
            // The store is updated from the adapter's links as they stand when the reply arrives.
            // The work area is then shown through the callback given to the success message.
            // Failures go to handleError and leave the store untouched.
            servicesLocalStore.updateDocumentLinks(documentAdapter != null ? documentAdapter.getLinks() : Collections.emptyList());
            showSuccessResultMessage(() -> getMainActivity().showWorkArea());
        } else {
            handleError(event);
        }
    }

    @Override
    public void onHelpClicked() {
        // Help runs only when no load is in progress and no load error is recorded; otherwise a
        // short snackbar says it is not available.
        if (!isDataLoadingError() && !isProgress()) {
            Activity activity = getActivity();

            if (recyclerView.getChildCount() > 0) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Scrolling to the top makes the first row the one the tour points at.
                linearLayoutManager.scrollToPositionWithOffset(0, 0);

                // The 200 ms delay gives the list time to lay out after the scroll. The fragment
                // may be gone by then, so its state and the list are checked again before the tour
                // starts.
                new Handler().postDelayed(() -> {
                    if (isFragmentStateValid()) {
                        if (recyclerView != null && recyclerView.getChildCount() > 0) {
                            View document = recyclerView.getChildAt(0);
                            if (document != null) {
                                // Two prompts point at the first document, for viewing and for
                                // removing, and then the upload and save buttons get two prompts
                                // each.
                                createTapTargetSequence()
                                        .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, document, R.string.help_document_links_view_title, R.string.help_document_links_view_description))
                                        .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, document, R.string.help_document_links_remove_title, R.string.help_document_links_remove_description))

                                        .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnUploadDocument, R.string.help_document_links_upload_title, R.string.help_document_links_upload_description))
                                        .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnUploadDocument, R.string.help_document_links_upload_warning_title, R.string.help_document_links_upload_warning_description))

                                        .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnAction, R.string.help_document_links_save_title, R.string.help_document_links_save_description))
                                        .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnAction, R.string.help_document_links_save_warning_title, R.string.help_document_links_save_warning_description))
                                        .show();
                            } else {
                                // A missing first row falls back to the tour without row prompts.
                                showEmptyListHelp(activity);
                            }
                        }
                    }
                }, 200);
            } else {
                showEmptyListHelp(activity);
            }
        } else {
            SnackbarUtils.showShortSnackbar(getContainer(), R.string.help_not_available);
        }
    }

    /**
     * Tour used when no document row is shown: two prompts for the upload button, then two for the
     * save button.
     */
    private void showEmptyListHelp(Activity activity) {
        createTapTargetSequence()
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnUploadDocument, R.string.help_document_links_upload_title, R.string.help_document_links_upload_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnUploadDocument, R.string.help_document_links_upload_warning_title, R.string.help_document_links_upload_warning_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnAction, R.string.help_document_links_save_title, R.string.help_document_links_save_description))
                .addPrompt(TapTargetPromptUtils.rectViewPrompt(activity, btnAction, R.string.help_document_links_save_warning_title, R.string.help_document_links_save_warning_description))
                .show();
    }

    /**
     * Marker event type that routes the update result to onEvent above.
     */
    public static final class UpdateDocumentLinksResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse> {

    }

}
