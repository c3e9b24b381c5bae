/*
 * Exercises SearchFragment inside MainActivity's tab containers. It covers opening from the home
 * box or from a page's title box, submitting text or URLs, history chips, the engine picker, and
 * live suggestions from a local HTTP server. History is stored as a JSON array in
 * SearchHistoryPrefs. openFromHome builds a fresh activity and stores it in the activity field,
 * which tab, saved, submit and keyboardShown all read, so each test calls it first. Submissions
 * are checked through the last URL loaded in the current page's WebView.
 */
package com.selsanor.shanyoubrowser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.xuexiang.xqrcode.ui.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.browser.web.SearchFragment;
import app.browser.web.TabContainerFragment;
import app.browser.web.WebFragment;

/** The search page, opened from the home search box or a page's title box. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {
    /**
     * The default engine's query prefix; expected URLs are built by appending the encoded query,
     * e.g. "hello world&x" gives "hello%20world%26x".
     */
    static final String BAIDU = "https://www.baidu.com/s?wd=";
    MainActivity activity;

    TabContainerFragment tab() {
        // The current tab's container; its current fragment is whichever of the search page and
        // the web page is showing.
        return activity.tabEntries.get(activity.currentTab).fragment;
    }

    SearchFragment openFromHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.homeFragment.binding.searchBox.performClick();
        ShadowLooper.idleMainLooper();
        return (SearchFragment) tab().getCurrentFragment();
    }

    String saved() {
        // The raw stored JSON, newest entry first, or null before anything has been saved.
        return activity.getSharedPreferences("SearchHistoryPrefs", Context.MODE_PRIVATE).getString("search_history", null);
    }

    String submit(View button) {
        button.performClick();
        ShadowLooper.idleMainLooper();
        // The looper must run so that the switch to the web page happens before its last loaded
        // URL is read.
        return shadowOf(LongPressTest.currentPage(activity).binding.webView).getLastLoadedUrl();
    }

    boolean keyboardShown() {
        return shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    static View row(RecyclerView list, int position) {
        // A RecyclerView binds no rows until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void submitsQueryThenUrlFromTitleBox() {
        SearchFragment search = openFromHome();
        assertTrue(search.binding.searchInput.hasFocus());
        assertTrue(keyboardShown());
        // Blank input is rejected: a hint toast appears, the page does not switch, and nothing is
        // saved.
        search.binding.searchInput.setText("   ");
        search.binding.searchBtn.performClick();
        assertEquals(activity.getString(R.string.search_hint), ShadowToast.getTextOfLatestToast());
        assertSame(search, tab().getCurrentFragment());
        assertNull(saved());

        search.binding.searchInput.setText("hello world&x");
        // The keyboard's search action submits just as the button does; the space and & are
        // percent-encoded.
        search.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        WebFragment page = LongPressTest.currentPage(activity);
        assertEquals(BAIDU + "hello%20world%26x", shadowOf(page.binding.webView).getLastLoadedUrl());
        // History keeps the raw query text, not the encoded URL.
        assertEquals("[\"hello world&x\"]", saved());
        assertFalse(keyboardShown());

        // The page's title box brings the search page back with the page address, cursor at its end.
        page.binding.searchBox.performClick();
        ShadowLooper.idleMainLooper();
        assertSame(search, tab().getCurrentFragment());
        assertEquals(BAIDU + "hello%20world%26x", search.binding.searchInput.getText().toString());
        // A selection start equal to the length means the cursor sits after the last character.
        assertEquals(search.binding.searchInput.length(), search.binding.searchInput.getSelectionStart());
        // Back returns to the same page fragment and leaves the keyboard hidden.
        search.binding.backBtn.performClick();
        ShadowLooper.idleMainLooper();
        assertSame(page, tab().getCurrentFragment());
        assertFalse(keyboardShown());

        // Back left the search page; the title box opens a new one, filled from its argument.
        page.binding.searchBox.performClick();
        ShadowLooper.idleMainLooper();
        search = (SearchFragment) tab().getCurrentFragment();
        assertEquals(BAIDU + "hello%20world%26x", search.binding.searchInput.getText().toString());
        assertEquals(search.binding.searchInput.length(), search.binding.searchInput.getSelectionStart());
        search.binding.searchInput.setText("http://127.0.0.1:8080/a.html");
        // Text that is already a URL is loaded as it is, not searched.
        assertEquals("http://127.0.0.1:8080/a.html", submit(search.binding.searchBtn));
        // The newest entry comes first; the JSON writer escapes the slashes as \/.
        assertEquals("[\"http:\\/\\/127.0.0.1:8080\\/a.html\",\"hello world&x\"]", saved());
    }

    @Test
    public void historyChipsSearchAndDelete() {
        // commit writes synchronously, so the history is stored before the fragment reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("SearchHistoryPrefs", Context.MODE_PRIVATE)
                .edit().putString("search_history", "[\"a\",\"b\",\"c\"]").commit();
        SearchFragment search = openFromHome();
        RecyclerView chips = search.binding.recyclerView;
        assertEquals(3, search.suggestionAdapter.getItemCount());
        // Delete icons stay hidden until delete mode is on.
        assertEquals(View.GONE, row(chips, 0).findViewById(R.id.deleteIcon).getVisibility());

        search.binding.deleteSearchHistoryBtn.performClick();
        assertEquals(View.VISIBLE, search.binding.deleteSearchHistoryBox.getVisibility());
        assertEquals(View.VISIBLE, row(chips, 0).findViewById(R.id.deleteIcon).getVisibility());
        // In delete mode, tapping a chip removes it instead of searching: a, b, c becomes b, c.
        row(chips, 0).performClick();
        assertEquals("[\"b\",\"c\"]", saved());
        assertEquals(2, search.suggestionAdapter.getItemCount());

        search.binding.deleteSearchHistoryCompleteBtn.performClick();
        assertEquals(View.GONE, search.binding.deleteSearchHistoryBox.getVisibility());
        assertEquals(View.VISIBLE, search.binding.deleteSearchHistoryBtn.getVisibility());
        // After delete mode ends, position 1 of b, c is c; submitting it moves c to the front,
        // giving c, b.
        assertEquals(BAIDU + "c", submit(row(chips, 1)));
        assertEquals("[\"c\",\"b\"]", saved());

        LongPressTest.currentPage(activity).binding.searchBox.performClick();
        ShadowLooper.idleMainLooper();
        // The title box brought back the same search fragment, so the earlier binding is still the
        // one showing.
        search.binding.deleteSearchHistoryBtn.performClick();
        search.binding.allDeleteSearchHistoryBtn.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cancel), confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Confirming clears everything: the stored value becomes an empty array rather than null,
        // and delete mode closes.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[]", saved());
        assertEquals(0, search.suggestionAdapter.getItemCount());
        assertEquals(View.GONE, search.binding.deleteSearchHistoryBox.getVisibility());
    }

    @Test
    public void enginePickerChangesPrefixAndScanStarts() {
        // The engine is written to the default preferences before the activity is built, so the
        // first icon shown is the 360 one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("default_search_engine", "360").commit();
        SearchFragment search = openFromHome();
        assertEquals(R.mipmap.engine_360, shadowOf(search.binding.engineImg.getDrawable()).getCreatedFromResId());

        search.binding.engineSelection.performClick();
        // Opening the picker hides the keyboard.
        assertFalse(keyboardShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView engines = dialog.findViewById(R.id.recyclerView);
        assertEquals(4, engines.getAdapter().getItemCount());
        assertEquals("搜狗", ((TextView) row(engines, 2).findViewById(R.id.name)).getText().toString());
        // Picking a row closes the dialog and switches both the icon and the query prefix used by
        // the next submit.
        row(engines, 2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(R.mipmap.engine_sougou, shadowOf(search.binding.engineImg.getDrawable()).getCreatedFromResId());

        search.binding.searchInput.setText("x");
        assertEquals("https://wap.sogou.com/web/searchList.jsp?keyword=x", submit(search.binding.searchBtn));

        LongPressTest.currentPage(activity).binding.searchBox.performClick();
        // With the camera already granted, the scan button starts the capture screen directly,
        // with no rationale dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        search.binding.scanBtn.performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void liveSuggestionsFromLocalServer() throws Exception {
        List<String> asked = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/su", exchange -> {
            // The raw query shows the encoding sent: a space goes out as %20.
            asked.add(exchange.getRequestURI().getRawQuery());
            // Every request gets the same two suggestions, alpha and beta, whatever was typed.
            byte[] body = "{\"q\":\"x\",\"g\":[{\"q\":\"alpha\"},{\"q\":\"beta\"}]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("search_suggestion_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/su?wd=").commit();
            SearchFragment search = openFromHome();
            RecyclerView list = search.binding.suggestionRecyclerView;

            search.binding.searchInput.setText("a l");
            awaitSuggestions(search);
            assertEquals("wd=a%20l", asked.get(0));
            assertEquals(View.VISIBLE, list.getVisibility());

            // Clearing empties the input and hides the suggestion list.
            search.binding.clearBtn.performClick();
            assertEquals("", search.binding.searchInput.getText().toString());
            assertEquals(View.GONE, list.getVisibility());

            search.binding.searchInput.setText("b");
            awaitSuggestions(search);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals("beta", ((TextView) row(list, 1).findViewById(R.id.text)).getText().toString());
            // Tapping a suggestion searches for it with the current engine.
            assertEquals(BAIDU + "beta", submit(row(list, 1)));
            // Only the two typed texts reached the server; clearing the box sent no request.
            assertEquals(2, asked.size());
        } finally {
            server.stop(0);
        }
    }

    static void awaitSuggestions(SearchFragment search) throws InterruptedException {
        // The adapter is emptied first, so a count of 2 can only come from a fresh response.
        search.historyAdapter.setItems(new ArrayList<>());
        // Moves the main looper's clock forward 300 ms so that delayed request work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The HTTP reply is handled asynchronously, so the test polls until the two entries are
        // shown.
        waitFor(() -> search.historyAdapter.getItemCount() == 2);
    }
}
