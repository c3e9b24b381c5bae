package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.selsanor.shanyoubrowser.activity.MainActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.adblock.AdBlockEngine;
import app.browser.TaggedWrapper;
import app.permission.PermissionRequestManager;
import app.theme.NightModeManager;
import databinding.MainBinding;

/**
 * Each test gets a new application; the app's process-wide singletons start empty again.
 */
public abstract class AppTestBase {
    @Before
    public void resetSingletons() {
        TaggedWrapper.instance = null;
        NightModeManager.instance = null;
        PermissionRequestManager.instance = null;
        AdBlockEngine.instance = null;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** The view under root showing text, or null. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the main menu and taps the entry with this label. */
    static void tapMenu(MainActivity main, String label) {
        ((MainBinding) main.binding).menuButton.performClick();
        ShadowLooper.idleMainLooper();
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper until the condition holds (work of background threads), at most 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
