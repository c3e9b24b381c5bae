/*
 * Acts on the value of scripts run from the long-press menus, according to kind. Kind 0 copies
 * text, 2 opens a URL in a new tab, 3 copies a URL, and 1, 4 or any other value only log it.
 * onReceiveValue casts the value to String and passes it to handleResult for every kind.
 */
package app.browser.web;

import android.util.Log;
import android.webkit.ValueCallback;

import com.selsanor.shanyoubrowser.activity.MainActivity;

import util.AppUtils;

public final class JsResultCallback
        implements ValueCallback {
    public final int kind;
    public final HitTestLongClickListener owner;

    public JsResultCallback(HitTestLongClickListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    public final void handleResult(String result) {
        switch (kind) {
            case 0:
                // evaluateJavascript returns JSON, so strings arrive in quotes; the pattern strips
                // one outer pair, e.g. "Hello" becomes Hello, but escapes inside remain. A script
                // returning null gives the unquoted text null, which passes through unchanged.
                Log.d("x", "A 标签的链接是: " + result);
                // 如果返回的是带引号的字符串，去除引号
                String text = result.replaceAll("^\"(.*)\"$", "$1");
                AppUtils.copyToClipboard(owner.browser.getContext(), text);
                AppUtils.showToast(owner.browser.getContext(), "复制成功");
                break;
            case 1:
                Log.d("x", "A 标签的链接是: " + result);
                break;
            case 2:
                Log.d("x", "A 标签的链接是: " + result);
                // 如果返回的是带引号的字符串，去除引号
                String url = result.replaceAll("^\"(.*)\"$", "$1");

                // The tab opens only when the host activity is MainActivity.
                if (owner.browser.getActivity() instanceof MainActivity) {
                    ((MainActivity) owner.browser.getActivity()).addTab(url);
                }
                break;
            case 3:
                Log.d("x", "A 标签的链接是: " + result);
                // 如果返回的是带引号的字符串，去除引号
                String linkUrl = result.replaceAll("^\"(.*)\"$", "$1");
                AppUtils.copyToClipboard(owner.browser.getContext(), linkUrl);
                AppUtils.showToast(owner.browser.getContext(), "复制成功");
                break;
            case 4:
                Log.d("x", "A 标签的链接是: " + result);
                break;
            default:
                Log.d("x", "A 标签的链接是: " + result);
                break;
        }
    }

    @Override
    public final void onReceiveValue(Object value) {
        // The cast relies on evaluateJavascript delivering its result as a String.
        String result = (String) value;
        switch (kind) {
            case 0:
                handleResult(result);
                break;
            case 1:
                handleResult(result);
                break;
            case 2:
                handleResult(result);
                break;
            case 3:
                handleResult(result);
                break;
            case 4:
                handleResult(result);
                break;
            default:
                handleResult(result);
                break;
        }
    }
}
