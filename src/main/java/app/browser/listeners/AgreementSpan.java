/*
 * Makes a span of clickable text open a legal page. A click builds an intent for WebActivity that
 * carries the page address in the "url" extra, then starts it from the splash activity. The action
 * value picks the page, and any value other than TYPE_TERMS falls to the privacy policy.
 */
package app.browser.listeners;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.selsanor.shanyoubrowser.activity.SplashActivity;
import com.selsanor.shanyoubrowser.activity.WebActivity;

/**
 * 协议链接点击监听器。
 *
 * <p>通过构造参数区分两种场景：
 * <ul>
 *   <li>{@code TYPE_TERMS} — 服务协议</li>
 *   <li>其他取值 — 隐私政策</li>
 * </ul>
 * </p>
 */
public final class AgreementSpan extends ClickableSpan {

    // ── Action codes ──
    private static final int TYPE_TERMS = 0;

    public final SplashActivity splashActivity;
    /**
     * Only 0 is tested. Every other value, including negative ones, opens the privacy policy.
     */
    public final int action;

    /**
     * @param action  TYPE_TERMS，其他取值表示隐私政策
     */
    public AgreementSpan(SplashActivity splashActivity, int action) {
        this.splashActivity = splashActivity;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        switch (action) {
            case TYPE_TERMS:
                Intent intentTagA = new Intent(splashActivity, WebActivity.class);
                intentTagA.putExtra("url", "https://www.app-vendor.example/legal/terms_of_service.html");
                splashActivity.startActivity(intentTagA);
                break;
            default:
                Intent intentTagB = new Intent(splashActivity, WebActivity.class);
                intentTagB.putExtra("url", "https://www.app-vendor.example/legal/privacy_policy.html");
                splashActivity.startActivity(intentTagB);
                break;
        }
    }
}
