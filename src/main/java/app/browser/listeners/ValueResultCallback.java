/*
 * Receives the value of a script run in a WebView and routes it by kind. Kind 0 treats owner as a
 * WebActivity and marks injection done. Any other kind treats owner as a MenuActionListener whose
 * own owner is a WebFragment. It then decodes the returned page source, HTML-escapes it, wraps it
 * in a bundled template and shows it in the fragment's secondary WebView.
 */
package app.browser.listeners;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import org.json.JSONException;
import org.json.JSONTokener;

import com.selsanor.shanyoubrowser.activity.WebActivity;

import app.browser.web.WebFragment;

import util.AppUtils;

public final class ValueResultCallback implements ValueCallback {
    public final int kind;
    public final Object owner;

    public ValueResultCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public void loadResult(String result) {
        switch (kind) {
            case 0: {
                // A script that returns nothing arrives as the text null, so both cases leave
                // loaded false. WebChromeDelegate then keeps injecting on each progress update.
                if (result != null && !result.equals("null")) {
                    ((WebActivity) owner).loaded = true;
                    Log.d("WebActivity", "脚本注入结果: " + result);
                }
                break;
            }
            default: {
                MenuActionListener parent = (MenuActionListener) owner;
                WebFragment fragment = (WebFragment) parent.owner;
                fragment.binding.functionalityContainer.setVisibility(View.VISIBLE);
                String sourceCode = result;
                String template = AppUtils.readAsset(fragment.getContext(), "view_source_code_template.html");
                // 去掉外层引号并还原转义字符：结果是一个 JSON 字符串，一次解析还原全部转义
                if (sourceCode.startsWith("\"") && sourceCode.endsWith("\"")) {
                    try {
                        sourceCode = (String) new JSONTokener(sourceCode).nextValue();
                    } catch (JSONException e) {
                        Log.e("x", "源码解析失败", e);
                    }
                }
                // Escaping makes the source display as text instead of being rendered as markup.
                String escapedHtml = Html.escapeHtml(sourceCode);
                String formattedHtml = String.format(template, escapedHtml);
                fragment.binding.functionalityWebView.loadDataWithBaseURL(null, formattedHtml, "text/html", "UTF-8", null);
                break;
            }
        }
    }

    @Override
    public void onReceiveValue(Object value) {
        loadResult((String) value);
    }
}
