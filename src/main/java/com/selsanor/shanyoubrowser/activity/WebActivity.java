/*
 * Standalone web page screen whose target comes from the url intent extra. initLayout applies the
 * shared WebView configuration, the page and chrome clients, and dark rendering that follows the
 * app's night mode. setupViews loads the URL. Back steps through page history before leaving. The
 * static injectAdBlockCss runs a script built from an asset in a given WebView to hide two page
 * elements.
 */
package com.selsanor.shanyoubrowser.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewbinding.ViewBinding;
import androidx.webkit.WebSettingsCompat;

import com.selsanor.shanyoubrowser.R;

import app.browser.TaggedWrapper;
import databinding.WebBinding;
import app.browser.listeners.AppWebViewClient;
import app.browser.listeners.BaseActivity;
import app.browser.listeners.ValueResultCallback;
import app.browser.listeners.WebChromeDelegate;
import util.AppUtils;

public class WebActivity extends BaseActivity {
    public static final int DEFAULT_FLAG = 0;
    public boolean loaded = false;

    @Override
    public final String getPageTitle() {
        return "加载中";
    }

    @Override
    public final void setupViews() {
        String url = this.getIntent().getStringExtra("url");
        ((WebBinding) binding).webView.loadUrl(url);
    }

    @Override
    public final void initLayout() {
        TaggedWrapper.getInstance(this).configureWebView(this, ((WebBinding) binding).webView);
        WebView webView = ((WebBinding) binding).webView;
        webView.setWebViewClient(new AppWebViewClient(0, this));
        ((WebBinding) binding).webView.setWebChromeClient(new WebChromeDelegate(0, this));
        ((WebBinding) binding).webView.requestFocus();
        boolean darken = true;
        // Algorithmic darkening is preferred. FORCE_DARK is only tried on WebViews that lack it.
        if (AppUtils.isFeatureSupported("ALGORITHMIC_DARKENING")) {
            WebSettings settings = ((WebBinding) binding).webView.getSettings();
            // Darkening is allowed only when the default night mode is 2 (MODE_NIGHT_YES).
            if (AppCompatDelegate.getDefaultNightMode() != 2) {
                darken = false;
            }

            // A follow-system night mode (-1), or any value other than 2, leaves darkening off.
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, darken);
        } else if (AppUtils.isFeatureSupported("FORCE_DARK")) {
            WebSettings settings = ((WebBinding) binding).webView.getSettings();
            int forceDark;
            if (AppCompatDelegate.getDefaultNightMode() == 2) {
                // The values 2 and 0 are WebSettingsCompat.FORCE_DARK_ON and FORCE_DARK_OFF, so
                // the page is forced dark only under MODE_NIGHT_YES.
                forceDark = 2;
            } else {
                forceDark = 0;
            }

            WebSettingsCompat.setForceDark(settings, forceDark);
        }

    }

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_web, null, false);
        // missingId names titleBar or webView, whichever lookup fails. The title bar must be
        // present, but only the WebView goes into WebBinding.
        int missingId = R.id.titleBar;
        if (AppUtils.findOptionalView(root, R.id.titleBar) != null) {
            missingId = R.id.webView;
            WebView webView = (WebView) AppUtils.findOptionalView(root, R.id.webView);
            if (webView != null) {
                return new WebBinding((LinearLayout) root, webView);
            }
        }

        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onBackPressed() {
        // In-page history is used up first. Only on the first page does Back close the activity.
        if (((WebBinding) binding).webView.canGoBack()) {
            ((WebBinding) binding).webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public static void injectAdBlockCss(WebActivity activity, WebView view) {
        String response = AppUtils.readAsset(activity, "adhidescript.js");
        // An empty asset result skips the injection entirely.
        if (!response.isEmpty()) {
            // The asset text is used as a format pattern and the CSS rules are substituted as its
            // argument. Any literal percent sign in the asset has to be written as %%, or format
            // throws.
            String script = String.format(response, ".tenon_comp_background_container { display: none !important;} .feed-card__banner { display: none !important;}");
            view.evaluateJavascript(script, new ValueResultCallback(0, activity));
        }

    }
}
