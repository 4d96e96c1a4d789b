/*
 * Starts WebviewActivity with a "PATH" extra, sometimes with "FEED" as well, and reads the last
 * URL the WebView was asked to load. A site path alone is appended to Global.siteBaseUrl, shows
 * the loading frame and closes with slide_out_down. When FEED is given, an http(s) link loads
 * unchanged. A javascript: link loads nothing and leaves the loading frame hidden.
 */
package br.com.taltetia.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.taltetia.R;
import br.com.taltetia.Ui;
import br.com.taltetia.screens.common.WebviewActivity;
import br.com.taltetia.utils.Global;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    private WebviewActivity start(Intent intent) {
        return Ui.start(WebviewActivity.class, intent);
    }

    private String loaded(WebviewActivity activity) {
        // Returns null when the WebView was never asked to load a URL.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void sitePathLoadsUnderTheSiteAndCloses() {
        WebviewActivity activity = start(new Intent().putExtra("PATH", Global.siteSobre));
        assertEquals(Global.siteBaseUrl + Global.siteSobre, loaded(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frameLoading).getVisibility());

        Ui.click(activity, R.string.entry_close);
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.slide_out_down, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void feedLinkLoadsAsGivenAndOnlyOverHttp() {
        String url = "https://www.example.com/noticia?id=7";
        // With FEED set, PATH is loaded exactly as given instead of being joined to the site base
        // URL.
        assertEquals(url, loaded(start(new Intent().putExtra("PATH", url).putExtra("FEED", url))));

        WebviewActivity other = start(new Intent().putExtra("PATH", "javascript:alert(1)").putExtra("FEED", "javascript:alert(1)"));
        assertNull(loaded(other));
        // Refusing the link must also hide the loading frame, not leave it showing.
        assertEquals(View.GONE, other.findViewById(R.id.frameLoading).getVisibility());
    }
}
