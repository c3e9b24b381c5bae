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
        HitTestLongClickListener a0 = owner;
        String result2 = result;
        switch (kind) {
            case 0:
                Log.d("x", "A 标签的链接是: " + result2);
                // 如果返回的是带引号的字符串，去除引号
                String url_aa = result2.replaceAll("^\"(.*)\"$", "$1");
                AppUtils.copyToClipboard(a0.browser.getContext(), url_aa);
                AppUtils.showToast(a0.browser.getContext(), "复制成功");
                break;
            case 1:
                Log.d("x", "A 标签的链接是: " + result2);
                break;
            case 2:
                Log.d("x", "A 标签的链接是: " + result2);
                // 如果返回的是带引号的字符串，去除引号
                String url_aa3 = result2.replaceAll("^\"(.*)\"$", "$1");

                if (a0.browser.getActivity() instanceof MainActivity) {
                    ((MainActivity) a0.browser.getActivity()).addTab(url_aa3);
                }
                break;
            case 3:
                Log.d("x", "A 标签的链接是: " + result2);
                // 如果返回的是带引号的字符串，去除引号
                String url_aa2 = result2.replaceAll("^\"(.*)\"$", "$1");
                AppUtils.copyToClipboard(a0.browser.getContext(), url_aa2);
                AppUtils.showToast(a0.browser.getContext(), "复制成功");
                break;
            case 4:
                Log.d("x", "A 标签的链接是: " + result2);
                break;
            default:
                Log.d("x", "A 标签的链接是: " + result2);
                break;
        }
    }

    @Override
    public final void onReceiveValue(Object _result) {
        JsResultCallback a0 = this;
        String _result1 = (String) _result;
        switch (a0.kind) {
            case 0:
                a0.handleResult(_result1);
                break;
            case 1:
                a0.handleResult(_result1);
                break;
            case 2:
                a0.handleResult(_result1);
                break;
            case 3:
                a0.handleResult(_result1);
                break;
            case 4:
                a0.handleResult(_result1);
                break;
            default:
                a0.handleResult(_result1);
                break;
        }
    }
}
