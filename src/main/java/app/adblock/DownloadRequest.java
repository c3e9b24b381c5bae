package app.adblock;

import app.browser.TaggedWrapper;

/**
 * One download the user confirmed in the "下载确认" dialog: the helper whose target is the Activity
 * that shows it, the source url, the file name (as edited in the dialog) and the MIME type.
 * ConfirmDialogListener mode 1 starts it; widget.DownloadClickListener is the dialog's listener
 * that carries it.
 */
public class DownloadRequest {
    public final TaggedWrapper helper;
    public final String url;
    public String fileName;
    public final String mimeType;

    public DownloadRequest(TaggedWrapper helper, String url, String fileName, String mimeType) {
        this.helper = helper;
        this.url = url;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }
}
