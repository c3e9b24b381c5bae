/*
 * Starts MainActivity with VIEW intents under Robolectric and checks the startup state, how later
 * intents are handled and the order in which back presses unwind the screen. launch builds an
 * explicit ACTION_VIEW intent, runs the lifecycle through setup and idles. page and badge read a
 * tab's WebView and the tab-count text, and other tests reuse them. The download table is seeded
 * before launch so the statuses rewritten at startup can be read back.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.webkit.WebView;

import com.selsanor.shanyoubrowser.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.adblock.AdBlockEngine;
import app.browser.BrowserDatabase;
import app.browser.web.HomeFragment;
import app.browser.web.TabContainerFragment;
import app.browser.web.WebFragment;
import databinding.MainBinding;

/** The main screen (home page, one tab, VIEW intents, paused downloads, tab badge) and the back-press order. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    /**
     * The application context, used for the database.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    static ActivityController<MainActivity> launch(String url) {
        // setClass makes the intent explicit for buildActivity; its data URI is the page to open.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // setup drives the activity through create, start and resume to visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** The WebView of the page on top of tab i. */
    static WebView page(MainActivity main, int i) {
        // Valid only while tab i shows a web page; for an empty tab getCurrentFragment is null and
        // this throws.
        return ((WebFragment) main.tabEntries.get(i).fragment.getCurrentFragment()).binding.webView;
    }

    static String badge(MainActivity main) {
        // The badge is the tab count as text, for example "1" with one tab.
        return ((MainBinding) main.binding).tabCount.getText().toString();
    }

    @Test
    public void viewIntentOpensInFirstTabAndLaterInNewTab() {
        SQLiteDatabase db = new BrowserDatabase(app, 1).getWritableDatabase();
        // One row for each status from 0 to 3, so rows _id 1 to 4 hold the statuses 0, 1, 2 and 3
        // in order.
        for (int status = 0; status < 4; status++) {
            db.execSQL("INSERT INTO download(url, status) VALUES (?, ?)", new Object[]{"http://127.0.0.1:9/f" + status, status});
        }
        db.close();

        ActivityController<MainActivity> controller = launch("http://127.0.0.1:9/a.html");
        MainActivity main = controller.get();
        // downloads left running (0) or waiting (3) are marked paused (4); finished (1) and failed (2) stay
        db = new BrowserDatabase(app, 1).getReadableDatabase();
        Cursor rows = db.rawQuery("SELECT group_concat(status) FROM (SELECT status FROM download ORDER BY _id)", null);
        rows.moveToFirst();
        assertEquals("4,1,2,4", rows.getString(0));
        rows.close();
        db.close();
        // Startup creates the ad-block engine's shared instance.
        assertNotNull(AdBlockEngine.instance);

        // The home page sits in the main container under the tab container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(1, main.tabEntries.size());
        assertEquals(0, main.currentTab);
        TabContainerFragment tab = main.tabEntries.get(0).fragment;
        assertEquals(R.id.tab_container, tab.getId());
        // The launch URL reaches the tab as its initial_url argument, and the tab loads it.
        assertEquals("http://127.0.0.1:9/a.html", tab.requireArguments().getString("initial_url"));
        assertEquals("http://127.0.0.1:9/a.html", shadowOf(page(main, 0)).getLastLoadedUrl());
        assertEquals("1", badge(main));

        // MainActivity is singleTask: a later VIEW intent arrives through onNewIntent and gets a tab of its own
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1:9/b.html")));
        ShadowLooper.idleMainLooper();
        assertEquals(2, main.tabEntries.size());
        assertEquals(1, main.currentTab);
        assertEquals("https://127.0.0.1:9/b.html", shadowOf(page(main, 1)).getLastLoadedUrl());
        // The earlier tab is hidden, not removed, and the view model's tab list grows with it.
        assertTrue(tab.isHidden());
        assertEquals("2", badge(main));
        assertEquals(2, ((java.util.List<?>) main.viewModel.tabsLiveData.getValue()).size());

        // only http(s) addresses open a tab
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://127.0.0.1/c.txt")));
        controller.newIntent(new Intent(Intent.ACTION_SEND, Uri.parse("http://127.0.0.1:9/d.html")));
        assertEquals(2, main.tabEntries.size());
    }

    @Test
    public void backClosesTabDialogThenWalksPageThenTabStackThenLeaves() {
        MainActivity main = launch("http://127.0.0.1:9/a.html").get();
        WebView webView = page(main, 0);

        ((MainBinding) main.binding).tabManagerButton.performClick();
        assertTrue(main.menuDialog.dialog.isShowing());
        main.onBackPressed();
        assertFalse(main.menuDialog.dialog.isShowing());
        assertEquals(0, shadowOf(webView).getGoBackInvocations());

        // When the WebView can go back, back calls goBack once.
        shadowOf(webView).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // When it cannot, back pops the page off the tab's stack. The tab is left empty, which
        // shows the home page, and the activity keeps running.
        shadowOf(webView).setCanGoBack(false);
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(main.tabEntries.get(0).fragment.getCurrentFragment());
        assertFalse(main.isFinishing());

        // With the tab already empty, back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
