package app.browser.web;

import android.webkit.JavascriptInterface;

public final class ImageDownloadBridge
{
    public final WebFragment browser;

    public ImageDownloadBridge(WebFragment browser) {
        this.browser = browser;
    }

    @JavascriptInterface
    public void downloadImage(String src) {
        // Bridge methods run on the JavaBridge thread; the download dialog must open on the UI thread.
        this.browser.getActivity().runOnUiThread(() -> this.browser.webHelper.startDownload(src, null, null, 0L));
    }
}
