/*
 * Exercises the launcher's agreement dialog end to end. A first launch shows the dialog; agreeing
 * starts MainActivity, finishes the launcher and stores show_agreement as false, so a second
 * launch goes straight on. Refusing brings up a second dialog over the agreement, whose positive
 * button just closes it and leaves everything else as it was. The tap helper turns a title in the
 * dialog text into a touch at that title's place on screen, which the links test uses to open both
 * pages in WebActivity.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.selsanor.shanyoubrowser.activity.MainActivity;
import com.selsanor.shanyoubrowser.activity.SplashActivity;
import com.selsanor.shanyoubrowser.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher shows the agreement; agreeing opens the main screen, and later launches skip it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {
    @Test
    public void agreeOpensMainAndIsRemembered() {
        // setupActivity creates, starts and resumes the launcher, which shows the framework
        // AlertDialog that ShadowAlertDialog records.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        // The printed lines let the text of both screens be seen in the test output; they assert
        // nothing.
        System.out.println("First screen: 用户协议及隐私政策 / " + message.getText());
        assertTrue(message.getText().toString().contains("《隐私政策》"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The launcher finishes once main is started, so going back from the main screen does not
        // return to it.
        assertTrue(splash.isFinishing());
        // the host's part: the started intent brings up the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();
        // The first child of the home fragment's search box holds its text.
        TextView searchBox = (TextView) main.homeFragment.binding.searchBox.getChildAt(0);
        System.out.println("Main screen: " + searchBox.getText() + " / tabs " + MainActivityTest.badge(main));
        // The main screen opens with a single tab.
        assertEquals("1", MainActivityTest.badge(main));
        // the acceptance has a key of its own; following the system's dark mode stays as it was
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(splash);
        assertFalse(prefs.getBoolean("show_agreement", true));
        // contains is false, so agreeing wrote no follow_system_dark value, only the agreement
        // key.
        assertFalse(prefs.contains("follow_system_dark"));

        SplashActivity again = Robolectric.setupActivity(SplashActivity.class);
        // Checked right after setup with no click: the stored flag makes the second launch start
        // MainActivity by itself.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refuseAsksAgainAndReviewKeepsTheAgreement() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        AlertDialog agreement = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        agreement.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Refusing does not dismiss the agreement; the exit dialog is a new dialog shown on top of
        // it.
        assertTrue(exit != agreement && exit.isShowing());
        assertTrue(agreement.isShowing());
        assertEquals("退出应用", exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // "退出应用" would end the process (System.exit): not clicked here

        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The button text is read after the click; the dismissed dialog's button still holds its
        // label.
        assertEquals("重新查看", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(exit.isShowing());
        assertTrue(agreement.isShowing());
        assertFalse(splash.isFinishing());
        // Nothing was started, and the flag still reads true against a default of true, so the
        // agreement stays unaccepted.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("show_agreement", true));
    }

    /** Taps the message text in the middle of the given title. */
    private static void tap(TextView message, String title) {
        // Aims at the middle character of the title. For the six-character terms title, offset is
        // its start index plus 3.
        int offset = message.getText().toString().indexOf(title) + title.length() / 2;
        Layout layout = message.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout positions are relative to the text area, so the total padding is added to get
        // view coordinates; y is the middle of the title's line.
        float x = layout.getPrimaryHorizontal(offset) + message.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + message.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point, 50 ms apart, make a single tap on whatever span lies
        // under that point.
        message.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        message.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the tap posted so the started activity is recorded before the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    /** Native graphics measure the text, so the tap lands on the title. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void linksOpenTermsAndPrivacyPages() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ShadowLooper.idleMainLooper();
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);

        tap(message, "《服务协议》");
        Intent terms = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getStringExtra("url").endsWith("/terms_of_service.html"));

        tap(message, "《隐私政策》");
        Intent privacy = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getStringExtra("url").endsWith("/privacy_policy.html"));
        // Opening a page leaves the launcher running, with the agreement still to be answered.
        assertFalse(splash.isFinishing());
    }
}
