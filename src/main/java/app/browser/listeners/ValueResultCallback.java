package app.browser.listeners;

import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import com.selsanor.shanyoubrowser.activity.WebActivity;

import app.browser.web.WebFragment;

import databinding.WebFragmentBinding;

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
                if (result != null && !result.equals("null")) {
                    ((WebActivity) owner).loaded = true;
                    Log.d("WebActivity", "脚本注入结果: " + result);
                }
                break;
            }
            default: {
                MenuActionListener parent = (MenuActionListener) owner;
                WebFragment fragment = (WebFragment) parent.owner;
                ((WebFragmentBinding) fragment.binding).functionalityContainer.setVisibility(View.VISIBLE);
                String sourceCode = result;
                String template = AppUtils.readAsset(fragment.getContext(), "view_source_code_template.html");
                // 去掉外层引号并还原转义字符
                if (sourceCode.startsWith("\"") && sourceCode.endsWith("\"")) {
                    sourceCode = sourceCode.substring(1, sourceCode.length() - 1);
                }
                sourceCode = sourceCode.replace("\\u003C", "<")
                        .replace("\\u003E", ">")
                        .replace("\\\"", "\"")
                        .replace("\\\\", "\\")
                        .replace("\\n", "\n")
                        .replace("\\t", "\t")
                        .replace("\\r", "\r");
                String escapedHtml = Html.escapeHtml(sourceCode);
                String formattedHtml = String.format(template, escapedHtml);
                ((WebFragmentBinding) fragment.binding).functionalityWebView.loadDataWithBaseURL(null, formattedHtml, "text/html", "UTF-8", null);
                break;
            }
        }
    }

    @Override
    public void onReceiveValue(Object value) {
        loadResult((String) value);
    }
}
