package com.selsanor.shanyoubrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsanor.shanyoubrowser.R;

/**
 * The bar at the top of the secondary screens: a back control on the left, the page title and an
 * optional text action on the right (hidden until setRightText gives it a text).
 */
public class TitleBar extends LinearLayout {
    public final TextView leftView;
    public final TextView titleView;
    public final TextView rightView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        leftView = findViewById(R.id.title_bar_left);
        titleView = findViewById(R.id.title_bar_title);
        rightView = findViewById(R.id.title_bar_right);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setRightText(CharSequence text) {
        rightView.setText(text);
        rightView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }
}
