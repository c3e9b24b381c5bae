package textinput;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.selsanor.shanyoubrowser.R;

import java.util.HashMap;

import app.browser.TaggedWrapper;
import app.browser.web.EngineSelectHandler;
import app.browser.web.SearchFragment;
import app.permission.HttpRequestTask;

/**
 * Live suggestions for the search input (kind 1). Each change updates the engine icon; empty text
 * hides the suggestion list, other text asks the suggestion address for the query once typing has
 * paused for DELAY_MS. The watcher is itself the delayed request kept in fragment.pendingTask.
 */
public final class SearchTextWatcher implements TextWatcher, Runnable {
    /** Preference holding the suggestion address; the query is appended to it. */
    public static final String PREF_SUGGESTION_URL = "search_suggestion_url";
    public static final long DELAY_MS = 300;

    public final int kind;
    public final SearchFragment fragment;

    public SearchTextWatcher(int kind, SearchFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        SearchFragment sf = fragment;
        // loadData fills the input before it picks the engine, so the icon waits for loadData.
        if (sf.selectedEngine != null) {
            sf.updateEngineIcon();
        }
        if (sf.pendingTask != null) {
            sf.handler.removeCallbacks(sf.pendingTask);
        }
        if (s.toString().trim().isEmpty()) {
            sf.binding.suggestionRecyclerView.setVisibility(View.GONE);
            return;
        }
        sf.pendingTask = this;
        sf.handler.postDelayed(this, DELAY_MS);
    }

    /**
     * Starts the request for the text now in the input. HttpRequestTask fills historyAdapter and
     * shows the list when the answer arrives.
     */
    @Override
    public final void run() {
        SearchFragment sf = fragment;
        if (sf.binding == null || sf.getContext() == null) {
            return;
        }
        String query = sf.binding.searchInput.getText().toString().trim();
        if (query.isEmpty()) {
            return;
        }
        Context context = sf.requireContext();
        String address = TaggedWrapper.getInstance(context).getStringPref(PREF_SUGGESTION_URL,
                context.getString(R.string.search_suggestion_url));
        HashMap<String, String> headers = new HashMap<String, String>();
        new HttpRequestTask(new EngineSelectHandler(1, sf))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, address + Uri.encode(query), headers);
    }
}
