/*
 * Holds the state and views of one alert dialog: button texts, icons and click messages, title,
 * message, list and custom views, plus layout ids read from the theme's AlertDialog style. The
 * constructor creates a DialogMessageHandler that holds the dialog weakly, and a type 0
 * ClickHandler that points back at this controller. setButton stores one Message per button. When
 * a click lands on positiveButton, negativeButton or neutralButton, the ClickHandler copies and
 * sends that button's message, then asks the handler to dismiss the dialog. The three static
 * methods are view helpers that need no instance.
 */
package app.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.widget.NestedScrollView;


import com.selsanor.shanyoubrowser.R;

public final class AlertDialogController {
    public TextView messageView;
    public Button neutralButton;
    public final Context context;
    public final AppCompatDialog dialog;
    public final Window window;
    public TextView titleView;
    public View customView;
    public final int buttonPanelLayoutId;
    public final boolean centerButtons;
    public final int listLayoutId;
    public NestedScrollView scrollView;
    public ListView listView;

    /**
     * Receives both the button messages built in setButton and the dismiss message sent after each
     * button click, so both run in the order they were sent.
     */
    public final DialogMessageHandler dialogHandler;

    // 通用点击处理 handler
    public final ClickHandler buttonHandler;

    public final int multiChoiceLayoutId;
    public final int listItemLayoutId;

    public android.graphics.drawable.Drawable neutralIcon;
    public CharSequence negativeButtonText;
    public Button negativeButton;
    public final int contentLayoutId;
    public CharSequence title;
    public View customTitleView;
    public final int buttonBarSpacing;
    public ListAdapter listAdapter;
    public Drawable iconDrawable;
    public CharSequence message;
    public android.graphics.drawable.Drawable positiveIcon;
    public CharSequence neutralButtonText;
    public Message negativeMessage;
    public ImageView iconView;
    public CharSequence positiveButtonText;
    public android.os.Message positiveMessage;
    public android.graphics.drawable.Drawable negativeIcon;
    public android.os.Message neutralMessage;
    public Button positiveButton;
    public int iconId = 0;
    public int customViewLayoutId;

    public int checkedItem = -1;

    public boolean showTitle = false;

    public AlertDialogController(Context context, final AppCompatDialog dialog, Window window) {
        // Type 0 makes ClickHandler cast its payload to AlertDialogController, so passing this
        // selects the dialog-button branch.
        this.buttonHandler = new ClickHandler(0, this);
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        this.dialogHandler = new DialogMessageHandler(dialog);
        // The indexes passed to the getters follow the attribute order in R.styleable.AlertDialog.
        // Index 2 is read and discarded. The array must be recycled after the reads.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
        this.contentLayoutId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.getResourceId(2, 0);
        this.buttonPanelLayoutId = obtainStyledAttributes.getResourceId(4, 0);
        this.listLayoutId = obtainStyledAttributes.getResourceId(5, 0);
        this.listItemLayoutId = obtainStyledAttributes.getResourceId(7, 0);
        this.multiChoiceLayoutId = obtainStyledAttributes.getResourceId(3, 0);
        this.centerButtons = obtainStyledAttributes.getBoolean(6, true);
        this.buttonBarSpacing = obtainStyledAttributes.getDimensionPixelSize(1, 0);
        obtainStyledAttributes.recycle();
        // Feature 1 is Window.FEATURE_NO_TITLE, so the window shows no title bar of its own. A
        // window feature has to be requested before the content is set, which is why this runs in
        // the constructor.
        dialog.getDelegate().requestWindowFeature(1);
    }

    /**
     * Depth-first search: returns true when the view itself or any descendant reports
     * onCheckIsTextEditor. Children are checked from the last index to the first, and a non-group
     * view that is not an editor returns false. Example: a group holding a TextView at 0 and an
     * EditText at 1 returns true on the first child checked, index 1.
     */
    public static boolean hasTextEditor(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }
        if (!(view instanceof ViewGroup)) {
            return false;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int childCount = viewGroup.getChildCount();
        while (childCount > 0) {
            if (hasTextEditor(viewGroup.getChildAt(childCount - 1))) {
                return true;
            }
            childCount--;
        }
        return false;
    }

    /**
     * Shows each non-null indicator only while the given view can still scroll in that direction.
     * A null indicator is skipped.
     */
    public static void updateScrollIndicators(View view, View upIndicator, View downIndicator) {
        if (upIndicator != null) {
            // INVISIBLE rather than GONE, so the indicators keep their layout space. -1 checks
            // upward scrolling and 1 checks downward.
            upIndicator.setVisibility(view.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        }
        if (downIndicator != null) {
            downIndicator.setVisibility(view.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * preferred wins when present, and fallback is then detached so only one of them stays in the
     * layout. A ViewStub is inflated and replaced by its layout. With preferred null, fallback is
     * returned as is, even when null.
     */
    public static ViewGroup inflateIfStub(View preferred, View fallback) {
        if (preferred == null) {
            return (ViewGroup) (fallback instanceof ViewStub ? ((ViewStub) fallback).inflate() : fallback);
        }
        if (fallback != null) {
            ViewParent parent = fallback.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(fallback);
            }
        }
        return (ViewGroup) (preferred instanceof ViewStub ? ((ViewStub) preferred).inflate() : preferred);
    }

    /**
     * The button id must be BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL, or
     * IllegalArgumentException is thrown. A null listener stores a null message, so clicking that
     * button only dismisses the dialog. Each call replaces the earlier text and message and clears
     * that button's icon.
     */
    public final void setButton(int i, CharSequence charSequence, DialogInterface.OnClickListener onClickListener) {
        Message message = null;
        if (onClickListener != null) {
            // Here what is the button id and obj is the listener. That is the exact shape
            // DialogMessageHandler type 0 unpacks.
            message = this.dialogHandler.obtainMessage(i, onClickListener);
        }
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE /*-1*/:
                this.positiveButtonText = charSequence;
                this.positiveMessage = message;
                this.positiveIcon = null;
                return;
            case DialogInterface.BUTTON_NEGATIVE /*-2*/:
                this.negativeButtonText = charSequence;
                this.negativeMessage = message;
                this.negativeIcon = null;
                return;
            case DialogInterface.BUTTON_NEUTRAL /*-3*/:
                this.neutralButtonText = charSequence;
                this.neutralMessage = message;
                this.neutralIcon = null;
                return;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }
}
