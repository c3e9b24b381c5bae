/*
 * Receives the outcome of a QR decode started from a long-press image menu. With no code found it
 * shows a toast; otherwise it shows an alert dialog with the decoded text and open-or-search, copy
 * and cancel buttons. Kind 0 comes from the image-in-link menu and kind 1 from the plain image
 * menu. The two differ only in the dialog title and in the kinds passed to the button listeners.
 */
package app.browser.web;

import android.app.AlertDialog;

import app.adblock.CopyClickListener;
import qr.QrScanListener;
import util.AppUtils;

/**
 * 长按图片后，处理对图片二维码的扫描
 */
public final class QrScanCallback implements QrScanListener {
    /**
     * Set by HitMenuItemListener; any value other than 0 takes the second branch.
     */
    public final int kind;
    public final HitTestLongClickListener owner;

    public QrScanCallback(HitTestLongClickListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onNoCodeFound() {
        switch (kind) {
            case 0:
                AppUtils.showToast(owner.browser.getContext(), "未检测到二维码");
                break;
            default:
                AppUtils.showToast(owner.browser.getContext(), "未检测到二维码");
                break;
        }
    }

    @Override
    public final void onScanned(String result) {
        switch (kind) {
            case 0:
                // One isUrl result sets both the positive label and the listener's action, so the
                // two cannot disagree.
                boolean resultIsUrl = AppUtils.isUrl(result); // 自定义方法：判断是否是 URL
                AlertDialog.Builder resultDialog = new AlertDialog.Builder(owner.browser.getContext())
                        .setTitle("二维码扫描结果")
                        .setMessage(result)
                        .setPositiveButton(resultIsUrl ? "新标签打开" : "搜索", new QrDialogClickListener(this, resultIsUrl,result, 0));
                resultDialog.setNeutralButton("复制", new CopyClickListener(this, 3,result));
                // Cancel has no listener; the dialog just closes.
                resultDialog.setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
            default:
                boolean scanIsUrl = AppUtils.isUrl(result); // 自定义方法：判断是否是 URL
                AlertDialog.Builder scanDialog = new AlertDialog.Builder(owner.browser.getContext())
                        .setTitle("二维码扫描")
                        .setMessage(result)
                        .setPositiveButton(scanIsUrl ? "新标签打开" : "搜索", new QrDialogClickListener(this, scanIsUrl,result, 1));
                scanDialog.setNeutralButton("复制", new CopyClickListener(this, 4,result));
                scanDialog.setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
        }
    }
}
