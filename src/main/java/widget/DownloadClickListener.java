package widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

import app.adblock.DownloadRequest;
import app.browser.TaggedWrapper;
import app.browser.listeners.ConfirmDialogListener;
import util.AppUtils;

/**
 * Confirm action of the download dialog (TaggedWrapper.showDownloadDialog), reached through
 * CopyClickListener kind 1, which first writes the dialog's edited name into fileName.
 * Kind 1: content is the http(s) url; the request goes to ConfirmDialogListener mode 1
 * (SystemDownloadService or the system DownloadManager, by the download_manager setting).
 * Kind 2: content is the decoded bytes of a data: URL; they are saved to the public Downloads
 * folder (MediaStore from API 29, the folder itself before).
 */
public final class DownloadClickListener extends DownloadRequest implements DialogInterface.OnClickListener {
    public final int kind;
    public final byte[] bytes;

    public DownloadClickListener(TaggedWrapper helper, Object content, String fileName, String mimeType, int kind) {
        super(helper, content instanceof String ? (String) content : null, fileName, mimeType);
        this.kind = kind;
        this.bytes = content instanceof byte[] ? (byte[]) content : null;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                new ConfirmDialogListener(1, this).onClick(dialog, which);
                break;
            default:
                Activity activity = (Activity) helper.target;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        TaggedWrapper.saveToMediaStore(helper, bytes, fileName, mimeType);
                    } else {
                        TaggedWrapper.saveToDownloadsFolder(helper, bytes, fileName);
                    }
                    AppUtils.showToast(activity, "下载完成");
                } catch (IOException e) {
                    Log.e("DownloadManager", "保存失败 : " + fileName, e);
                    AppUtils.showToast(activity, "下载失败");
                }
                break;
        }
    }
}
