/*
 * Handles the positive or negative button of three unrelated dialogs, chosen by type. Type 0
 * clears the saved ad rules and markers for a WebFragment, type 1 denies a geolocation request,
 * and any other type opens this app's system settings page.
 */
package app.browser.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import app.permission.GeolocationCallback;

import java.util.Set;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int type;

    /**
     * Must match type: a WebFragment for 0, a GeolocationCallback for 1, and an Activity
     * otherwise. A mismatch throws ClassCastException on click.
     */
    public final Object target;

    public DialogClickListener (int type, Object target) {
        this.type = type;
        this.target = target;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (type){
            case 0:
                WebFragment browserFragment = (WebFragment)target;
                browserFragment.removeMarkedRules();
                SharedPreferences.Editor editor = browserFragment.adMarkerPrefs.edit();
                // Only the current host's rule list is removed, but marker_ entries are removed
                // for every host. All removals are staged in one editor and written together by
                // apply.
                editor.remove(browserFragment.getCurrentHost().concat("_rules"));

                // 清除所有广告标记
                Set<String> allKeys = browserFragment.adMarkerPrefs.getAll().keySet();
                for (String key : allKeys) {
                    if (key.startsWith("marker_")) {
                        editor.remove(key);
                    }
                }
                editor.apply();
                browserFragment.exitMarkingMode();
                // The reload lets the page render again without the removed rules.
                browserFragment.binding.webView.reload();
                break;
            case 1:
                ((GeolocationCallback)target).onDenied();
                break;
            default:
                Activity activity = (Activity)target;
                // Opens the system details page for this app's own package name.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                break;
        }
    }
}
