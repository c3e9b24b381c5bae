/*
 * A broadcast receiver whose handling depends on its type. Type 0 forwards every broadcast to its
 * ReceiverBinding's onBroadcast. Any other type treats the owner as a WebFragment and shows a
 * toast for the download-complete and download-fail actions. Other actions are ignored.
 */
package app.ui.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.browser.web.WebFragment;

import util.AppUtils;

public final class DownloadReceiver extends BroadcastReceiver {
    public final int type;
    public final Object owner;

    public DownloadReceiver(int type, Object owner) {this.type = type;this.owner = owner;}

    @Override public final void onReceive(Context context, Intent intent) {
        switch (type) {
            // This is the receiver that ReceiverBinding.register creates for itself.
            case 0: ((ReceiverBinding) owner).onBroadcast();return;
            default: {
                String action = intent.getAction();
                int PERMISSION_EXTERNAL_STORAGE = WebFragment.DEFAULT_ZERO;
                Log.d("x", "收到广播action" + action);
                switch (action) {
                    case "BROADCAST_DOWNLOAD_COMPLETE":
                        AppUtils.showToast(((WebFragment) owner).getContext(), "下载完成");
                        break;
                    case "BROADCAST_DOWNLOAD_FAIL":
                        AppUtils.showToast(((WebFragment) owner).getContext(), "下载失败");
                        break;
                }
                return;
            }
        }
    }
}
