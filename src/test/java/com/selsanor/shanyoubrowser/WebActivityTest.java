/*
 * Runs WebActivity on a local url through ShadowWebView, firing the client callbacks by hand.
 * Progress triggers the CSS injection until the script's callback reports true, and page finish
 * updates the title bar. Back either goes back in history or finishes the activity.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.selsanor.shanyoubrowser.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** A stand-alone page loads its url, takes the page title, gets the ad-hiding CSS once and walks back. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends AppTestBase {
    @Test
    public void loadsPageAndInjectsCssUntilApplied() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "http://127.0.0.1:9/terms.html");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        assertEquals("http://127.0.0.1:9/terms.html", page.getLastLoadedUrl());
        // Until the page finishes, the title bar shows the loading text.
        assertEquals("加载中", activity.titleBar.titleView.getText().toString());

        page.getWebChromeClient().onProgressChanged(webView, 50);
        String script = page.getLastEvaluatedJavascript();
        assertTrue(script.contains(".feed-card__banner { display: none !important;}"));
        // The script's result "true" is what sets loaded; after that, progress at 80 leaves the
        // last evaluated script unchanged.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertTrue(activity.loaded);
        page.getWebChromeClient().onProgressChanged(webView, 80);
        assertEquals(script, page.getLastEvaluatedJavascript());

        page.pushEntryToHistory("http://127.0.0.1:9/terms.html");
        // The history entry gives the shadow WebView a current page before onPageFinished is
        // fired.
        page.getWebViewClient().onPageFinished(webView, "http://127.0.0.1:9/terms.html");
        // the title bar follows the page (ShadowWebView's title is the page address)
        assertEquals(webView.getTitle(), activity.titleBar.titleView.getText().toString());
        // Confirms the title really changed, so the check above is not met by the loading text
        // still showing.
        assertNotEquals("加载中", webView.getTitle());

        page.setCanGoBack(true);
        // With history available, back calls goBack once; without it, the activity finishes.
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        page.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertFalse(script.isEmpty());
    }
}
