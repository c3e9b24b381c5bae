/*
 * Receives element-click reports from page script on the JavaBridge thread, logs the payload, and
 * posts a BackgroundTask of kind 3 carrying it to the activity's UI thread.
 */
package app.browser.web;

import android.util.Log;
import android.webkit.JavascriptInterface;

import app.ui.common.BackgroundTask;

/**
 * 供网页脚本回调元素点击的接口
 */
public final class ElementClickBridge {
    public final WebFragment browser;

    public ElementClickBridge(WebFragment browser) {
        this.browser = browser;
    }

    @JavascriptInterface
    public void onElementClicked(String payload) {
        WebFragment owner = this.browser;
        Log.d("x", "onElementClicked被调用: " + payload);
        owner.getActivity().runOnUiThread(new BackgroundTask(this, 3, payload));
    }
}
