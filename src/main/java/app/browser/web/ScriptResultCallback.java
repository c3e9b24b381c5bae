/*
 * Receives results of injected page scripts. In mode 0 it only logs them; in any other mode a real
 * result also marks the fragment's page as loaded.
 */
package app.browser.web;

import android.util.Log;
import android.webkit.ValueCallback;

public final class ScriptResultCallback implements ValueCallback {
    public final WebFragment webFragment;

    public ScriptResultCallback (WebFragment fragment, int i) {
        this.mode = i;
        this.webFragment = fragment;
    }

    public final void handleResult(String result) {
        switch (this.mode){
            case 0:
                Log.d("x", "脚本注入结果: " + result);
                break;

            default:
                // A script that yields undefined or null reports the text "null", which leaves
                // pageLoaded unchanged.
                if (result != null && !result.equals("null")) {
                    webFragment.pageLoaded = true;
                    Log.d("x", "" + webFragment.pageLoaded);
                    Log.d("x", "脚本注入结果: " + result);
                }
                break;
        }
    }

    @Override
    public final void onReceiveValue(Object value) {
        handleResult((String) value);
    }

    public final int mode;
}
