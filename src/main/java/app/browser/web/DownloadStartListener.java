/*
 * Forwards each download the WebView starts to the owning fragment's webHelper, passing URL,
 * content disposition, MIME type and length; the user agent is dropped.
 */
package app.browser.web;

import android.webkit.DownloadListener;

public final class DownloadStartListener implements DownloadListener
{
    public final WebFragment owner;

    public DownloadStartListener(WebFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        owner.webHelper.startDownload(url, contentDisposition, mimetype, contentLength);
    }
}
