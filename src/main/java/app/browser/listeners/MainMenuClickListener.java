/*
 * Handles clicks on the main screen's menu buttons, chosen by mode. Mode 0 shows the activity's
 * own menu. Any other mode builds a list dialog of browser actions, whose toggle items show each
 * setting's current state. Those same current states are passed to MenuActionListener so it can
 * flip them when an item is chosen.
 */
package app.browser.listeners;

import android.content.res.Configuration;
import android.view.View;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.MainActivity;

import app.browser.TaggedWrapper;
import model.MenuActionItem;
import util.AppUtils;

import java.util.ArrayList;

public final class MainMenuClickListener implements View.OnClickListener {
    private final int mode;
    private final MainActivity activity;

    public MainMenuClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        switch (mode) {
            case 0:


                // Mode 0 delegates entirely to the activity.
                activity.showMenu();


                break;
            default:


                boolean nightMode;
                // The night flag comes from the system UI configuration, not from a stored
                // preference; masking keeps only the night bits of uiMode.
                int nightModeFlags = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    nightMode = true;
                } else {
                    nightMode = false;
                }
                // Each toggle is read from stored preferences; ad interception defaults to on and
                // the others default to off.
                boolean noImageMode = TaggedWrapper.getInstance(activity).getBooleanPref("no_image_mode", false);
                boolean tracelessMode = TaggedWrapper.getInstance(activity).getBooleanPref("traceless_mode", false);
                boolean computerMode = TaggedWrapper.getInstance(activity).getBooleanPref("computer_mode", false);
                boolean isAdIntercept = TaggedWrapper.getInstance(activity).getBooleanPref("ad_intercept", true);
                ArrayList<MenuActionItem> actions = new ArrayList<>();
                // Each item holds a label, an icon string resource, an action id, and whether the
                // toggle is on. MenuActionListener receives the action id when the item is chosen.
                actions.add(new MenuActionItem("下载管理", R.string.download_icon, 4, false));
                actions.add(new MenuActionItem("历史", R.string.history_icon, 3, false));
                actions.add(new MenuActionItem("夜间模式", R.string.night_icon, 8, nightMode));
                actions.add(new MenuActionItem("书签管理", R.string.bookmark_icon, 2, false));
                actions.add(new MenuActionItem("无图模式", R.string.no_image_icon, 9, noImageMode));
                actions.add(new MenuActionItem(activity.getResources().getString(R.string.scan), R.string.scan_icon, 5, false));
                actions.add(new MenuActionItem("无痕模式", R.string.traceless_icon, 12, tracelessMode));
                actions.add(new MenuActionItem("电脑模式", R.string.computer_icon, 13, computerMode));
                actions.add(new MenuActionItem("广告拦截", R.string.ad_intercept_icon, 10, isAdIntercept));
                actions.add(new MenuActionItem(activity.getResources().getString(R.string.set), R.string.set_icon, 7, false));
                // The dialog is stored on the activity so it can be reached later. The listener
                // gets a snapshot of the toggle states read above, not live values.
                activity.dialog = AppUtils.showListDialog(activity, actions, new MenuActionListener(activity, nightMode, noImageMode, tracelessMode, computerMode, isAdIntercept, 0));


                break;
        }
    }
}
