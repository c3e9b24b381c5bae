package app.browser.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.WebActivity;

/**
 * Keeps the summaries of four list preferences in step with their stored values while it is
 * registered as a listener, from onResume until onPause.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Unregisters the listener that onResume registers, so summary refreshes stop until it runs again.
     */
    @Override
    public final void onPause() {
        super.onPause();
        PreferenceManager manager = getPreferenceScreen().getPreferenceManager();
        (manager != null ? manager.getSharedPreferences() : null).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Registers for changes, then refreshes every summary once, because changes made while
     * unregistered produced no callback.
     */
    @Override
    public final void onResume() {
        super.onResume();
        PreferenceManager manager = getPreferenceScreen().getPreferenceManager();
        (manager != null ? manager.getSharedPreferences() : null).registerOnSharedPreferenceChangeListener(this);
        updateUserAgentSummary();
        updateComputerUserAgentSummary();
        updateSearchEngineSummary();
        updateDownloadManagerSummary();

        // The row is skipped when the download_dir key is absent from the XML.
        Preference downloadDirPref = findPreference("download_dir");
        if (downloadDirPref != null) {
            downloadDirPref.setSummary(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getPath());
        }

    }

    /**
     * Inflates R.xml.preferences and installs the root screen or, when rootKey is non-null, the
     * nested screen with that key. The preference manager must already be set, otherwise this
     * throws.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceManager manager = getPreferenceManager();
        if (manager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        // setPreferencesFromResource closes its parser even when inflation throws.
        // The XML root must be a PreferenceScreen, or it throws.
        // A key that is missing or that names a non-screen preference is rejected.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // Each row below gets an Intent only if its key exists in the XML.
        Preference defaultBrowserPref = findPreference("set_default_browser");
        if (defaultBrowserPref != null) {
            defaultBrowserPref.setIntent(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS));
        }
        Preference termsPref = findPreference("terms_of_service");
        if (termsPref != null) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("url", "https://legal.example/browser/terms_of_service.html");
            termsPref.setIntent(intent);
        }

        Preference privacyPref = findPreference("privacy_policy");
        if (privacyPref != null) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("url", "https://legal.example/browser/privacy_policy.html");
            privacyPref.setIntent(intent);
        }
    }

    /**
     * Passes setSummary the entry label whose value matches the stored one. The entries and values arrays
     * must be parallel and of equal length. With no match or a null value, setSummary is not called and the
     * old text stays.
     */
    public final void updateComputerUserAgentSummary() {
        ListPreference listPreference = (ListPreference) findPreference("computer_user_agent");
        if (listPreference != null) {
            String uaValue = listPreference.getValue();
            String[] uaEntries = getResources().getStringArray(R.array.computer_user_agent_entries);
            String[] uaVals = getResources().getStringArray(R.array.computer_user_agent_values);

            for (int i = 0; i < uaVals.length; i++) {
                if (uaVals[i].equals(uaValue)) {
                    listPreference.setSummary(uaEntries[i]);
                    break;
                }
            }
        }
    }

    /**
     * Same lookup as updateComputerUserAgentSummary, over the search engine arrays.
     */
    public final void updateSearchEngineSummary() {
        ListPreference listPreference = (ListPreference) findPreference("default_search_engine");
        if (listPreference != null) {
            String uaValue = listPreference.getValue();
            String[] uaEntries = getResources().getStringArray(R.array.search_engine_entries);
            String[] uaVals = getResources().getStringArray(R.array.search_engine_values);

            for (int i = 0; i < uaVals.length; i++) {
                if (uaVals[i].equals(uaValue)) {
                    listPreference.setSummary(uaEntries[i]);
                    break;
                }
            }
        }
    }

    /**
     * Same lookup, over the download manager arrays.
     */
    public final void updateDownloadManagerSummary() {
        ListPreference listPreference = (ListPreference) findPreference("download_manager");
        if (listPreference != null) {
            String uaValue = listPreference.getValue();
            String[] uaEntries = getResources().getStringArray(R.array.download_manager_entries);
            String[] uaVals = getResources().getStringArray(R.array.download_manager_values);

            for (int i = 0; i < uaVals.length; i++) {
                if (uaVals[i].equals(uaValue)) {
                    listPreference.setSummary(uaEntries[i]);
                    break;
                }
            }
        }
    }

    /**
     * Same lookup, over the user agent arrays.
     */
    public final void updateUserAgentSummary() {
        ListPreference listPreference = (ListPreference) findPreference("user_agent");
        if (listPreference != null) {
            String uaValue = listPreference.getValue();
            String[] uaEntries = getResources().getStringArray(R.array.user_agent_entries);
            String[] uaVals = getResources().getStringArray(R.array.user_agent_values);

            for (int i = 0; i < uaVals.length; i++) {
                if (uaVals[i].equals(uaValue)) {
                    listPreference.setSummary(uaEntries[i]);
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
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("user_agent".equals(key)) {
            updateUserAgentSummary();
        } else if ("computer_user_agent".equals(key)) {
            updateComputerUserAgentSummary();
        } else if ("default_search_engine".equals(key)) {
            updateSearchEngineSummary();
        } else if ("download_manager".equals(key)) {
            updateDownloadManagerSummary();
        }
    }
}
