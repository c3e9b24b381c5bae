package app.browser.web;

import android.webkit.JavascriptInterface;

import app.ui.common.BackgroundTask;

public final class ImageDownloadBridge
{
    public final WebFragment browser;

    public ImageDownloadBridge(WebFragment browser) {
        this.browser = browser;
    }

    @JavascriptInterface
    public void downloadImage(String src) {
        // Bridge methods run on the JavaBridge thread; the download dialog must open on the UI thread.
        this.browser.getActivity().runOnUiThread(new BackgroundTask(this, 5, src));
    }
}
