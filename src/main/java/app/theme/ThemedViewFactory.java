/*
 * Acts as a LayoutInflater factory that builds framework and AppCompat widgets itself, so it can
 * note for each view which background and text-colour values come from resource references. For
 * each created view it merges the attributes from the view's style, which is parsed once and
 * cached, with those written directly in the layout; the direct ones take precedence. Views with
 * at least one such attribute, and every WebView, are stored in viewAttributes, which
 * NightModeManager.setNightMode walks to reload the resources. Names it cannot create return null,
 * and such views are not tracked.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ThemedViewFactory implements LayoutInflater.Factory2 {
    public static final String TAG = ThemedViewFactory.class.getSimpleName();

    // Widget包名前缀
    public static final String[] WIDGET_PACKAGE_PREFIXES = {
            "android.widget.",
            "android.view.",
            "android.webkit.",
            "androidx.appcompat.widget."
    };

    /**
     * Views mapped to their themable attributes; weak keys let inflated views be collected along
     * with their screens.
     */
    public final WeakHashMap<View, List<ThemeAttribute>> viewAttributes = new WeakHashMap<>();


    /**
     * Parsed style attributes keyed by style resource ID, filled by the first view that uses a
     * style and reused for later ones.
     */
    public final SparseArray<StyleAttributeSet> styleAttributeCache = new SparseArray<>();
    /**
     * Mode this factory's activity was last styled for; NightModeManager compares it and updates
     * it.
     */
    public boolean nightMode;

    public ThemedViewFactory(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public final View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // 尝试创建View前先检查是否是系统View
        View view = null;
        try {
            // 处理完整包名的情况
            if (name.contains(".")) {
                try {
                    // A null prefix makes createView treat the name as fully qualified; any
                    // failure leaves view null.
                    view = LayoutInflater.from(context).createView(name, null, attrs);
                } catch (Exception ignored) {
                }
            } else {
                // 尝试从已知包名前缀创建View
                for (String prefix : WIDGET_PACKAGE_PREFIXES) {
                    try {
                        String fullName = prefix + name;
                        view = LayoutInflater.from(context).createView(fullName, null, attrs);
                    } catch (Exception ignored) {
                    }
                    if (view != null) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to create view: " + name, e);
        }


        if (view != null) {
            List<ThemeAttribute> attributes = new ArrayList<>();

            // 收集样式式样
            int styleAttr = attrs.getStyleAttribute();
            // 检查缓存
            if (styleAttr != 0 && styleAttributeCache.get(styleAttr) == null) {
                // 如果缓存不存在,解析并缓存
                StyleAttributeSet styleAttributeSet = new StyleAttributeSet();
                TypedArray typedArray = null;
                try {
                    // The order of this array sets the indices: getIndex returns 0 for textColor
                    // and 1 for background, which the switch below maps back to names. Only
                    // attributes the style actually defines are visited.
                    typedArray = context.obtainStyledAttributes(styleAttr, new int[]{
                            android.R.attr.textColor,
                            android.R.attr.background
                    });
                    for (int i = 0; i < typedArray.getIndexCount(); i++) {
                        int resUsedAttrId = typedArray.getResourceId(typedArray.getIndex(i), 0);
                        // 不是资源引用的值无法按资源重新加载
                        if (resUsedAttrId == 0) {
                            continue;
                        }
                        String entryName = context.getResources().getResourceEntryName(resUsedAttrId);
                        String typeName = context.getResources().getResourceTypeName(resUsedAttrId);

                        int indexName = typedArray.getIndex(i);
                        String attrName;
                        switch (indexName) {
                            case 0:
                                attrName = "textColor";
                                break;
                            case 1:
                                attrName = "background";
                                break;
                            default:
                                attrName = "";
                                break;
                        }
                        ThemeAttribute themeAttribute = new ThemeAttribute(
                                attrName,
                                resUsedAttrId,
                                entryName,
                                typeName);

                        // Keyed by name, so each style holds at most one entry per attribute.
                        styleAttributeSet.attributes.put(attrName, themeAttribute);
                    }

                } finally {
                    if (typedArray != null) {
                        typedArray.recycle();
                    }
                }
                // Cached even when empty, so a style with neither attribute is not parsed again.
                styleAttributeCache.put(styleAttr, styleAttributeSet);

            }

            // 存储属性的Map避免重复
            Map<String, ThemeAttribute> attributeMap = new WeakHashMap<>();


            // 缓存式样属性 获取指定 ID 的样式中定义的属性
            int styleResId = attrs.getStyleAttribute();
            // Style entries go in first, so direct attributes from the layout, handled next,
            // override them by name.
            if (styleResId != 0) {
                StyleAttributeSet styleAttributeSet = styleAttributeCache.get(styleResId);
                if (styleAttributeSet != null) {
                    attributeMap.putAll(styleAttributeSet.attributes);
                }
            }

            //收集attrs中直接定义的属性
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String attrName = attrs.getAttributeName(i);
                String attrValue = attrs.getAttributeValue(i);

                boolean isTextColorOrBackground =
                        ("background".equals(attrName) || "textColor".equals(attrName));
                //通过这个判断保存下来的是否是需要为主题上色的资源
                if (isTextColorOrBackground) {
                    //保存的属性是否是需要上色的属性 && 属性中是否引用到了属性 @xxxx or ?xxxx
                    boolean needThemeColor = attrValue != null && (attrValue.startsWith("@")
                            || attrValue.startsWith("?"));

                    // A literal value such as "#FF0000" cannot be reloaded, so the else branch
                    // drops any style entry of the same name and lets the literal win.
                    if (needThemeColor) {
                        // Expects a decimal resource ID after the prefix, e.g. "@2131034112"; any
                        // other text makes parseInt throw, which is logged below and skips the
                        // attribute.
                        try {
                            // 获取属性资源ID
                            int attrId = Integer.parseInt(attrValue.substring(1));
                            //收集的是theme的属性
                            if (attrValue.startsWith("?") && attrId != 0) {
                                // 将 ?attr/xxx 转换为实际的资源 ID
                                // 这里需要把主题属性解析为实际存到色值ID
                                int[] attrIds = {attrId};
                                // A ?-reference names a theme attribute. Resolving it against the
                                // context theme yields the resource the theme points to, or 0 when
                                // that is not a reference, which then skips the entry.
                                TypedArray typedArray = context.obtainStyledAttributes(attrIds);
                                try {
                                    attrId = typedArray.getResourceId(0, 0);
                                } finally {
                                    typedArray.recycle();
                                }
                            }
                            if (attrId != 0) {
                                //获取资源id的 entryName
                                String entryName = context.getResources().getResourceEntryName(attrId);
                                //获取资源id的 typeName
                                String typeName = context.getResources().getResourceTypeName(attrId);

                                attributeMap.put(attrName, new ThemeAttribute(
                                        attrName,
                                        attrId,
                                        entryName,
                                        typeName));
                            }
                        } catch (Exception e) {
                            Log.d(TAG + "Theme", "Error collecting direct attribute: " + attrName);
                        }
                    } else {
                        //保存的资源并不需要上色
                        attributeMap.remove(attrName);
                    }
                }
            }
            Log.d(TAG, name + "收集到" + attributeMap.size() + "个属性");
            // 将收集到的属性转换为List
            for (Map.Entry<String, ThemeAttribute> entry : attributeMap.entrySet()) {
                attributes.add(entry.getValue());
            }
            // WebViews are kept even with no attributes, so setNightMode can still switch their
            // dark setting.
            if (!attributes.isEmpty() || view instanceof WebView) {
                viewAttributes.put(view, attributes);
            }
        }
        // A null return leaves the inflater to create the view by its own means.
        return view;
    }

    @Override
    public final View onCreateView(String name, Context context, AttributeSet attrs) {
        // The parentless Factory variant runs the same logic with a null parent.
        return onCreateView(null, name, context, attrs);
    }
}
