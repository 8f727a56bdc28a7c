/*
 * Collects a free-text feedback message and sends it to the server. The send button triggers
 * validation of the @NotEmpty rule on the message field. When validation passes, the keyboard is
 * hidden and a sendFeedback request starts, and its outcome arrives as a FeedbackResponseEvent on
 * the main thread. A successful send shows a confirmation and then returns the main activity to
 * the work area, while a failure goes to the shared error handling. The fragment registers on the
 * event bus in customizeFragment, and that registration is what lets the response reach onEvent.
 */
package mobi.prironix.driver.ui.fragment.communication;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mobsandgeeks.saripaar.annotation.NotEmpty;

import mobi.prironix.common.event.AbstractRestResultEvent;
import mobi.prironix.common.model.rest.common.EmptyBodyResponse;
import mobi.prironix.common.rest.RestService;
import mobi.prironix.common.ui.fragment.BaseDataLoaderFragment;
import mobi.prironix.common.ui.listener.ValidationListener;
import mobi.prironix.common.utils.KeyboardUtils;
import mobi.prironix.common.utils.UiUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.model.rest.request.FeedbackRequest;
import mobi.prironix.driver.rest.CommunicationRestService;
import mobi.prironix.driver.ui.fragment.work.MainActivityFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackFragment extends BaseDataLoaderFragment implements ValidationListener, MainActivityFragment {

    private TextInputLayout etMessageWrapper;
    /**
     * With trim set, a message of only spaces counts as empty and fails validation, so it is never
     * sent.
     */
    @NotEmpty(messageResId = R.string.validation_empty, trim = true)
    private EditText etMessage;
    private Button btSend;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    protected void findViews(@NonNull View fragmentRoot) {
        etMessageWrapper = fragmentRoot.findViewById(R.id.et_message_wrapper);
        etMessage = fragmentRoot.findViewById(R.id.et_message);
        btSend = fragmentRoot.findViewById(R.id.bt_send);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        eventBus.register(this);
        UiUtils.bindErrorView(etMessage, etMessageWrapper);
        btSend.setOnClickListener((v) -> validate(v));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Focus and keyboard are requested once the activity exists so the user can type at once;
        // onPause hides the keyboard again so it does not stay open over the next screen.
        etMessage.requestFocus();
        KeyboardUtils.showKeyboard(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onValidationSucceeded() {
        KeyboardUtils.hideKeyboard(getActivity());
        // The text is read at the moment validation passes, so the request carries exactly the
        // text that was validated.
        startActionLoading(
                RestService.getService(CommunicationRestService.class).sendFeedback(new FeedbackRequest(etMessage.getText().toString())),
                FeedbackResponseEvent.class
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onEvent(FeedbackResponseEvent event) {
        if (event.isSuccess()) {
            // Returning to the work area is handed to the success message as a callback rather
            // than done directly here.
            showSuccessResultMessage(R.string.tv_message_sent, () -> getMainActivity().showWorkArea());
        } else {
            handleError(event);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_communication_send_feedback;
    }

    /**
     * Empty subclass that gives the feedback response its own event type, so only this fragment's
     * onEvent receives it from the bus.
     */
    public static final class FeedbackResponseEvent extends AbstractRestResultEvent<EmptyBodyResponse> {

    }

}
