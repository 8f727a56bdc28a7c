/*
 * Opens the tax settings editor as a registered driver, finds the single ClickableSpan in its
 * description and clicks it. HelpActivity is then built from the intent that click started. After
 * idling the main looper, the test checks which raw HTML resource the WebView loaded and that the
 * tax settings title appears somewhere in the window.
 */
package mobi.prironix.driver.ui.activity;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import mobi.prironix.driver.AppTest;
import mobi.prironix.driver.R;
import mobi.prironix.driver.RegisteredDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen's "read more" link opens its HTML help page in HelpActivity under the screen's title.
 */
public class HelpActivityTest extends AppTest {

    @Test
    public void taxReadMoreOpensTaxHelpPage() {
        SettingsChangeActivity settings = RegisteredDriver.openSettings(R.id.btn_tax_settings);
        TextView description = settings.findViewById(R.id.tv_main_desc);
        Spanned text = (Spanned) description.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one link is expected, so links[0] is the read-more link.
        assertEquals(1, links.length);
        links[0].onClick(description);

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // Idled so that the page load posted during setup reaches the WebView before
        // getLastLoadedUrl is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = help.findViewById(R.id.web_view);
        assertEquals("file:///android_res/raw/html_text_settings_tax.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(RegisteredDriver.shows(help.getWindow().getDecorView(), help.getString(R.string.settings_tax)));
    }
}
