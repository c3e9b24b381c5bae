package app.browser.web;

import android.content.DialogInterface;

import com.selsanor.shanyoubrowser.activity.MainActivity;

import qr.QrScanListener;

public final class QrDialogClickListener
        implements DialogInterface.OnClickListener {
    public final boolean isUrl;
    public final String restext;
    public final QrScanListener listener;
    public final int kind;

    public QrDialogClickListener(QrScanListener listener, boolean isUrl, String restext, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.isUrl = isUrl;
        this.restext = restext;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        QrScanListener qrcodeurl0_view_a1 = listener;
        String qrcodeurlx_view_a1 = restext;
        boolean copyres0a_view_a1 = isUrl;
        switch (kind) {
            case 0:
                if (copyres0a_view_a1) {
                    // 如果是链接，打开
                    if (((QrScanCallback) qrcodeurl0_view_a1).owner.browser.getActivity() instanceof MainActivity) {
                        ((MainActivity) ((QrScanCallback) qrcodeurl0_view_a1).owner.browser.getActivity()).addTab(qrcodeurlx_view_a1);
                    }
                } else {
                    // 如果是文本，搜索
                    WebFragment webfragnext2_view_a1 = WebFragment.newInstance(qrcodeurlx_view_a1);
                    if (((QrScanCallback) qrcodeurl0_view_a1).owner.browser.getParentFragment() instanceof TabContainerFragment) {
                        ((TabContainerFragment) ((QrScanCallback) qrcodeurl0_view_a1).owner.browser.getParentFragment()).pushFragment(webfragnext2_view_a1);
                    }
                }
                break;
            default:
                if (copyres0a_view_a1) {
                    // 如果是链接，打开
                    if (((QrScanCallback) qrcodeurl0_view_a1).owner.browser.getActivity() instanceof MainActivity) {
                        ((MainActivity) ((QrScanCallback) qrcodeurl0_view_a1).owner.browser.getActivity()).addTab(qrcodeurlx_view_a1);
                    }
                } else {
                    // 如果是文本，搜索
                    WebFragment webfragnext2_view_a1 = WebFragment.newInstance(qrcodeurlx_view_a1);
                    if (((QrScanCallback) qrcodeurl0_view_a1).owner.browser.getParentFragment() instanceof TabContainerFragment) {
                        ((TabContainerFragment) ((QrScanCallback) qrcodeurl0_view_a1).owner.browser.getParentFragment()).pushFragment(webfragnext2_view_a1);
                    }
                }
                break;
        }
    }
}
