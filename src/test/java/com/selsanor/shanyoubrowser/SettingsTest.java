/*
 * Drives the settings screen through Robolectric the way a user would: openSettings reaches it
 * from the main menu, choose picks entries in list dialogs, and row finds a setting's view so it
 * can be clicked or read. The main test writes one setting of each kind and checks the stored
 * values in the default SharedPreferences. It then launches a fresh MainActivity to see its
 * WebView and download menu pick those values up. The other test checks that rows which lead
 * elsewhere start the expected activities, and that recreating the screen leaves a single
 * fragment.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.selsanor.shanyoubrowser.activity.MainActivity;
import com.selsanor.shanyoubrowser.activity.SettingsActivity;
import com.selsanor.shanyoubrowser.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.browser.web.SettingsFragment;

/** The settings screen from the menu saves each kind of setting, and the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Opens settings from the main menu and returns the fragment hosted in fragment_container. The
     * activity is built from the very intent main started, so any extras it carries reach the
     * screen.
     */
    static SettingsFragment openSettings(MainActivity main) {
        tapMenu(main, "设置");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Runs tasks posted during setup so the fragment and title bar are in place before they
        // are checked.
        ShadowLooper.idleMainLooper();
        assertEquals("设置", settings.titleBar.titleView.getText().toString());
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the list setting and picks the entry in its dialog; returns the new summary. */
    static String choose(SettingsFragment settings, String key, String entry) {
        ListPreference list = settings.findPreference(key);
        list.performClick();
        ShadowLooper.idleMainLooper();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The entry must match one of the list's displayed entries exactly. indexOf gives its row
        // position in the dialog, and the same number is passed as both position and id.
        int position = java.util.Arrays.asList(list.getEntries()).indexOf(entry);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        // Lets the dialog's click handling run so the value is saved and the summary updated
        // before the summary is read.
        ShadowLooper.idleMainLooper();
        return list.getSummary().toString();
    }

    /** The row of the setting key titled title, scrolled into the list. */
    static View row(SettingsFragment settings, String key, String title) {
        // Preferences sit in a RecyclerView that only creates views for rows near the visible
        // area, so the row is scrolled in and the layout pass run before searching.
        settings.scrollToPreference(key);
        ShadowLooper.idleMainLooper();
        View row = find(settings.getListView(), title);
        // find returns the view carrying the title text; climbing up to the list's direct child
        // gives the whole row, whose click toggles the setting and which holds the row's own
        // widgets.
        while (row.getParent() != settings.getListView()) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void eachKindSavedShownAndUsed() {
        MainActivity main = MainActivityTest.launch("http://www.page.test/").get();
        SettingsFragment settings = openSettings(main);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("百度", settings.findPreference("default_search_engine").getSummary());
        assertEquals("默认", settings.findPreference("user_agent").getSummary());
        assertEquals("默认", settings.findPreference("computer_user_agent").getSummary());
        assertEquals("内置下载管理器", settings.findPreference("download_manager").getSummary());
        // The download folder defaults to the public Downloads directory, shown as its path.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(),
                settings.findPreference("download_dir").getSummary());

        assertEquals("Safari（iPhone）", choose(settings, "user_agent", "Safari（iPhone）"));
        assertEquals("搜狗", choose(settings, "default_search_engine", "搜狗"));
        assertEquals("Firefox（Windows）", choose(settings, "computer_user_agent", "Firefox（Windows）"));
        assertEquals("系统下载管理器", choose(settings, "download_manager", "系统下载管理器"));
        // The summary shows the entry text, while the stored value is separate: "sogou" for this
        // choice.
        assertEquals("sogou", prefs.getString("default_search_engine", ""));

        row(settings, "javascript", "启用JavaScript").performClick();
        // The default passed is true, so reading false proves the click stored a value.
        assertFalse(prefs.getBoolean("javascript", true));
        View fontRow = row(settings, "font_size", "字体大小");
        SeekBar seekBar = fontRow.findViewById(R.id.font_size_seekbar);
        seekBar.setProgress(10);
        // setProgress only reports onProgressChanged, so the listener's stop-tracking call, which
        // a finished drag would send, is made by hand. Progress 10 ends up stored as 150.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(150, prefs.getInt("font_size", 100));

        // The next page is set up with them; the download menu follows the chosen manager.
        MainActivity next = MainActivityTest.launch("http://www.page.test/next.html").get();
        // A MainActivity launched after the changes reads them when it sets up its tab's WebView:
        // JavaScript off, text zoom 150, and the iPhone Safari agent string.
        WebSettings used = MainActivityTest.page(next, next.currentTab).getSettings();
        assertFalse(used.getJavaScriptEnabled());
        assertEquals(150, used.getTextZoom());
        assertTrue(used.getUserAgentString().contains("iPhone"));
        tapMenu(next, "下载管理");
        // With the system download manager chosen, the download menu item opens the system
        // downloads screen.
        assertEquals("android.intent.action.VIEW_DOWNLOADS", shadowOf(next).getNextStartedActivity().getAction());

        // The reset button is taken from the fontRow found earlier, but the value label is then
        // read from a freshly found row.
        fontRow.findViewById(R.id.font_size_reset).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(100, prefs.getInt("font_size", 0));
        assertEquals("100%", ((TextView) row(settings, "font_size", "字体大小").findViewById(R.id.font_size_value)).getText().toString());
    }

    @Test
    public void rowsOpenTheirScreens() {
        // recreate destroys and rebuilds the activity as a configuration change would, so a
        // fragment count of 1 shows the restored fragment is not joined by a second copy.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup().recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        SettingsFragment settings = (SettingsFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        settings.findPreference("set_default_browser").performClick();
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(settings.requireActivity()).getNextStartedActivity().getAction());
        for (String key : new String[]{"terms_of_service", "privacy_policy"}) {
            settings.findPreference(key).performClick();
            Intent intent = shadowOf(settings.requireActivity()).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            // Each of these rows opens WebActivity with a url whose file name is the preference
            // key plus ".html".
            assertTrue(intent.getStringExtra("url").endsWith(key + ".html"));
        }
    }
}
