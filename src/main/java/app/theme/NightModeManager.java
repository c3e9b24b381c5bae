/*
 * Keeps one process-wide night-mode flag and, when it flips, restyles each tracked activity. It
 * recolours the status and navigation bars, sets the AppCompat default night mode, then walks each
 * activity's ThemedViewFactory and reloads the recorded background and text-colour resources on
 * its live views. applySavedNightMode must run first so that nightMode matches what is on screen;
 * otherwise the early return in setNightMode could swallow the first toggle. Activities and views
 * are held only as WeakHashMap keys, so entries drop out once they are garbage-collected.
 */
package app.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.webkit.WebSettingsCompat;

import ui.StatusBarUtils;
import util.AppUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class NightModeManager {
    /**
     * Shared instance, created lazily by getInstance on first use, so every caller sees the same
     * nightMode and activity map.
     */
    public static NightModeManager instance;

    public static NightModeManager getInstance() {
        if (instance == null) {
            instance = new NightModeManager();
        }
        return instance;
    }

    /**
     * Per-activity inflater factories, each recording which views carry themable resources. Keys
     * are weak, so a destroyed activity that has been collected disappears from both loops in
     * setNightMode.
     */
    public final WeakHashMap<AppCompatActivity, ThemedViewFactory> viewAttributes = new WeakHashMap<>();
    /**
     * The mode last applied app-wide; setNightMode compares against it to skip repeat calls.
     */
    public boolean nightMode = false;
    /** Set once the start-up state below has been taken. */
    public boolean started;

    /**
     * Runs once per process, before the first screen is built: applies the choice the menu saved
     * under "dark_mode" as the default night mode, and otherwise takes nightMode from the mode the
     * app shows now, so the first switch always acts.
     */
    public static void applySavedNightMode(Context context) {
        NightModeManager manager = getInstance();
        // Later calls return here, so a nightMode that setNightMode has since changed is not
        // overwritten by the saved or system value.
        if (manager.started) {
            return;
        }
        manager.started = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("dark_mode")) {
            manager.nightMode = prefs.getBoolean("dark_mode", false);
            AppCompatDelegate.setDefaultNightMode(manager.nightMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        } else {
            // With no saved choice, the default night mode is left as it is and the flag mirrors
            // the night bit of the current configuration; for example, a device in system dark
            // theme gives true.
            manager.nightMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
    }

    /**
     * Calling with the current value does nothing. Each factory's own flag is checked separately,
     * so an activity already in the target mode keeps its bars untouched, yet its views are still
     * reloaded in the second loop.
     */
    public final void setNightMode(boolean nightMode) {

        if (this.nightMode == nightMode) {
            return;
        }

        this.nightMode = nightMode;

        for (Map.Entry<AppCompatActivity, ThemedViewFactory> activityEntry : viewAttributes.entrySet()) {
            ThemedViewFactory factory = activityEntry.getValue();
            AppCompatActivity activity = activityEntry.getKey();


            if (factory.nightMode == nightMode) {
                continue;
            }
            factory.nightMode = nightMode;


            // Bars go black in night mode and white otherwise, and StatusBarUtils is then called
            // with the matching dark or light variant.
            Window window = activity.getWindow();
            window.setStatusBarColor(nightMode ? Color.BLACK : Color.WHITE);

// 设置导航栏颜色
            activity.getWindow().setNavigationBarColor(nightMode ? Color.BLACK : Color.WHITE);

            if (nightMode) {
                StatusBarUtils.setDarkStatusBar(activity);
            } else {
                StatusBarUtils.setLightStatusBar(activity);
            }
        }


        // 2 and 1 are AppCompatDelegate's MODE_NIGHT_YES and MODE_NIGHT_NO, the same values
        // applySavedNightMode passes by name.
        Log.d("BaseTestActivity", "设置DefaultNightMode---" + nightMode + "----" + (nightMode ? 2 : 1));
        //同步修改整个app的式样
        AppCompatDelegate.setDefaultNightMode(nightMode ? 2 : 1);

        // Second pass over every factory, including ones skipped above, reloading each recorded
        // resource ID into its view through the view's own context.
        for (Map.Entry<AppCompatActivity, ThemedViewFactory> viewFactoryEntry : viewAttributes.entrySet()) {

            Iterator<Map.Entry<View, List<ThemeAttribute>>> iterator = viewFactoryEntry.getValue().viewAttributes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<View, List<ThemeAttribute>> viewListEntry = iterator.next();
                View view = viewListEntry.getKey();

                // 检查View是否已失效
                if (view == null || view.getContext() == null) {
                    // Removing through the iterator is what allows dropping an entry mid-loop
                    // without a ConcurrentModificationException.
                    iterator.remove();
                } else {

                    //当前view是否是webview
                    if (view instanceof WebView) {
                        WebView webView = (WebView) view;
                        // Algorithmic darkening is preferred over force-dark when both are
                        // reported; the on/off value comes from the view's configuration night
                        // bit, not from the nightMode argument.
                        if (AppUtils.isFeatureSupported("ALGORITHMIC_DARKENING")) {
                            WebSettingsCompat.setAlgorithmicDarkeningAllowed(
                                    webView.getSettings(), //获取当前webview的setting
                                    (view.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
                        } else if (AppUtils.isFeatureSupported("FORCE_DARK")) {
                            WebSettingsCompat.setForceDark(
                                    webView.getSettings(), (view.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
                        }
                    }

                    List<ThemeAttribute> attributes = viewListEntry.getValue();
                    // 应用主题到对应的View
                    for (ThemeAttribute attr : attributes) {
                        switch (attr.name) {
                            case "background":
                                // A resourceId of 0 means nothing usable was recorded, so the
                                // attribute is skipped; a failed load is logged and the remaining
                                // attributes still apply.
                                if (attr.resourceId != 0) {
                                    try {
                                        view.setBackground(ContextCompat.getDrawable(view.getContext(), attr.resourceId));
                                    } catch (Exception e) {
                                        Log.d("d", "获取背景资源失败" + attr.name + "--" + attr.entryName + "--" + attr.resourceId + "--" + attr.typeName);
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case "textColor":
                                if (attr.resourceId != 0) {
                                    // textColor is applied only to TextView instances and is
                                    // ignored on other view types.
                                    if (view instanceof TextView) {
                                        TextView textView = (TextView) view;
                                        // 获取ColorStateList
                                        try {
                                            ColorStateList colorStateList = ContextCompat.getColorStateList(textView.getContext(),
                                                    attr.resourceId);
                                            // getColorStateList may return null, in which case the
                                            // current text colour is kept.
                                            if (colorStateList != null) {
                                                textView.setTextColor(colorStateList);
                                            }
                                        } catch (Exception e) {
                                            Log.d("d", "获取文本颜色失败" + attr.name + "--" + attr.entryName + "--" + attr.resourceId + "--" + attr.typeName);
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;
                        }
                    }

                }
            }
        }
    }


}
