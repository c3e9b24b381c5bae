package app.theme;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import app.ui.common.o_2;
import app.ui.common.t_2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import n.e_2;

/**
 * Process-wide holder of every registered ThemedViewFactory. Switching the mode recolors window
 * bars and reapplies each tracked view's recorded attributes.
 */
public final class NightModeManager {
    public static NightModeManager instance;

    /**
     * Created lazily on first call.
     */
    public static NightModeManager getInstance() {
        if (instance == null) {
            instance = new NightModeManager();
        }
        return instance;
    }

    /**
     * Keys are held weakly, so an entry disappears once its key is no longer referenced elsewhere.
     */
    public final WeakHashMap<o_2, ThemedViewFactory> viewAttributes = new WeakHashMap<>();
    public boolean nightMode = false;

    public final void setNightMode(boolean nightMode) {

        // Returns early when the mode is unchanged, so nothing is reapplied twice.
        if (this.nightMode == nightMode) {
            return;
        }

        this.nightMode = nightMode;

        for (Map.Entry<o_2, ThemedViewFactory> activityEntry : viewAttributes.entrySet()) {
            ThemedViewFactory factory = activityEntry.getValue();
            o_2 activity = activityEntry.getKey();


            // Factories already in the requested mode keep their window bars as they are. Their
            // views are still reapplied in the second loop.
            if (factory.nightMode == nightMode) {
                continue;
            }
            factory.nightMode = nightMode;


            Window window = activity.getWindow();
            window.setStatusBarColor(nightMode ? Color.BLACK : Color.WHITE);

// 设置导航栏颜色
            activity.getWindow().setNavigationBarColor(nightMode ? Color.BLACK : Color.WHITE);

            if (nightMode) {
                t2.b_2.T(activity);
            } else {
                t2.b_2.U(activity);
            }
        }


        Log.d("BaseTestActivity", "设置DefaultNightMode---" + nightMode + "----" + (nightMode ? 2 : 1));
        //同步修改整个app的式样
        t_2.n(nightMode ? 2 : 1);

        for (Map.Entry<o_2, ThemedViewFactory> viewFactoryEntry : viewAttributes.entrySet()) {

            Iterator<Map.Entry<View, List<ThemeAttribute>>> iterator = viewFactoryEntry.getValue().viewAttributes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<View, List<ThemeAttribute>> viewListEntry = iterator.next();
                View view = viewListEntry.getKey();

                // 检查View是否已失效
                if (view == null || view.getContext() == null) {
                    // Removing through the iterator avoids a ConcurrentModificationException on
                    // the map being walked.
                    iterator.remove();
                } else {

                    //当前view是否是webview
                    if (view instanceof WebView) {
                        WebView webView = (WebView) view;
                        // Dark rendering follows the view's current configuration uiMode, not the
                        // nightMode argument.
                        if (d3.a_2.L("ALGORITHMIC_DARKENING")) {
                            u0.b_2.a(
                                    webView.getSettings(), //获取当前webview的setting
                                    (view.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
                        } else if (d3.a_2.L("FORCE_DARK")) {
                            u0.b_2.b(
                                    webView.getSettings(), (view.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
                        }
                    }

                    List<ThemeAttribute> attributes = viewListEntry.getValue();
                    // 应用主题到对应的View
                    for (ThemeAttribute attr : attributes) {
                        // Only the two names produced by ThemedViewFactory act here; an empty name
                        // is ignored.
                        switch (attr.name) {
                            case "background":
                                if (attr.resourceId != 0) {
                                    // Each attribute fails on its own: the error is logged and the
                                    // rest are still applied.
                                    try {
                                        view.setBackground(o.c_2.b(view.getContext(), attr.resourceId));
                                    } catch (Exception e) {
                                        Log.d("d", "获取背景资源失败" + attr.name + "--" + attr.entryName + "--" + attr.resourceId + "--" + attr.typeName);
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case "textColor":
                                if (attr.resourceId != 0) {
                                    // textColor is applied only to TextView and its subclasses,
                                    // and a null color list leaves the current color.
                                    if (view instanceof TextView) {
                                        TextView textView = (TextView) view;
                                        // 获取ColorStateList
                                        try {
                                            ColorStateList colorStateList = e_2.b(textView.getContext(),
                                                    attr.resourceId);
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
