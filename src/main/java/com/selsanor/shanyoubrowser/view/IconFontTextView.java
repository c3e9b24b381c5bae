package com.selsanor.shanyoubrowser.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that draws its text with the icon font from the assets, so the R.string.*_icon
 * glyphs show as icons. The typeface is loaded once and shared.
 */
public class IconFontTextView extends AppCompatTextView {
    public static final String FONT_ASSET = "fonts/iconfont.ttf";
    public static Typeface iconTypeface;

    public IconFontTextView(Context context) {
        super(context);
        applyIconFont(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconFont(context);
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIconFont(context);
    }

    public static Typeface getIconTypeface(Context context) {
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_ASSET);
        }
        return iconTypeface;
    }

    private void applyIconFont(Context context) {
        setTypeface(getIconTypeface(context));
    }
}
