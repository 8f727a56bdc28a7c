/*
 * Shows a help page from a local resource in a WebView under a toolbar title, optionally
 * positioned at an anchor. showHelp packs the title resource, content resource and anchor into a
 * Bundle, and onCreate reads them back with the same key constants, so both sides must use
 * matching keys. Links tapped in the page are handed to other apps instead of loading inside the
 * WebView.
 */
package mobi.prironix.driver.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.prironix.common.utils.AndroidUtils;
import mobi.prironix.driver.R;
import mobi.prironix.driver.ui.base.BaseToolbarActivity;

public class HelpActivity extends BaseToolbarActivity {

    private static final String TITLE_RES = "a";
    private static final String CONTENT_RES = "b";
    private static final String ANCHOR = "c";

    /**
     * The anchor is stored only when non-null. When it is absent, getStringExtra in onCreate
     * returns null, the same result as passing null.
     */
    public static void showHelp(@NonNull Fragment fragment, int titleRes, int contentRes, @Nullable String anchor, @Nullable View fromView) {
        Bundle args = new Bundle();
        args.putInt(TITLE_RES, titleRes);
        args.putInt(CONTENT_RES, contentRes);
        if (anchor != null) {
            args.putString(ANCHOR, anchor);
        }
        startActivity(fragment, HelpActivity.class, fromView, args);
    }

    public static void showHelp(@NonNull Fragment fragment, int titleRes, int contentRes, @Nullable View fromView) {
        showHelp(fragment, titleRes, contentRes, null, fromView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing title extra falls back to R.string.help, and a missing content extra falls
        // back to 0.
        getToolbar().setToolbarTitle(getIntent().getIntExtra(TITLE_RES, R.string.help));

        final WebView webView = findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(createWebViewClient());
        webView.loadUrl(AndroidUtils.getLocalUrl(this, getIntent().getIntExtra(CONTENT_RES, 0), getIntent().getStringExtra(ANCHOR)));
    }

    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Returning true in every case keeps the WebView on the help page. Each link URL is
            // instead offered to other apps through ACTION_VIEW.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this link; it is left unopened.
                }
                return true;
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    protected boolean isUsingBackSwipeGesture() {
        return true;
    }

}
