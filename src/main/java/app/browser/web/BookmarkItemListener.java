/*
 * Handles taps on home-screen bookmark items. A click opens the bookmark's URL in a new
 * WebFragment, pushed onto the current tab's fragment stack. A long press shows a popup menu whose
 * choices go to BookmarkMenuListener. Both paths cast the item to BookmarkRecord and reach the
 * activity or context through the HomeFragment given to the constructor.
 */
package app.browser.web;

import android.view.View;
import android.widget.PopupMenu;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.MainActivity;

import app.adapter.OnItemClickListener;
import app.adapter.OnItemLongClickListener;
import app.browser.listeners.BookmarkMenuListener;
import model.BookmarkRecord;
import model.TabEntry;

public final class BookmarkItemListener implements OnItemClickListener , OnItemLongClickListener {

    public final HomeFragment fragment;

    public BookmarkItemListener(HomeFragment fragment) {this.fragment = fragment;}

    @Override
    public void onItemClick(View v , Object item , int position) {
        BookmarkRecord b = (BookmarkRecord) item;
        // Clicks are ignored unless the fragment is attached to a MainActivity, because the tab
        // list lives there.
        if (fragment.getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) fragment.getActivity();
            String url = b.url;
            int currentTab = activity.currentTab;
            // A currentTab of -1 returns early, since tabEntries.get(-1) would throw.
            if (currentTab == -1) return;
            TabEntry current = activity.tabEntries.get(currentTab);
            WebFragment web = WebFragment.newInstance(url);
            current.fragment.pushFragment(web);
        }
    }

    @Override
    public void onItemLongClick(View v , Object item) {
        BookmarkRecord bookmark = (BookmarkRecord) item;
        PopupMenu menu = new PopupMenu(fragment.getContext() , v);
        menu.getMenuInflater().inflate(R.menu.homebookmark_item_menu , menu.getMenu());
        menu.setOnMenuItemClickListener(new BookmarkMenuListener(fragment , 3 , bookmark));
        menu.show();
    }
}
