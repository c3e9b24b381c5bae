package com.selsanor.shanyoubrowser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.selsanor.shanyoubrowser.R;

import app.ui.common.ClickHandler;

/**
 * The page text size in percent (WebSettings text zoom), stored as an int under the preference's
 * key (font_size). A seek bar picks MIN_SIZE..MAX_SIZE in steps of STEP; the reset control beside
 * it (ClickHandler's default branch) sets DEFAULT_SIZE again.
 */
public class FontSizeSeekBarPreference extends Preference {
    public static final int DEFAULT_SIZE = 100;
    public static final int MIN_SIZE = 50;
    public static final int MAX_SIZE = 200;
    public static final int STEP = 10;

    public int fontSize = DEFAULT_SIZE;

    public FontSizeSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_font_size);
    }

    public FontSizeSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FontSizeSeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.preference.R.attr.preferenceStyle);
    }

    public FontSizeSeekBarPreference(Context context) {
        this(context, null);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, DEFAULT_SIZE);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedInt(defaultValue instanceof Integer ? (Integer) defaultValue : DEFAULT_SIZE), false);
    }

    /**
     * Stores the size (kept within MIN_SIZE..MAX_SIZE) when it differs from the current one; with
     * notify the shown row is rebound.
     */
    public void setValue(int value, boolean notify) {
        if (value < MIN_SIZE) {
            value = MIN_SIZE;
        }
        if (value > MAX_SIZE) {
            value = MAX_SIZE;
        }
        if (value != fontSize) {
            fontSize = value;
            persistInt(value);
            if (notify) {
                notifyChanged();
            }
        }
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        SeekBar seekBar = (SeekBar) holder.findViewById(R.id.font_size_seekbar);
        TextView valueView = (TextView) holder.findViewById(R.id.font_size_value);
        View resetView = holder.findViewById(R.id.font_size_reset);
        valueView.setText(getContext().getString(R.string.font_size_value, fontSize));
        seekBar.setMax((MAX_SIZE - MIN_SIZE) / STEP);
        seekBar.setProgress((fontSize - MIN_SIZE) / STEP);
        seekBar.setOnSeekBarChangeListener(new FontSizeSeekBarListener(this, valueView));
        // The reset control sets DEFAULT_SIZE through ClickHandler's default branch.
        resetView.setOnClickListener(new ClickHandler(4, this));
    }
}
