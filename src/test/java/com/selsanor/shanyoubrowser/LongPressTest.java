/*
 * Checks the popup menus a WebView long-press shows for a link, an image link and a plain image,
 * and what each item does. longPress sets the hit-test result the WebView would report and fires
 * the app's long-click listener, and pick runs a menu item and idles. Items that need the page's
 * DOM evaluate JavaScript; the test plays the page by calling the last evaluateJavascript callback
 * with a JSON string literal. The save items wait for a HEAD request, so the image test runs a
 * local HttpServer and waits for the download dialog. The static helpers are shared with other
 * tests.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.selsanor.shanyoubrowser.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;

import app.browser.web.ImageDownloadBridge;
import app.browser.web.WebFragment;

/** The long-press menus of a link, an image link and an image. */
@RunWith(RobolectricTestRunner.class)
public class LongPressTest extends AppTestBase {

    /** The page reports what lies under the finger and the WebView is long-pressed: returns the menu shown. */
    static PopupMenu longPress(WebView webView, int type, String extra) {
        // The WebView's getHitTestResult will now return this type and extra, which is what the
        // listener reads to choose the menu.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // The listener is called directly instead of sending a long touch gesture.
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * A flag of 0 runs the item's handler as a tap would. The same popup can be picked from again,
     * which the tests rely on.
     */
    static void pick(PopupMenu popup, int itemId) {
        popup.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the text of the primary clip's first item. A null clip throws here.
     */
    static String clip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * The top fragment of the current tab, cast to WebFragment. Once a page has loaded, this is
     * the page to check.
     */
    static WebFragment currentPage(MainActivity main) {
        return (WebFragment) main.tabEntries.get(main.currentTab).fragment.getCurrentFragment();
    }

    /** The download confirmation, once the HEAD request has answered. */
    private static AlertDialog awaitDownloadDialog(Dialog before) throws InterruptedException {
        // The wait ends when a dialog other than before is the latest, which lets a second call
        // tell the new dialog from the one already seen.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载确认", shadowOf(dialog).getTitle().toString());
        // The dialog is dismissed and returned, so callers can read its fields and pass it as
        // before on the next wait.
        dialog.dismiss();
        return dialog;
    }

    @Test
    public void linkMenuOpensCopiesLinkAndCopiesText() {
        WebFragment page = AdBlockTest.openPage("http://127.0.0.1:9/page.html");
        MainActivity main = (MainActivity) page.requireActivity();
        WebView webView = page.binding.webView;
        long now = SystemClock.uptimeMillis();
        // A touch-down at (40, 60) is recorded in the touch anchor's left and top margins.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
        RelativeLayout.LayoutParams anchor = (RelativeLayout.LayoutParams) page.binding.touchAnchor.getLayoutParams();
        assertEquals(40, anchor.leftMargin);
        assertEquals(60, anchor.topMargin);

        String link = "http://127.0.0.1:9/link.html";
        PopupMenu popup = longPress(webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, link);
        // A plain link offers four items.
        assertEquals(4, popup.getMenu().size());
        pick(popup, R.id.menu_copy);
        assertEquals(link, clip(main));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Text copy evaluates a script that finds the element at the touch point. Its JSON-quoted
        // answer "\"Hello page\"" is unquoted to Hello page before it is copied.
        pick(popup, R.id.menu_text_copy);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("document.elementFromPoint(x, y)"));
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Hello page\"");
        assertEquals("Hello page", clip(main));

        // New-tab open works from the same popup: it adds tab 1, selects it and loads the link
        // there.
        pick(popup, R.id.menu_new_tab_open);
        assertEquals(2, main.tabEntries.size());
        assertEquals(1, main.currentTab);
        assertEquals(link, shadowOf(currentPage(main).binding.webView).getLastLoadedUrl());
    }

    @Test
    public void imageLinkAndImageMenus() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back to build the image URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cat.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // A length of -1 sends headers only, with no body. The Content-Type header is all the
            // download dialog needs to appear.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/cat.png";
            WebFragment page = AdBlockTest.openPage("http://127.0.0.1:9/page.html");
            MainActivity main = (MainActivity) page.requireActivity();
            WebView webView = page.binding.webView;
            PopupMenu popup = longPress(webView, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image);
            // An image link offers six items.
            assertEquals(6, popup.getMenu().size());
            pick(popup, R.id.menu_save_image);
            AlertDialog dialog = awaitDownloadDialog(null);
            // The file name comes from the last segment of the URL path.
            assertEquals("cat.png", ((EditText) dialog.findViewById(R.id.fileName)).getText().toString());

            pick(popup, R.id.menu_copy_url);
            // Copying the link URL runs a script that finds the image's enclosing anchor. The URL
            // copied is the script's answer, not the image URL.
            assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("img.closest('a')"));
            shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"http://127.0.0.1:9/target.html\"");
            assertEquals("http://127.0.0.1:9/target.html", clip(main));

            String dataImage = "data:image/png;base64,iVBORw0KGgo=";
            // A plain data-URI image offers four items.
            popup = longPress(webView, WebView.HitTestResult.IMAGE_TYPE, dataImage);
            assertEquals(4, popup.getMenu().size());
            // The image viewer shows the overlay container, turns the status bar black and loads
            // HTML with an img tag whose src is the image URI into the overlay WebView.
            pick(popup, R.id.menu_view_image);
            assertEquals(View.VISIBLE, page.binding.functionalityContainer.getVisibility());
            assertEquals(Color.BLACK, main.getWindow().getStatusBarColor());
            ShadowWebView viewer = shadowOf(page.binding.functionalityWebView);
            assertTrue(viewer.getLastLoadDataWithBaseURL().data.contains("<img id=\"image\" src=\"" + dataImage + "\">"));
            // The overlay's save button calls the bridge on the JavaBridge thread.
            Thread bridge = new Thread(() -> ((ImageDownloadBridge) viewer.getJavascriptInterface("ViewImage")).downloadImage(dataImage));
            // The bridge is called from a separate thread, as the overlay's button would call it.
            // The dialog is therefore awaited afterwards rather than asserted straight away.
            bridge.start();
            bridge.join();
            dialog = awaitDownloadDialog(dialog);
            // A data URI has no path to name the file, yet the name still ends in .png.
            assertTrue(((EditText) dialog.findViewById(R.id.fileName)).getText().toString().endsWith(".png"));
            // Back hides the overlay and loads about:blank into the viewer.
            main.onBackPressed();
            assertEquals(View.GONE, page.binding.functionalityContainer.getVisibility());
            assertEquals("about:blank", viewer.getLastLoadedUrl());
            // Reuses the plain-image popup. Marking an ad enters marking mode and runs the page's
            // mark script.
            pick(popup, R.id.menu_marking_ad);
            assertTrue(page.markingMode);
            assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("mark(element)"));

            // New-tab open for an image link first asks the page for the link target. The tab
            // opens with that URL only once the callback answers and the looper idles.
            pick(longPress(webView, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image), R.id.menu_new_tab_open);
            shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"http://127.0.0.1:9/target.html\"");
            ShadowLooper.idleMainLooper();
            assertEquals(2, main.tabEntries.size());
            assertEquals("http://127.0.0.1:9/target.html", shadowOf(currentPage(main).binding.webView).getLastLoadedUrl());
        } finally {
            server.stop(0);
        }
    }
}
