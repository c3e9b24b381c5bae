package com.selsanor.shanyoubrowser.view;

import android.widget.SeekBar;
import android.widget.TextView;

import com.selsanor.shanyoubrowser.R;

/**
 * The font size seek bar of a FontSizeSeekBarPreference: the value text follows the thumb, and the
 * size is stored when the thumb is let go, unless the preference's change listener refuses it.
 */
public final class FontSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final FontSizeSeekBarPreference preference;
    public final TextView valueView;

    public FontSizeSeekBarListener(FontSizeSeekBarPreference preference, TextView valueView) {
        this.preference = preference;
        this.valueView = valueView;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        valueView.setText(preference.getContext().getString(R.string.font_size_value,
                FontSizeSeekBarPreference.MIN_SIZE + progress * FontSizeSeekBarPreference.STEP));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        int value = FontSizeSeekBarPreference.MIN_SIZE + bar.getProgress() * FontSizeSeekBarPreference.STEP;
        if (value != preference.fontSize) {
            if (preference.callChangeListener(value)) {
                preference.setValue(value, false);
            } else {
                bar.setProgress((preference.fontSize - FontSizeSeekBarPreference.MIN_SIZE) / FontSizeSeekBarPreference.STEP);
            }
        }
    }
}
