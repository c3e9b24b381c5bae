/*
 * On click, shows a dialog that cannot be cancelled and asks whether to leave. The positive button
 * only closes it so the agreement can be reviewed again, and the negative button exits through
 * SplashDialogClickListener with action 1.
 */
package app.browser.listeners;

import android.app.AlertDialog;
import android.view.View;

import com.selsanor.shanyoubrowser.activity.SplashActivity;

/**
 * 点击时弹出退出确认对话框
 */
public final class ExitConfirmClickListener implements View.OnClickListener {
    public final SplashActivity splashActivity;

    public ExitConfirmClickListener(SplashActivity splashActivity, AlertDialog ignored) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(splashActivity)
                .setTitle("提示")
                .setMessage("您需要同意服务协议和隐私政策才能使用本应用，是否退出？")
                .setPositiveButton("重新查看", null)
                .setNegativeButton("退出应用", new SplashDialogClickListener(splashActivity, 1))
                .setCancelable(false)
                .show();
    }
}
