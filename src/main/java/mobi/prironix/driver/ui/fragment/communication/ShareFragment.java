/*
 * Offers two buttons that share an invitation text through the system share chooser, one button
 * for drivers and one for clients. Each click formats its string resource with the account id from
 * AccountLocalStore. The result is sent as plain text with ACTION_SEND.
 */
package mobi.prironix.driver.ui.fragment.communication;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import mobi.prironix.common.storage.AccountLocalStore;
import mobi.prironix.common.ui.fragment.BaseFragment;
import mobi.prironix.driver.R;

public class ShareFragment extends BaseFragment {

    private LinearLayout largeButtonActionSendDriverLink;
    private LinearLayout largeButtonActionSendClientLink;
    private final AccountLocalStore accountLocalStore = getLocalStore(AccountLocalStore.class);

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @Override
    protected void findViews(@NonNull View fragmentRoot) {
        largeButtonActionSendDriverLink = fragmentRoot.findViewById(R.id.large_button_action_send_driver_link);
        largeButtonActionSendClientLink = fragmentRoot.findViewById(R.id.large_button_action_send_client_link);
    }

    @Override
    protected void customizeFragment(boolean restored, @NonNull Bundle savedInstanceState) {
        // The account id is read on each click rather than once at setup, so the text uses
        // whatever id is stored at that moment.
        largeButtonActionSendDriverLink.setOnClickListener((v) -> showShareDialog(getString(R.string.txt_share_driver, String.valueOf(accountLocalStore.getIdAccount()))));
        largeButtonActionSendClientLink.setOnClickListener((v) -> showShareDialog(getString(R.string.txt_share_client, String.valueOf(accountLocalStore.getIdAccount()))));
    }

    private void showShareDialog(String message) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        // Wrapping the intent in a chooser shows the app picker every time instead of a remembered
        // default; the null title leaves the chooser's own heading.
        startActivity(Intent.createChooser(sendIntent, null));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_communication_share;
    }

}
