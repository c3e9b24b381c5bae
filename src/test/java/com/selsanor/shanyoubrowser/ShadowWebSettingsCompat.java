package com.selsanor.shanyoubrowser;

import android.webkit.WebSettings;

import androidx.webkit.WebSettingsCompat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the WebView APK side of androidx.webkit, which Robolectric has none of: the
 * darkening setting goes to the framework WebSettings (kept by ShadowDarkeningWebSettings).
 */
@Implements(WebSettingsCompat.class)
public class ShadowWebSettingsCompat {
    @Implementation
    protected static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allow) {
        settings.setAlgorithmicDarkeningAllowed(allow);
    }

    @Implementation
    protected static boolean isAlgorithmicDarkeningAllowed(WebSettings settings) {
        return settings.isAlgorithmicDarkeningAllowed();
    }
}
