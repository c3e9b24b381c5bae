/*
 * Handles the positive button of a QR scan result dialog. A result judged to be a URL opens in a
 * new tab through MainActivity. Any other text is passed to WebFragment.newInstance, and the new
 * fragment is pushed onto the parent TabContainerFragment. Kind 0 and every other kind run
 * identical steps.
 */
package app.browser.web;

import android.content.DialogInterface;

import com.selsanor.shanyoubrowser.activity.MainActivity;

import qr.QrScanListener;

public final class QrDialogClickListener
        implements DialogInterface.OnClickListener {
    /**
     * Decided by AppUtils.isUrl before the dialog was built, so the button label and this action
     * agree.
     */
    public final boolean isUrl;
    public final String result;
    /**
     * Must be a QrScanCallback: onClick casts it to reach the fragment, and any other
     * implementation throws ClassCastException.
     */
    public final QrScanListener listener;
    public final int kind;

    public QrDialogClickListener(QrScanListener listener, boolean isUrl, String result, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.isUrl = isUrl;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0:
                if (isUrl) {
                    // 如果是链接，打开
                    if (((QrScanCallback) listener).owner.browser.getActivity() instanceof MainActivity) {
                        ((MainActivity) ((QrScanCallback) listener).owner.browser.getActivity()).addTab(result);
                    }
                } else {
                    // 如果是文本，搜索
                    WebFragment webFragment = WebFragment.newInstance(result);
                    // If the fragment is not inside a TabContainerFragment, the text is dropped
                    // and nothing opens.
                    if (((QrScanCallback) listener).owner.browser.getParentFragment() instanceof TabContainerFragment) {
                        ((TabContainerFragment) ((QrScanCallback) listener).owner.browser.getParentFragment()).pushFragment(webFragment);
                    }
                }
                break;
            default:
                if (isUrl) {
                    // 如果是链接，打开
                    if (((QrScanCallback) listener).owner.browser.getActivity() instanceof MainActivity) {
                        ((MainActivity) ((QrScanCallback) listener).owner.browser.getActivity()).addTab(result);
                    }
                } else {
                    // 如果是文本，搜索
                    WebFragment webFragment = WebFragment.newInstance(result);
                    if (((QrScanCallback) listener).owner.browser.getParentFragment() instanceof TabContainerFragment) {
                        ((TabContainerFragment) ((QrScanCallback) listener).owner.browser.getParentFragment()).pushFragment(webFragment);
                    }
                }
                break;
        }
    }
}
