/*
 * Receives the result of the page's saveMark script and, when it names a CSS selector, asks the
 * user to confirm marking that element as an ad. SaveFilterListener carries the save.
 */
package app.browser.web;

import android.app.AlertDialog;
import android.util.Log;
import android.webkit.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class MarkInfoCallback implements ValueCallback {
    public final WebFragment webFragment;
    public MarkInfoCallback(WebFragment webFragment) {
        this.webFragment = webFragment;
    }

    @Override
    public final void onReceiveValue(Object o) {
        // The value must be the text of a JSON object; any other text, including "null", throws
        // JSONException.
        String markerJson = (String)o;
        Log.d("x", "获取标注信息: " + markerJson);

        try {
            JSONObject element = new JSONObject(markerJson);
            String selector = element.optString("selector", "");

            // A missing or empty selector shows no dialog and does nothing else.
            if (!selector.equals("")) {
                new AlertDialog.Builder(webFragment.getContext())
                        .setTitle("标记广告")
                        .setMessage("确定将其标记为广告？ " + selector)
                        .setPositiveButton("确认", new SaveFilterListener(webFragment, selector))
                        .setNegativeButton("取消", null)
                        .show();
            }
        } catch (JSONException e) {
            Log.e("x", "解析元素信息失败", e);
        }
    }
}
