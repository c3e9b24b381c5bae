package download;

import app.browser.TaggedWrapper;
import widget.DownloadClickListener;

/**
 * Runs on the main thread after BackgroundTask kind 2 has read the name, length and type of an
 * http(s) download with a HEAD request, and opens the same "下载确认" dialog as a download whose
 * type was known at once.
 */
public final class DownloadInfoTask implements Runnable {
    public final TaggedWrapper helper;
    public final String url;
    public final String fileName;
    public final long contentLength;
    public final String mimeType;

    public DownloadInfoTask(TaggedWrapper helper, String url, String fileName, long contentLength, String mimeType) {
        this.helper = helper;
        this.url = url;
        this.fileName = fileName;
        this.contentLength = contentLength;
        this.mimeType = mimeType;
    }

    @Override
    public final void run() {
        helper.showDownloadDialog(url, fileName, contentLength, new DownloadClickListener(helper, url, fileName, mimeType, 1));
    }
}
