/*
 * Drives night mode through a launched MainActivity under Robolectric. The menu entry toggles
 * night mode and saves the choice under dark_mode. A relaunch after resetSingletons reads that
 * saved choice back. Configuration changes follow the system only while follow_system_dark is on.
 * assertNight is the shared check: it compares AppCompatDelegate's default mode, the status and
 * navigation bar colours, the bar view's ColorDrawable and the current page's algorithmic
 * darkening against one expected state.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.webkit.WebSettingsCompat;

import com.selsanor.shanyoubrowser.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.browser.TaggedWrapper;
import databinding.MainBinding;

/** Night mode from the menu, following the system, and the saved choice at the next start. */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest extends AppTestBase {

    /** Bars, the bottom bar's recorded background and the page's darkening all show night (or day). */
    static void assertNight(MainActivity main, boolean night) {
        // Black for night and white for day; this one value is checked against both system bars
        // and the bar view.
        int bars = night ? Color.BLACK : Color.WHITE;
        assertEquals(night ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(bars, main.getWindow().getStatusBarColor());
        assertEquals(bars, main.getWindow().getNavigationBarColor());
        // The cast expects the bar's background to be a plain ColorDrawable; any other drawable
        // fails with ClassCastException rather than an assertion message.
        assertEquals(bars, ((ColorDrawable) main.findViewById(R.id.bar).getBackground()).getColor());
        WebView page = MainActivityTest.page(main, main.currentTab);
        assertEquals(night, WebSettingsCompat.isAlgorithmicDarkeningAllowed(page.getSettings()));
    }

    @Test
    public void menuSwitchesAndChoiceIsAppliedAtNextStart() {
        MainActivity main = MainActivityTest.launch("http://www.page.test/").get();
        tapMenu(main, "夜间模式");
        assertNight(main, true);
        assertTrue(TaggedWrapper.getInstance(main).getBooleanPref("dark_mode", false));

        // The app starts again in a new process: the saved choice is taken, and the first switch acts.
        main.finish();
        // Clearing singletons before relaunching means the new activity can only learn night mode
        // from the persisted dark_mode preference, not from leftover in-memory state.
        resetSingletons();
        main = MainActivityTest.launch("http://www.page.test/").get();
        assertNight(main, true);
        // One tap after the restart must turn night off, which shows that the restored state and
        // the menu toggle agree.
        tapMenu(main, "夜间模式");
        assertNight(main, false);
        assertFalse(TaggedWrapper.getInstance(main).getBooleanPref("dark_mode", true));
    }

    @Test
    public void followsSystemUiModeOnlyWhenOn() {
        ActivityController<MainActivity> controller = MainActivityTest.launch("http://www.page.test/");
        TaggedWrapper.getInstance(controller.get()).putBooleanPref("follow_system_dark", false);
        // With following off, a system switch to night leaves the default mode at FOLLOW_SYSTEM
        // and the status bar white, so the app does not darken itself.
        controller.configurationChange(systemNight(true));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Color.WHITE, controller.get().getWindow().getStatusBarColor());
        // The system goes back to day before following is switched on, so the next change to night
        // is a real transition.
        controller.configurationChange(systemNight(false));

        TaggedWrapper.getInstance(controller.get()).putBooleanPref("follow_system_dark", true);
        controller.configurationChange(systemNight(true));
        assertNight(controller.get(), true);
        controller.configurationChange(systemNight(false));
        assertNight(controller.get(), false);
    }

    /** The system switches dark theme on or off: the configuration the system hands the activity. */
    static Configuration systemNight(boolean night) {
        RuntimeEnvironment.setQualifiers(night ? "+night" : "+notnight");
        // A copy of the resources' configuration taken after the qualifier change;
        // configurationChange receives it as the new system state.
        return new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }
}
