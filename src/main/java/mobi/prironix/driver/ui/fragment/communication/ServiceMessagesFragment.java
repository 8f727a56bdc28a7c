/*
 * Loads the server's list of update descriptions and shows them as rendered Markdown messages. The
 * data takes three event hops. The REST response arrives on the main thread, and its items go to a
 * background handler that parses each Markdown description and renders it into styled text. The
 * finished list then comes back to the main thread to fill the RecyclerView. A not-found response
 * shows the empty placeholder instead, and once messages are displayed any unread service-message
 * count is cleared and the main activity's counter refreshed.
 */
package mobi.prironix.driver.ui.fragment.communication;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.local.ServiceMessage;
import mobi.prironix.driver.model.rest.response.DriverUpdateDescriptionItemsResponse;
import mobi.prironix.driver.model.rest.response.items.DriverVersionDescriptionItemResponse;
import mobi.prironix.driver.rest.CommunicationRestService;
import mobi.prironix.driver.storage.CommunicationLocalStore;
import mobi.prironix.driver.ui.adapter.ServiceMessageAdapter;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;

import okhttp3.OkHttpClient;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ru.noties.markwon.Markwon;
import ru.noties.markwon.SpannableConfiguration;
import ru.noties.markwon.il.AsyncDrawableLoader;
import ru.noties.markwon.renderer.SpannableRenderer;

public class ServiceMessagesFragment extends BaseDataLoaderFragment implements MainActivityFragment {

    private final CommunicationLocalStore communicationLocalStore = getLocalStore(CommunicationLocalStore.class);
    /**
     * Parser and renderer are created once per fragment and reused for every item in the
     * background parse handler.
     */
    private final Parser parser = Markwon.createParser();
    private final SpannableRenderer renderer = new SpannableRenderer();
    private RecyclerView recyclerView;
    private TextView tvEmpty;
    /**
     * Built in customizeFragment and read by the background parse handler when rendering, where it
     * supplies the loader for images referenced in the Markdown.
     */
    private SpannableConfiguration configuration;

    public static ServiceMessagesFragment newInstance() {
        return new ServiceMessagesFragment();
    }

    @Override
    protected void findViews(@NonNull View fragmentRoot) {
        recyclerView = fragmentRoot.findViewById(R.id.recycler_view);
        tvEmpty = fragmentRoot.findViewById(R.id.tv_empty);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        // Registration is needed for all three onEvent handlers, including the parse and render
        // events this fragment posts to itself.
        eventBus.register(this);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        configuration = SpannableConfiguration.builder(getContext())
                .asyncDrawableLoader(createAsyncDrawableLoader())
                .build();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts from onActivityCreated; the response comes back as
        // DriverUpdateDescriptionItemsResponseEvent.
        startActionLoading(RestService.getService(CommunicationRestService.class).getUpdateDescriptions(), DriverUpdateDescriptionItemsResponseEvent.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ServiceMessagesFragment.DriverUpdateDescriptionItemsResponseEvent event) {
        if (event.isSuccess()) {
            // The header template is read here on the main thread and carried in the event, so the
            // background parse step needs no resource lookup.
            String headerTemplate = getString(R.string.service_message_update_description);
            eventBus.post(new ServiceMessagesFragment.ParseMarkdownEvent(headerTemplate, event.getModel().getItems()));
        } else if (event.isNotFound()) {
            hideLoading();
            updateEmptyView(true);
        } else {
            handleError(event);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(ServiceMessagesFragment.ParseMarkdownEvent event) {
        // Presized to the item count; the messages keep the order of the response items.
        List<ServiceMessage> messages = new ArrayList<>(event.items.size());
        for (DriverVersionDescriptionItemResponse item : event.items) {
            // If the template holds a single %s, the item's version takes its place; an item whose
            // version is 7 gets the template text with 7 in that slot.
            String header = String.format(event.headerTemplate, item.getVersion());
            Node document = parser.parse(item.getDescription());
            CharSequence renderedDocument = renderer.render(configuration, document);
            messages.add(new ServiceMessage(header, renderedDocument));
        }
        // The result is posted back rather than applied here because views may only be changed on
        // the main thread, where the render handler runs.
        eventBus.post(new RenderServiceMessagesEvent(messages));
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(ServiceMessagesFragment.RenderServiceMessagesEvent event) {
        hideLoading();
        ServiceMessageAdapter serviceMessageAdapter = new ServiceMessageAdapter(getContext(), event.messages);
        recyclerView.setAdapter(serviceMessageAdapter);
        updateEmptyView(false);
        // The unread check guards both the store write and the counter refresh, so opening the
        // screen with nothing unread touches neither.
        if (communicationLocalStore.getUnreadServiceMessages() > 0) {
            communicationLocalStore.readAllServiceMessages();
            getMainActivity().updateUnreadServiceMessageCounter();
        }
    }

    /**
     * Switches between the list and the empty text; after each call exactly one of the two is
     * visible.
     */
    private void updateEmptyView(boolean isEmpty) {
        if (isEmpty) {
            recyclerView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the image loader for the Markwon configuration: a cached thread pool runs the
     * downloads and an OkHttp client that follows redirects and retries on connection failure
     * fetches them.
     */
    private AsyncDrawableLoader createAsyncDrawableLoader() {
        ExecutorService currentExecutorService = Executors.newCachedThreadPool();

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .followRedirects(true)
                .retryOnConnectionFailure(true)
                .build();

        return new AsyncDrawableLoader.Builder()
                .client(httpClient)
                .executorService(currentExecutorService)
                .resources(getResources())
                .build();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_communication_service_messages;
    }

    /**
     * Typed wrapper for the update-descriptions REST result.
     */
    public static final class DriverUpdateDescriptionItemsResponseEvent extends AbstractRestResultEvent<DriverUpdateDescriptionItemsResponse> {

    }

    /**
     * Internal event carrying the header template and raw items from the main-thread response
     * handler to the background parse handler.
     */
    public static final class ParseMarkdownEvent {

        private final String headerTemplate;
        private final List<DriverVersionDescriptionItemResponse> items;

        private ParseMarkdownEvent(String headerTemplate, List<DriverVersionDescriptionItemResponse> items) {
            this.headerTemplate = headerTemplate;
            this.items = items;
        }
    }

    /**
     * Internal event carrying the rendered messages back to the main-thread handler that builds
     * the adapter.
     */
    public static final class RenderServiceMessagesEvent {

        private final List<ServiceMessage> messages;

        private RenderServiceMessagesEvent(List<ServiceMessage> messages) {
            this.messages = messages;
        }
    }

}
