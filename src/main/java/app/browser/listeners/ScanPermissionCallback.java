/*
 * Handles the outcome of a permission request for scanning. A grant opens the capture screen with
 * the app's XQRCodeTheme style passed as its theme extra, and a denial shows a toast.
 */
package app.browser.listeners;

import android.content.Intent;

import app.permission.GeolocationCallback;
import util.AppUtils;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.MainActivity;
import com.xuexiang.xqrcode.ui.CaptureActivity;

/**
 * 扫码权限回调：授权后打开扫码页，拒绝时给出提示
 */
public final class ScanPermissionCallback implements GeolocationCallback {
    public final MainActivity activity;

    public ScanPermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("com.xuexiang.xqrcode.ui.KEY_CAPTURE_THEME", R.style.XQRCodeTheme);
        // Request code 102 tags the scan result when it returns to the activity.
        activity.startActivityForResult(intent, 102);
    }

    @Override
    public void onDenied() {
        AppUtils.showToast(activity, "权限被拒绝，无法扫码");
    }
}
