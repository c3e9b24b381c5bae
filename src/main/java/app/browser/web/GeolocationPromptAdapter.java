/*
 * Adapts a WebView geolocation permission callback to GeolocationCallback. Each answer is given
 * for the stored origin with retain false, so the decision is not remembered for later requests.
 */
package app.browser.web;

import android.webkit.GeolocationPermissions;

import app.permission.GeolocationCallback;

/**
 * 将WebView底层的Geolocation回调包装成 GeolocationCallback 接口。
 */
public final class GeolocationPromptAdapter implements GeolocationCallback {
    public GeolocationPromptAdapter (GeolocationPermissions.Callback callback, String origin) {
        this.callback = callback;
        this.origin = origin;
    }
    @Override
    public final void onGranted() {
        callback.invoke(origin, true, false);
    }
    @Override
    public final void onDenied() {
        callback.invoke(origin, false, false);
    }

    public final String origin;
    public final GeolocationPermissions.Callback callback;
}
