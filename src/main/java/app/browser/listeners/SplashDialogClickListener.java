/*
 * Handles the splash dialog buttons, choosing by the action code passed in. Code 0 records that
 * the agreement was accepted and moves on to the main screen, and any other value closes the app.
 */
package app.browser.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import app.browser.TaggedWrapper;

import com.selsanor.shanyoubrowser.activity.MainActivity;
import com.selsanor.shanyoubrowser.activity.SplashActivity;

/**
 * Splash 页面对话框按钮点击监听器。
 *
 * <p>通过构造参数区分两种场景：
 * <ul>
 *   <li>{@code TYPE_CONTINUE} — 记录已同意协议（show_agreement 置为 false），进入主页</li>
 *   <li>其他取值 — 退出应用</li>
 * </ul>
 * </p>
 */
public final class SplashDialogClickListener implements DialogInterface.OnClickListener {

    // ── Action codes ──
    private static final int TYPE_CONTINUE = 0;

    public final SplashActivity splashActivity;
    public final int action;

    /**
     * @param action  TYPE_CONTINUE，其他取值表示退出
     */
    public SplashDialogClickListener(SplashActivity splashActivity, int action) {
        this.splashActivity = splashActivity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case TYPE_CONTINUE:
                // Writing show_agreement as false before leaving is what marks the agreement as
                // accepted.
                TaggedWrapper.getInstance(splashActivity).putBooleanPref("show_agreement", false);
                Intent mainIntent = new Intent(splashActivity, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task and drops
                // the splash screen, so Back cannot return to it. NO_ANIMATION skips the
                // transition.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                splashActivity.startActivity(mainIntent);
                splashActivity.finish();
                break;
            default:
                // finishAffinity closes this activity and the ones below it in the task, and then
                // System.exit(0) ends the process.
                splashActivity.finishAffinity();
                System.exit(0);
                break;
        }
    }
}
