package app.browser.web;

import android.app.AlertDialog;

import app.adblock.CopyClickListener;
import qr.QrScanListener;
import util.AppUtils;

/**
 * 长按图片后，处理对图片二维码的扫描
 */
public final class QrScanCallback implements QrScanListener {
    public final int kind;
    public final HitTestLongClickListener owner;

    public QrScanCallback(HitTestLongClickListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onNoCodeFound() {
        HitTestLongClickListener a0 = owner;
        switch (kind) {
            case 0:
                AppUtils.showToast(a0.browser.getContext(), "未检测到二维码");
                break;
            default:
                AppUtils.showToast(a0.browser.getContext(), "未检测到二维码");
                break;
        }
    }

    @Override
    public final void onScanned(String result) {
        String restext = result;
        HitTestLongClickListener a0 = owner;
        switch (kind) {
            case 0:
                boolean copyres0a_view0 = AppUtils.isUrl(restext); // 自定义方法：判断是否是 URL
                AlertDialog.Builder dialog_view0 = new AlertDialog.Builder(a0.browser.getContext())
                        .setTitle("二维码扫描结果")
                        .setMessage(restext)
                        .setPositiveButton(copyres0a_view0 ? "新标签打开" : "搜索", new QrDialogClickListener(this, copyres0a_view0,restext, 0));
                dialog_view0.setNeutralButton("复制", new CopyClickListener(this, 3,restext));
                dialog_view0.setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
            default:
                boolean copyres0a_view = AppUtils.isUrl(restext); // 自定义方法：判断是否是 URL
                AlertDialog.Builder dialog_view = new AlertDialog.Builder(a0.browser.getContext())
                        .setTitle("二维码扫描")
                        .setMessage(restext)
                        .setPositiveButton(copyres0a_view ? "新标签打开" : "搜索", new QrDialogClickListener(this, copyres0a_view,restext, 1));
                dialog_view.setNeutralButton("复制", new CopyClickListener(this, 4,restext));
                dialog_view.setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
        }
    }
}
