package app.browser.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.provider.Settings;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.WebActivity;

import i0.c0_2;
import i0.y_2;

/**
 * Keeps the summaries of four list preferences in step with their stored values while it is
 * registered as a listener, from D until B.
 */
public class SettingsFragment extends i0.u_2 implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Unregisters the listener that D registers, so summary refreshes stop until D runs again.
     */
    @Override
    public final void B() {
        this.C = true;
        c0_2 manager = V.g.b;
        (manager != null ? manager.c() : null).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Registers for changes, then refreshes every summary once, because changes made while
     * unregistered produced no callback.
     */
    @Override
    public final void D() {
        this.C = true;
        c0_2 manager = V.g.b;
        (manager != null ? manager.c() : null).registerOnSharedPreferenceChangeListener(this);
        updateUserAgentSummary();
        updateComputerUserAgentSummary();
        updateSearchEngineSummary();
        updateDownloadManagerSummary();

        // The row is skipped when the download_dir key is absent from the XML.
        Preference downloadDirPref = V("download_dir");
        if (downloadDirPref != null) {
            downloadDirPref.u(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getPath());
        }

    }

    /**
     * Inflates R.xml.preferences and installs the root screen or, when str is non-null, the nested
     * screen with that key. V must already be set, otherwise this throws.
     */
    @Override
    public final void W(String str) {
        c0_2 manager = V;
        if (manager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context context = O();
        // e stays true only across inflation, attaching and the editor apply, and is reset right
        // after.
        manager.e = true;
        y_2 inflater = new y_2(context, manager);
        XmlResourceParser xml = context.getResources().getXml(R.xml.preferences);
        PreferenceGroup group;
        // The parser is closed even when inflation throws.
        try {
            group = inflater.c(xml);
        } finally {
            xml.close();
        }
        // The XML root must be a PreferenceScreen, or this cast throws.
        PreferenceScreen root = (PreferenceScreen) group;
        Preference preference = root;
        preference.j(manager);
        SharedPreferences.Editor editor = manager.d;
        if (editor != null) {
            editor.apply();
        }
        manager.e = false;
        if (str != null) {
            preference = root.x(str);
            // A key that is missing or that names a non-screen preference is rejected.
            if (!(preference instanceof PreferenceScreen)) {
                throw new IllegalArgumentException("Preference object with key " + str + " is not a PreferenceScreen");
            }
        }
        PreferenceScreen screen = (PreferenceScreen) preference;
        c0_2 currentManager = V;
        PreferenceGroup currentScreen = currentManager.g;
        boolean changed = false;
        // Only a different screen replaces the current one, and the old one gets m() first.
        if (screen != currentScreen) {
            if (currentScreen != null) {
                currentScreen.m();
            }
            currentManager.g = screen;
            changed = true;
        }
        if (changed && screen != null) {
            X = true;
            // Message 1 is posted only when Y is set, and never twice while one is still pending.
            if (Y && !a0.hasMessages(1)) {
                a0.obtainMessage(1).sendToTarget();
            }
        }

        // Each row below gets an Intent only if its key exists in the XML.
        Preference defaultBrowserPref = V("set_default_browser");
        if (defaultBrowserPref != null) {
            defaultBrowserPref.l = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        }
        Preference termsPref = V("terms_of_service");
        if (termsPref != null) {
            Intent intent = new Intent(k(), WebActivity.class);
            intent.putExtra("url", "https://legal.example/browser/terms_of_service.html");
            termsPref.l = intent;
        }

        Preference privacyPref = V("privacy_policy");
        if (privacyPref != null) {
            Intent intent = new Intent(k(), WebActivity.class);
            intent.putExtra("url", "https://legal.example/browser/privacy_policy.html");
            privacyPref.l = intent;
        }
    }

    /**
     * Passes u the entry label whose value matches the stored one. The entries and values arrays
     * must be parallel and of equal length. With no match or a null value, u is not called and the
     * old text stays.
     */
    public final void updateComputerUserAgentSummary() {
        ListPreference listPreference = (ListPreference) V("computer_user_agent");
        if (listPreference != null) {
            String uaValue = listPreference.U;
            String[] uaEntries = o().getStringArray(R.array.computer_user_agent_entries);
            String[] uaVals = o().getStringArray(R.array.computer_user_agent_values);

            for (int i = 0; i < uaVals.length; i++) {
                if (uaVals[i].equals(uaValue)) {
                    listPreference.u(uaEntries[i]);
                    break;
                }
            }
        }
    }

    /**
     * Same lookup as updateComputerUserAgentSummary, over the search engine arrays.
     */
    public final void updateSearchEngineSummary() {
        ListPreference listPreference = (ListPreference) V("default_search_engine");
        if (listPreference != null) {
            String uaValue = listPreference.U;
            String[] uaEntries = o().getStringArray(R.array.search_engine_entries);
            String[] uaVals = o().getStringArray(R.array.search_engine_values);

            for (int i = 0; i < uaVals.length; i++) {
                if (uaVals[i].equals(uaValue)) {
                    listPreference.u(uaEntries[i]);
                    break;
                }
            }
        }
    }

    /**
     * Same lookup, over the download manager arrays.
     */
    public final void updateDownloadManagerSummary() {
        ListPreference listPreference = (ListPreference) V("download_manager");
        if (listPreference != null) {
            String uaValue = listPreference.U;
            String[] uaEntries = o().getStringArray(R.array.download_manager_entries);
            String[] uaVals = o().getStringArray(R.array.download_manager_values);

            for (int i = 0; i < uaVals.length; i++) {
                if (uaVals[i].equals(uaValue)) {
                    listPreference.u(uaEntries[i]);
                    break;
                }
            }
        }
    }

    /**
     * Same lookup, over the user agent arrays.
     */
    public final void updateUserAgentSummary() {
        ListPreference listPreference = (ListPreference) V("user_agent");
        if (listPreference != null) {
            String uaValue = listPreference.U;
            String[] uaEntries = o().getStringArray(R.array.user_agent_entries);
            String[] uaVals = o().getStringArray(R.array.user_agent_values);

            for (int i = 0; i < uaVals.length; i++) {
                if (uaVals[i].equals(uaValue)) {
                    listPreference.u(uaEntries[i]);
                    break;
                }
            }
        }
    }

    /**
     * Only the four list keys trigger a refresh. Putting the constant first in equals also copes
     * with a null key.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        if ("user_agent".equals(str)) {
            updateUserAgentSummary();
        } else if ("computer_user_agent".equals(str)) {
            updateComputerUserAgentSummary();
        } else if ("default_search_engine".equals(str)) {
            updateSearchEngineSummary();
        } else if ("download_manager".equals(str)) {
            updateDownloadManagerSummary();
        }
    }
}
