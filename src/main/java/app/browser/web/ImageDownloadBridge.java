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
        this.browser.webHelper.startDownload(src, null, null, 0L);
    }
}
