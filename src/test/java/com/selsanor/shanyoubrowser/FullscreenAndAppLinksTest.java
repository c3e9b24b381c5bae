/*
 * Checks two page behaviours by calling the callbacks a WebView would call. The first is entering
 * and leaving a fullscreen custom view. The second is how main-frame navigations of http(s) and of
 * other schemes are handled. Both tests open a page through AdBlockTest.openPage and take the
 * WebChromeClient or WebViewClient the app set, read from the WebView's shadow. The link helper
 * builds the fake requests fed to shouldOverrideUrlLoading. In the app-link test each preference
 * write changes how the later calls behave, so the steps must stay in the order shown.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.browser.web.WebFragment;

/** A page's video goes fullscreen in landscape and back; links of other schemes open their app. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenAndAppLinksTest extends AppTestBase {

    /**
     * Builds a main-frame GET request. A redirect reports no user gesture and a non-redirect
     * reports one, so the two flags are never both true or both false. The headers map is null.
     */
    static WebResourceRequest link(String url, boolean redirect) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return !redirect; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void videoFullscreenInLandscapeAndBack() {
        WebFragment page = AdBlockTest.openPage("http://127.0.0.1:9/video.html");
        Activity activity = page.requireActivity();
        View decor = activity.getWindow().getDecorView();
        // Saved so the test can check that hiding the custom view restores this exact orientation
        // rather than some fixed one.
        int orientation = activity.getRequestedOrientation();
        // A one-element array lets the lambda passed as the custom-view callback count its calls,
        // which a plain local int could not do from inside the lambda.
        int[] hidden = new int[1];
        // Any View serves as the video view here; the test only checks where it gets attached and
        // that it is detached again.
        View video = new FrameLayout(activity);

        // Showing the custom view should force landscape, set FLAG_FULLSCREEN on the window, hide
        // navigation through the system UI flags and attach the view straight to the decor view.
        shadowOf(page.binding.webView).getWebChromeClient().onShowCustomView(video, () -> hidden[0]++);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertSame(decor, video.getParent());

        // Hiding must undo each of these steps: orientation, window flag, both system UI flags and
        // the view's parent. It must also call the WebView's callback exactly once and clear the
        // fragment's customView field.
        shadowOf(page.binding.webView).getWebChromeClient().onHideCustomView();
        assertEquals(orientation, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0, decor.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
        assertNull(video.getParent());
        assertEquals(1, hidden[0]);
        assertNull(page.customView);
    }

    @Test
    public void httpLoadsOtherSchemesOpenTheirAppAfterConfirm() {
        WebFragment page = AdBlockTest.openPage("http://127.0.0.1:9/links.html");
        Activity activity = page.requireActivity();
        WebView webView = page.binding.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A false result means the WebView loads the URL itself. A plain http link with a gesture
        // stays in the page.
        assertFalse(client.shouldOverrideUrlLoading(webView, link("http://127.0.0.1:9/next.html", false)));
        // With the default "redirect" preference, a redirect to https loads in place. Once the
        // preference is false, the same redirect is overridden, while an https link with a gesture
        // still loads.
        assertFalse(client.shouldOverrideUrlLoading(webView, link("https://127.0.0.1:9/moved.html", true)));
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("redirect", false).commit();
        assertTrue(client.shouldOverrideUrlLoading(webView, link("https://127.0.0.1:9/moved.html", true)));
        assertFalse(client.shouldOverrideUrlLoading(webView, link("https://127.0.0.1:9/next.html", false)));

        // This scheme is overridden without any dialog. The later check that no activity has
        // started shows that nothing was launched for it either.
        assertTrue(client.shouldOverrideUrlLoading(webView, link("baiduboxapp://open", false)));
        assertNull(ShadowDialog.getLatestDialog());

        // Other schemes first show a confirmation dialog. No activity starts until its positive
        // button is clicked.
        assertTrue(client.shouldOverrideUrlLoading(webView, link("weixin://dl/scan", false)));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认打开应用？", shadowOf(confirm).getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(Uri.parse("weixin://dl/scan"), app.getData());

        // With "app_before_launch" off, the app starts at once. The latest dialog is still the
        // earlier confirm, which proves that no new dialog appeared.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("app_before_launch", false).commit();
        assertTrue(client.shouldOverrideUrlLoading(webView, link("tel:10086", false)));
        assertEquals(Uri.parse("tel:10086"), shadowOf(activity).getNextStartedActivity().getData());
        assertSame(confirm, ShadowDialog.getLatestDialog());

        // No app handles the link.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents no
        // activity resolves. The app answers with the not-installed toast instead of crashing.
        assertTrue(client.shouldOverrideUrlLoading(webView, link("noapp://x", false)));
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast());
        // Confirmation is turned back on, and the toast is reset so the next check can only pass
        // on a toast shown after confirming.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("app_before_launch", true).commit();
        ShadowToast.reset();
        // The return value is ignored here; only the confirm path matters. Its positive click must
        // reach the same not-installed toast.
        client.shouldOverrideUrlLoading(webView, link("noapp://y", false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("应用未安装", ShadowToast.getTextOfLatestToast());
    }
}
