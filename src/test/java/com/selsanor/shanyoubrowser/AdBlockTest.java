/*
 * Drives the app under Robolectric to check ad blocking end to end. Rules written into the filters
 * folder before launch decide which requests the tab's WebViewClient intercepts and which hiding
 * CSS it injects. A local HTTP server serves the refreshed subscriptions, and the long-press
 * marking flow saves, lists and deletes a host rule. AppTestBase clears the singletons before each
 * test, so each engine is built fresh from the files that the test wrote.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import app.adblock.AdBlockEngine;
import app.browser.TaggedWrapper;
import app.browser.web.ElementClickBridge;
import app.browser.web.WebFragment;

/**
 * The rules of filters/ block requests, hide the host's elements, and subscriptions refresh.
 * An ad picked on the page is saved as a host rule, applied, listed, and deleted again.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBlockTest extends AppTestBase {

    /** Starts the app on url (as a link opened from outside) and returns the page of its tab. */
    static WebFragment openPage(String url) {
        WebFragment page = LongPressTest.currentPage(MainActivityTest.launch(url).get());
        // Puts url into the shadow WebView's back-forward list as its current entry.
        shadowOf(page.binding.webView).pushEntryToHistory(url);
        return page;
    }

    static File filtersFile(String name) {
        // Filter files sit in the app's external files dir under filters; the tests write them
        // before the first page opens, so the engine built for that page finds them.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("filters"), name);
    }

    static void write(File file, String text) throws Exception {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    static WebResourceRequest request(String url) {
        // A minimal GET sub-resource request with no gesture, redirect or headers; only the url
        // changes between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void customRulesBlockAllowAndHide() throws Exception {
        // Rule lines: a comment, a header, a domain block, an exception below it, a
        // third-party-only block, a hide rule for page.test, one for another host, one for a
        // wildcard host and a generic one.
        write(filtersFile("custom.txt"), "! my rules\n[Adblock]\n||ads.test^\n@@||ok.ads.test^\n||opt.test^$third-party\n"
                + "page.test##.banner\nother.test##.side\n*.page.test##.star\n##.everywhere\n");
        WebFragment page = openPage("http://www.page.test/news.html");
        WebView webView = page.binding.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();

        AdBlockEngine engine = AdBlockEngine.instance;
        // The generic rule is kept in genericHideSelectors whole, with its ## prefix.
        assertTrue(engine.genericHideSelectors.contains("##.everywhere"));
        // A blocked request gets a response with an empty body (read returns -1) rather than null,
        // so nothing is loaded for it.
        WebResourceResponse blocked = client.shouldInterceptRequest(webView, request("http://cdn.ads.test/a.js"));
        assertNotNull(blocked);
        assertEquals(-1, blocked.getData().read());
        // Null lets the request through: the @@ exception covers ok.ads.test and its subdomains,
        // badads.test only shares a suffix and is no subdomain of ads.test, and the $third-party
        // rule is expected to leave opt.test alone here.
        assertNull(client.shouldInterceptRequest(webView, request("http://ok.ads.test/a.js")));
        assertNull(client.shouldInterceptRequest(webView, request("http://cdn.ok.ads.test/a.js")));
        assertNull(client.shouldInterceptRequest(webView, request("http://badads.test/a.js")));
        assertNull(client.shouldInterceptRequest(webView, request("http://opt.test/a.js")));

        // The hiding CSS is injected while the page loads, until the page reports it applied.
        client.onPageStarted(webView, "http://www.page.test/news.html", null);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        chrome.onProgressChanged(webView, 30);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains(".banner { display: none !important;}"));
        assertFalse(script.contains(".side") || script.contains(".star") || script.contains(".everywhere"));
        ValueCallback<String> first = shadowOf(webView).getLastEvaluatedJavascriptCallback();
        // Answering "null" means the CSS is not applied yet, so the next progress step evaluates
        // again with a new callback.
        first.onReceiveValue("null");
        chrome.onProgressChanged(webView, 60);
        ValueCallback<String> second = shadowOf(webView).getLastEvaluatedJavascriptCallback();
        assertNotSame(first, second);
        // Answering "ok" marks it applied: at 90 % nothing more is evaluated, so the last callback
        // stays the same object.
        second.onReceiveValue("\"ok\"");
        chrome.onProgressChanged(webView, 90);
        assertSame(second, shadowOf(webView).getLastEvaluatedJavascriptCallback());

        // Turning the ad_intercept preference off stops blocking at once through the same client,
        // without reopening the page.
        TaggedWrapper.getInstance(page.getContext()).putBooleanPref("ad_intercept", false);
        assertNull(client.shouldInterceptRequest(webView, request("http://cdn.ads.test/a.js")));
    }

    @Test
    public void subscriptionRefreshedFromLocalServer() throws Exception {
        // Port 0 lets the system choose a free port; the urls are built from the port the server
        // actually got.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { // two more lists have no title
            // Every path serves the same two block rules and only easylist.txt adds a title line,
            // so only the first entry gets a new title, and its size becomes 2.
            String title = exchange.getRequestURI().getPath().equals("/easylist.txt") ? "! Title: Local List\n" : "";
            byte[] body = (title + "||tracker.test^\n||pixel.test^\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        File list = filtersFile("easylist.txt");
        try {
            // The old local copy has one rule and an old title; the subscription JSON lists it
            // first with size 1, then two entries with neither title nor size.
            write(list, "! Title: Old List\n||old.test^\n");
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/", url = base + "easylist.txt";
            write(filtersFile("subscribed.json"), new JSONArray().put(new JSONObject().put("title", "Old List")
                    .put("filePath", list.getAbsolutePath()).put("url", url).put("size", 1))
                    .put(new JSONObject().put("filePath", filtersFile("b.txt").getAbsolutePath()).put("url", base + "b.txt"))
                    .put(new JSONObject().put("filePath", filtersFile("c.txt").getAbsolutePath()).put("url", base + "c.txt")).toString());
            // Opening a page builds the engine, which refreshes subscriptions on its own thread,
            // so the test polls the JSON file instead of waiting on a call.
            openPage("http://www.page.test/");

            JSONArray entries = null;
            // Polls every 100 ms for up to 10 s until there are three entries and the first has
            // size 2; a half-written file throws JSONException and is read again.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
                try { // the engine's thread may be writing the file right now
                    entries = new JSONArray(new String(Files.readAllBytes(filtersFile("subscribed.json").toPath())));
                    if (entries.length() == 3 && entries.getJSONObject(0).getInt("size") == 2) break;
                } catch (org.json.JSONException notYet) {
                }
            }
            // Count and order are kept: the untitled entries stay where they were, and the first
            // gets the server's title and the size of two rules, keeping its url.
            assertEquals(3, entries.length());
            assertEquals(base + "b.txt", entries.getJSONObject(1).getString("url"));
            JSONObject entry = entries.getJSONObject(0);
            assertEquals("Local List", entry.getString("title"));
            assertEquals(2, entry.getInt("size"));
            assertEquals(url, entry.getString("url"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
        // The next start reads the refreshed list.
        AdBlockEngine.instance = null;
        // With the singleton cleared, getInstance builds a new engine from the files on disk,
        // which must now hold the refreshed list: tracker.test is blocked and old.test is not.
        AdBlockEngine next = AdBlockEngine.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(next.shouldBlock("http://tracker.test/x.js"));
        assertFalse(next.shouldBlock("http://old.test/x.js"));
    }

    static void longPressMarkAd(WebView webView) {
        // Long-presses a link on the page and picks the mark-ad entry from the menu, which opens
        // the marking panel.
        LongPressTest.pick(LongPressTest.longPress(webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://www.page.test/ad.html"), R.id.menu_marking_ad);
    }

    static String listRules(WebFragment page) {
        // The rules button shows a dialog whose message is the numbered rule list; its text is
        // returned for the checks.
        page.binding.markingRulesBtn.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void markSaveListApplyAndDeleteAll() throws Exception {
        WebFragment page = openPage("http://www.page.test/news.html");
        WebView webView = page.binding.webView;
        ShadowWebView shadow = shadowOf(webView);

        // Marking mode shows the panel and loads the marking script into the page.
        longPressMarkAd(webView);
        assertEquals(View.VISIBLE, page.binding.adMarkingDialog.getVisibility());
        assertTrue(page.markingScriptLoaded);
        ((ElementClickBridge) shadow.getJavascriptInterface("AdMarker")).onElementClicked("{\"selector\":\"div.ad > img\"}");
        // The bridge call from the page is handled through the main looper; idling it fills the
        // selector field.
        ShadowLooper.idleMainLooper();
        assertEquals("div.ad > img", page.binding.selector.getText().toString());
        // Expand is sent to the page script as a javascript: url through evaluateJavascript.
        page.binding.markingExpandBtn.performClick();
        assertEquals("javascript:expandMark()", shadow.getLastEvaluatedJavascript());

        // Save asks the script for the final selector; its callback answers with the widened
        // div.ad, which a dialog then asks to confirm.
        page.binding.markingSaveBtn.performClick();
        assertEquals("javascript:saveMark()", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"selector\":\"div.ad\"}");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper and moves its clock on by a second, so work posted or delayed
        // after the confirm has run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("广告标记已保存", ShadowToast.getTextOfLatestToast());
        File custom = filtersFile("custom.txt");
        assertTrue(new String(Files.readAllBytes(custom.toPath())).contains("www.page.test##div.ad"));
        assertTrue(AdBlockEngine.instance.hideSelectors.contains("www.page.test##div.ad"));
        assertTrue(shadow.getLastEvaluatedJavascript().contains("div.ad { display: none !important;}"));
        // Saving leaves marking mode and hides the panel.
        assertFalse(page.markingMode);
        assertEquals(View.GONE, page.binding.adMarkingDialog.getVisibility());

        longPressMarkAd(webView);
        // The rules are listed numbered from 1.
        String listed = listRules(page);
        assertTrue(listed, listed.contains("1. www.page.test##div.ad"));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button deletes every rule: the file and the engine lose div.ad and the page
        // is reloaded once.
        ShadowLooper.idleMainLooper();
        assertFalse(new String(Files.readAllBytes(custom.toPath())).contains("div.ad"));
        assertFalse(AdBlockEngine.instance.hideSelectors.contains("www.page.test##div.ad"));
        assertEquals(1, shadow.getReloadInvocations());
        // With no rules left the list shows the empty-state text.
        assertTrue(listRules(page).contains("暂无规则"));

        longPressMarkAd(webView);
        // Exit leaves marking mode without saving; the panel is hidden once the looper has run.
        page.binding.markingExitBtn.performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, page.binding.adMarkingDialog.getVisibility());
    }
}
