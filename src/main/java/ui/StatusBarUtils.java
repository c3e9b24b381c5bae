package ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Status and navigation bar colouring: a light (white) bar with dark icons for day, a dark (black)
 * bar with light icons for night.
 */
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    /** White status and navigation bars with dark icons. */
    public static void setLightStatusBar(Activity activity) {
        setBars(activity, Color.WHITE, true);
    }

    /** Black status and navigation bars with light icons. */
    public static void setDarkStatusBar(Activity activity) {
        setBars(activity, Color.BLACK, false);
    }

    private static void setBars(Activity activity, int color, boolean lightBars) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(lightBars);
        controller.setAppearanceLightNavigationBars(lightBars);
    }
}
