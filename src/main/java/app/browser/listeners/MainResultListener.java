/*
 * Serves two callbacks for MainActivity. As an activity-result callback it reads the "operation"
 * and "url" extras returned by child screens. It then opens the URL in the current tab, reloads
 * home-page bookmarks, or opens the URL in a new tab. As a LiveData observer it refreshes the tab
 * counter whenever the observed list changes.
 */
package app.browser.listeners;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.selsanor.shanyoubrowser.activity.MainActivity;

import databinding.MainBinding;
import app.browser.web.WebFragment;
import model.TabEntry;

import java.util.List;

public final class MainResultListener implements Observer, ActivityResultCallback {
    public final MainActivity activity;

    public MainResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        MainActivity activity = MainResultListener.this.activity;
        // Only a RESULT_OK with data is handled; cancelled or empty results change nothing.
        if (activityResult.getResultCode() == Activity.RESULT_OK && activityResult.getData() != null) {
            Intent data = activityResult.getData();
            String operation = data.getStringExtra("operation");
            String url = data.getStringExtra("url");
            // An unrecognised operation leaves -1, which matches no case below, so nothing
            // happens.
            int operationValue = -1;
            switch (operation) {
                case "openWeb":
                    operationValue = 0;
                    break;
                case "addHomeBookmark":
                    operationValue = 1;
                    break;
                case "newTabandOpenWeb":
                    operationValue = 2;
                    break;
            }
            switch (operationValue) {
                case 0: {
                    WebFragment webFragment = WebFragment.newInstance(url);
                    // The new page is pushed onto the fragment of the tab at activity.currentTab,
                    // keeping it inside that tab's navigation.
                    TabEntry tab = activity.tabEntries.get(activity.currentTab);
                    tab.fragment.pushFragment(webFragment);
                    break;
                }
                case 1: {
                    activity.homeFragment.loadBookmarks();
                    break;
                }
                case 2: {
                    activity.addTab(url);
                    break;
                }
            }
        }
    }

    @Override
    public final void onChanged(Object o) {
        // The count is taken from activity.tabEntries, not from the list passed in.
        List<?> list = (List<?>) o;
        ((MainBinding) activity.binding).tabCount.setText(String.valueOf(activity.tabEntries.size()));
    }
}
