package com.selsanor.shanyoubrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import databinding.MainBinding;
import model.TabEntry;

/** The tab manager dialog switches, adds and closes tabs; the badge and the selection follow. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTestBase {
    /** Taps the tab-manager button and returns the dialog's card list, laid out. */
    static RecyclerView openTabs(MainActivity main) {
        ((MainBinding) main.binding).tabManagerButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.menuDialog.dialog.isShowing());
        return main.menuDialog.dialog.findViewById(R.id.tabs_recycler_view);
    }

    static void closeCard(RecyclerView cards, int position) {
        cards.getChildAt(position).findViewById(R.id.tab_close).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void assertTabs(MainActivity main, List<TabEntry> expected, TabEntry current) {
        assertEquals(expected, main.tabEntries);
        assertEquals(expected, main.viewModel.tabsLiveData.getValue());
        assertEquals(String.valueOf(expected.size()), MainActivityTest.badge(main));
        assertSame(current, main.tabEntries.get(main.currentTab));
        assertTrue(current.fragment.isVisible());
    }

    @Test
    public void dialogSwitchesAddsAndClosesTabs() {
        MainActivity main = MainActivityTest.launch("http://127.0.0.1:9/a.html").get();
        TabEntry t0 = main.tabEntries.get(0);

        // the last tab is never closed
        RecyclerView cards = openTabs(main);
        assertEquals(1, cards.getChildCount());
        assertTrue(cards.getChildAt(0).isSelected());
        closeCard(cards, 0);
        assertEquals("至少保留一个窗口", ShadowToast.getTextOfLatestToast());
        assertTabs(main, List.of(t0), t0);

        // the new-tab card adds an empty tab, shows it and closes the dialog
        main.menuDialog.dialog.findViewById(R.id.new_tab_card).performClick();
        assertFalse(main.menuDialog.dialog.isShowing());
        openTabs(main);
        main.menuDialog.dialog.findViewById(R.id.new_tab_card).performClick();
        ShadowLooper.idleMainLooper();
        TabEntry t1 = main.tabEntries.get(1);
        TabEntry t2 = main.tabEntries.get(2);
        assertEquals("", t2.url);
        assertTabs(main, List.of(t0, t1, t2), t2);
        assertTrue(t0.fragment.isHidden());

        cards = openTabs(main);
        assertEquals(3, cards.getChildCount());
        assertTrue(cards.getChildAt(2).isSelected());
        assertFalse(cards.getChildAt(0).isSelected());
        // closing a tab before the current one keeps the same tab selected
        closeCard(cards, 0);
        assertFalse(t0.fragment.isAdded());
        assertTabs(main, List.of(t1, t2), t2);
        assertEquals(2, cards.getChildCount());
        assertTrue(cards.getChildAt(1).isSelected());

        // tapping a card switches to it and closes the dialog
        cards.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.menuDialog.dialog.isShowing());
        assertTabs(main, List.of(t1, t2), t1);
        assertTrue(t2.fragment.isHidden());

        // closing the current first tab shows the next one
        closeCard(openTabs(main), 0);
        assertTabs(main, List.of(t2), t2);
        closeCard(main.menuDialog.dialog.findViewById(R.id.tabs_recycler_view), 0);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTabs(main, List.of(t2), t2);
    }
}
