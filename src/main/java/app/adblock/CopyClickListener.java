package app.adblock;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.selsanor.shanyoubrowser.R;

import app.browser.TaggedWrapper;
import app.browser.listeners.AppWebViewClient;
import app.browser.web.QrScanCallback;
import app.browser.web.WebFragment;
import util.AppUtils;

/**
 * Dialog button handler; kind selects what owner and payload are:
 * 0 owner TaggedWrapper (target an Activity), payload the download url: copies it ("复制下载链接");
 * 1 owner TaggedWrapper, payload the download dialog's confirm listener (a DownloadRequest):
 *   the name as it stands in the dialog's R.id.fileName becomes the request's fileName, then the
 *   listener runs;
 * 2 owner AppWebViewClient (its owner a WebFragment), payload an Intent for another app: starts it,
 *   or toasts "应用未安装" when no app handles it;
 * 3, 4 owner QrScanCallback, payload the QR text: copies it.
 */
public final class CopyClickListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object payload;

    public CopyClickListener(Object owner, int kind, Object payload) {
        this.owner = owner;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                Context context = (Context) ((TaggedWrapper) owner).target;
                AppUtils.copyToClipboard(context, (String) payload);
                AppUtils.showToast(context, "复制成功");
                break;
            }
            case 1: {
                EditText fileNameInput = ((Dialog) dialog).findViewById(R.id.fileName);
                ((DownloadRequest) payload).fileName = fileNameInput.getText().toString();
                ((DialogInterface.OnClickListener) payload).onClick(dialog, which);
                break;
            }
            case 2: {
                WebFragment fragment = (WebFragment) ((AppWebViewClient) owner).owner;
                try {
                    fragment.requireActivity().startActivity((Intent) payload);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showToast(fragment.requireContext(), "应用未安装");
                }
                break;
            }
            default: {
                Context context = ((QrScanCallback) owner).owner.browser.requireContext();
                AppUtils.copyToClipboard(context, (String) payload);
                AppUtils.showToast(context, "复制成功");
                break;
            }
        }
    }
}
