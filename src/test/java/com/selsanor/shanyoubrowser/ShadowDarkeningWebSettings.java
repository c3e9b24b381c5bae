package com.selsanor.shanyoubrowser;

import android.content.Context;
import android.webkit.WebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's WebSettings lacks the API 33 darkening setting that the framework reports as
 * supported, and the system WebView's default user agent; this stands in for both.
 */
@Implements(WebSettings.class)
public class ShadowDarkeningWebSettings {
    private boolean algorithmicDarkening;

    @Implementation
    protected static String getDefaultUserAgent(Context context) {
        return "Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/120.0 Mobile Safari/537.36";
    }

    @Implementation
    protected void setAlgorithmicDarkeningAllowed(boolean allow) {
        algorithmicDarkening = allow;
    }

    @Implementation
    protected boolean isAlgorithmicDarkeningAllowed() {
        return algorithmicDarkening;
    }
}
