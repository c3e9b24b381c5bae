/*
 * Search screen that takes a query, keeps a search history in SharedPreferences and opens the
 * result in a WebFragment. Through BaseBindingFragment, createBinding builds a SearchBinding by
 * hand. initViews then sets up the two lists and the preferences, bindListeners attaches one
 * shared ClickHandler plus the input listeners, and loadData fills the engine list, picks the
 * default engine and loads the history. submitSearch moves the query to the front of the history
 * and saves it. It builds a URL from the selected engine unless the text is already a URL, then
 * pushes the page onto the parent TabContainerFragment.
 */
package app.browser.web;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.view.IconFontTextView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import textinput.EditorActionHandler;
import textinput.SearchTextWatcher;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import databinding.SearchBinding;
import app.adapter.SuggestionAdapter;
import app.adapter.TypedItemAdapter;
import app.browser.TaggedWrapper;
import app.permission.KeyboardUtils;
import app.ui.common.ClickHandler;
import model.SearchEngine;
import util.AppUtils;
import inputcontent.ImeContentHandler;
import androidx.viewbinding.ViewBinding;

public class SearchFragment
        extends BaseBindingFragment<SearchBinding> {

    public static final int POSITION_SEARCH = 0;

    /**
     * Holds the four search engines added in loadData. Their order must match
     * R.array.search_engine_values, because the default engine is picked by using the same index
     * in both.
     */
    public final ArrayList<SearchEngine> suggestions = new ArrayList<SearchEngine>();

    /**
     * Provides urlPrefix for non-URL queries and the icon shown next to the input; it is set in
     * loadData.
     */
    public SearchEngine selectedEngine;

    /**
     * Newest query first. submitSearch removes an equal entry before inserting at index 0, so a
     * repeated query moves to the front instead of appearing twice.
     */
    public ArrayList<String> history = new ArrayList<String>();

    public SharedPreferences prefs;

    public final Handler handler = new Handler();

    public Runnable pendingTask;

    /**
     * Read from the arguments in onCreateView and written into the input by loadData.
     */
    public String initialQuery;

    public SuggestionAdapter suggestionAdapter;

    public TypedItemAdapter historyAdapter;

    public final ClickHandler clickListener = new ClickHandler(3 , this);

    @Override
    public final void onHiddenChanged(boolean hidden) {
        // Each time the fragment is shown again, suggestionRecyclerView is hidden, whatever state
        // it was left in.
        if (!hidden) {
            binding.suggestionRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        // requireArguments throws if the fragment was created without arguments; a missing
        // initial_query key only leaves this null.
        initialQuery = requireArguments().getString("initial_query");
        // The query is read before super builds the binding, so it is ready when loadData runs
        // from onViewCreated.
        return super.onCreateView(inflater , container , savedInstanceState);
    }

    @Override
    public final void onViewCreated(View view , Bundle savedInstanceState) {
        super.onViewCreated(view , savedInstanceState);
    }

    @Override
    public final void bindListeners() {
        // All eight buttons share the single clickListener field, so one handler tells them apart
        // by the view it receives.
        binding.backBtn.setOnClickListener(clickListener);
        binding.engineSelection.setOnClickListener(clickListener);
        binding.clearBtn.setOnClickListener(clickListener);
        binding.searchBtn.setOnClickListener(clickListener);
        binding.scanBtn.setOnClickListener(clickListener);
        binding.deleteSearchHistoryBtn.setOnClickListener(clickListener);
        binding.allDeleteSearchHistoryBtn.setOnClickListener(clickListener);
        binding.deleteSearchHistoryCompleteBtn.setOnClickListener(clickListener);

        // A TextWatcher also fires on programmatic changes, so the setText in loadData, which runs
        // after this method, reaches SearchTextWatcher as well.
        binding.searchInput.setOnEditorActionListener(new EditorActionHandler(1 , this));
        binding.searchInput.addTextChangedListener(new SearchTextWatcher(1 , this));
    }

    @Override
    public final void initViews() {
        // Lays out recyclerView's items in rows that wrap to the next line and start at the
        // leading edge.
        FlexboxLayoutManager lm = new FlexboxLayoutManager(requireContext());
        lm.setFlexDirection(FlexDirection.ROW);
        lm.setFlexWrap(FlexWrap.WRAP);
        lm.setJustifyContent(JustifyContent.FLEX_START);
        binding.recyclerView.setLayoutManager(lm);

        Context context = requireContext();
        // prefs must be set here, since loadData reads the history from it and saveHistory writes
        // to it.
        prefs = context.getSharedPreferences("SearchHistoryPrefs" , Context.MODE_PRIVATE);

        // Posting to the input defers the runnable until this setup pass on the main thread has
        // finished.
        binding.searchInput.post(new FocusInputRunnable(this));

        suggestionAdapter = new SuggestionAdapter();
        // suggestionAdapter is shown in recyclerView, while historyAdapter further down goes into
        // suggestionRecyclerView.
        binding.recyclerView.setAdapter(suggestionAdapter);

        suggestionAdapter.itemClickListener = new TaggedWrapper(29 , this);

        LinearLayoutManager historyLm = new LinearLayoutManager(requireContext());
        binding.suggestionRecyclerView.setLayoutManager(historyLm);

        historyAdapter = new TypedItemAdapter(5);
        binding.suggestionRecyclerView.setAdapter(historyAdapter);

        historyAdapter.itemClickListener = new ImeContentHandler(1 , this);

        KeyboardUtils.toggleKeyboardIfHidden(getActivity());
    }

    @Override
    public final void loadData() {
        // A null or empty initial_query leaves the input blank. Otherwise the text is set and the
        // cursor placed at its end; for example "cats" puts the cursor at index 4.
        if (initialQuery != null && !initialQuery.equals("")) {
            binding.searchInput.setText(initialQuery);
            binding.searchInput.setSelection(initialQuery.length());
        }

        // Index i of this list pairs with engineValues[i] below, so adding, removing or reordering
        // an entry here means changing the array resource to match.
        suggestions.add(new SearchEngine(R.mipmap.engine_baidu , "百度" , "https://www.baidu.com/s?wd="));
        suggestions.add(new SearchEngine(R.mipmap.engine_360 , "360搜索" , "https://m.so.com/s?q="));
        suggestions.add(new SearchEngine(R.mipmap.engine_sougou , "搜狗" , "https://wap.sogou.com/web/searchList.jsp?keyword="));
        suggestions.add(new SearchEngine(R.mipmap.engine_shenma , "神马搜索" , "https://ts1.m.sm.cn/s?q="));

        TaggedWrapper settings = TaggedWrapper.getInstance(requireContext());
        // Falls back to "baidu" when no default engine is stored.
        String search_engine_id = settings.getStringPref("default_search_engine" , "baidu");
        String[] engineValues = getResources().getStringArray(R.array.search_engine_values);
        int length = engineValues.length;
        // Linear search for the stored id. If it equals engineValues[2], for example,
        // selectedEngine becomes suggestions.get(2). With no match, the loop leaves selectedEngine
        // unchanged.
        for (int i = 0; i < length; i++) {
            if (engineValues[i].equals(search_engine_id)) {
                selectedEngine = suggestions.get(i);
                break;
            }
        }
        // Runs after an engine is picked, because the non-URL branch of updateEngineIcon reads
        // selectedEngine.iconRes.
        updateEngineIcon();
        String history = prefs.getString("search_history" , null);

        // With no stored value, history stays empty after this clear.
        this.history.clear();
        if (history != null) {
            ArrayList<String> list = new ArrayList<String>();
            // If parsing throws, the strings collected so far, possibly none, still become the
            // history because the assignment below follows the catch.
            try {
                JSONArray array = new JSONArray(history);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.history = list;
        }

        // History entries are what suggestionAdapter displays in recyclerView when the screen
        // opens.
        suggestionAdapter.setItems(this.history);
    }

    /**
     * Looks up fourteen views in a fixed order, and id tracks the first one that is missing so the
     * exception can name it. For example, if every view through engineImg is found but
     * engineSelection is not, id becomes engineSelectionId and the loop of checks stops there.
     */
    @Override
    public final ViewBinding createBinding(LayoutInflater inflater , ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_search , container , false);
        int id = R.id.allDeleteSearchHistoryBtn;
        TextView allDeleteSearchHistoryBtn = (TextView) AppUtils.findView(view , id);
        if (allDeleteSearchHistoryBtn != null) {
            int backBtnId = R.id.backBtn;
            LinearLayout backBtn = (LinearLayout) AppUtils.findView(view , backBtnId);
            if (backBtn != null) {
                int clearBtnId = R.id.clearBtn;
                LinearLayout clearBtn = (LinearLayout) AppUtils.findView(view , clearBtnId);
                if (clearBtn != null) {
                    int deleteSearchHistoryBoxId = R.id.deleteSearchHistoryBox;
                    LinearLayout deleteSearchHistoryBox = (LinearLayout) AppUtils.findView(view , deleteSearchHistoryBoxId);
                    if (deleteSearchHistoryBox != null) {
                        int deleteSearchHistoryBtnId = R.id.deleteSearchHistoryBtn;
                        IconFontTextView deleteSearchHistoryBtn = (IconFontTextView) AppUtils.findView(view , deleteSearchHistoryBtnId);
                        if (deleteSearchHistoryBtn != null) {
                            int deleteSearchHistoryCompleteBtnId = R.id.deleteSearchHistoryCompleteBtn;
                            TextView deleteSearchHistoryCompleteBtn = (TextView) AppUtils.findView(view , deleteSearchHistoryCompleteBtnId);
                            if (deleteSearchHistoryCompleteBtn != null) {
                                int engineImgId = R.id.engineImg;
                                ImageView engineImg = (ImageView) AppUtils.findView(view , engineImgId);
                                if (engineImg != null) {
                                    int engineSelectionId = R.id.engineSelection;
                                    LinearLayout engineSelection = (LinearLayout) AppUtils.findView(view , engineSelectionId);
                                    if (engineSelection != null) {
                                        int recyclerViewId = R.id.recyclerView;
                                        RecyclerView recyclerView = (RecyclerView) AppUtils.findView(view , recyclerViewId);
                                        if (recyclerView != null) {
                                            int scanBtnId = R.id.scanBtn;
                                            LinearLayout scanBtn = (LinearLayout) AppUtils.findView(view , scanBtnId);
                                            if (scanBtn != null) {
                                                int searchBoxId = R.id.searchBox;
                                                LinearLayout searchBox = (LinearLayout) AppUtils.findView(view , searchBoxId);
                                                if (searchBox != null) {
                                                    int searchBtnId = R.id.searchBtn;
                                                    TextView searchBtn = (TextView) AppUtils.findView(view ,
                                                            searchBtnId);
                                                    if (searchBtn != null) {
                                                        int searchInputId = R.id.searchInput;
                                                        EditText searchInput = (EditText) AppUtils.findView(view ,
                                                                searchInputId);
                                                        if (searchInput != null) {
                                                            int suggestionRecyclerViewId = R.id.suggestionRecyclerView;
                                                            RecyclerView suggestionRecyclerView = (RecyclerView) AppUtils
                                                                    .findView(view , suggestionRecyclerViewId);
                                                            if (suggestionRecyclerView != null) {
                                                                // The root is cast to LinearLayout, so
                                                                // fragment_search must have a LinearLayout as its
                                                                // root.
                                                                return new SearchBinding((LinearLayout) view ,
                                                                        allDeleteSearchHistoryBtn , backBtn , clearBtn ,
                                                                        deleteSearchHistoryBox ,
                                                                        deleteSearchHistoryBtn ,
                                                                        deleteSearchHistoryCompleteBtn , engineImg ,
                                                                        engineSelection , recyclerView , scanBtn ,
                                                                        searchBtn , searchInput , suggestionRecyclerView);
                                                            } else {
                                                                id = suggestionRecyclerViewId;
                                                            }
                                                        } else {
                                                            id = searchInputId;
                                                        }
                                                    } else {
                                                        id = searchBtnId;
                                                    }
                                                } else {
                                                    id = searchBoxId;
                                                }
                                            } else {
                                                id = scanBtnId;
                                            }
                                        } else {
                                            id = recyclerViewId;
                                        }
                                    } else {
                                        id = engineSelectionId;
                                    }
                                } else {
                                    id = engineImgId;
                                }
                            } else {
                                id = deleteSearchHistoryCompleteBtnId;
                            }
                        } else {
                            id = deleteSearchHistoryBtnId;
                        }
                    } else {
                        id = deleteSearchHistoryBoxId;
                    }
                } else {
                    id = clearBtnId;
                }
            } else {
                id = backBtnId;
            }
        }
        // Only reached when a lookup failed; getResourceName turns the numeric id into its full
        // resource name for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void submitSearch() {
        // Whitespace is trimmed, so "  news " is searched and stored as "news", and input of only
        // spaces counts as empty.
        String query = binding.searchInput.getText().toString().trim();
        if (!query.isEmpty()) {
            // Removing the equal entry before inserting at 0 moves a repeated query to the front:
            // history [a, b] plus query b gives [b, a].
            history.remove(query);
            history.add(0 , query);
            // The adapter and the delete controls switch to mode 1 before the updated history is
            // handed to the adapter.
            showMode(1);
            suggestionAdapter.setItems(history);
            saveHistory();

            // Plain text is percent-encoded and appended to the engine prefix, so "a b" becomes
            // urlPrefix + "a%20b". Text that AppUtils.isUrl accepts is opened as typed.
            String finalQuery = !AppUtils.isUrl(query) ? selectedEngine.urlPrefix + Uri.encode(query) : query;

            WebFragment web = WebFragment.newInstance(finalQuery);
            Fragment fragment = getParentFragment();
            // The page only opens when the parent is a TabContainerFragment; otherwise the query
            // is still saved, but nothing is pushed.
            if (fragment instanceof TabContainerFragment) {
                ((TabContainerFragment) fragment).pushFragment(web);
            }

            KeyboardUtils.hideKeyboard(binding.searchInput);
        } else {
            // Empty input only shows the search_hint string as a toast; the history stays
            // unchanged.
            AppUtils.showToast(requireContext() , getResources().getString(R.string.search_hint));
        }
    }

    /**
     * Writes the whole history as a JSON array string under search_history, the key loadData
     * reads. If building the array throws, "[]" is written instead, which empties the stored
     * history. apply queues the write without waiting for it.
     */
    public final void saveHistory() {
        ArrayList<String> list = history;
        String s;
        try {
            JSONArray array = new JSONArray();
            for (String str : list) {
                array.put(str);
            }
            s = array.toString();
        } catch (Exception e) {
            e.printStackTrace();
            s = "[]";
        }
        prefs.edit().putString("search_history" , s).apply();
    }

    /**
     * Shows the url icon when the trimmed input passes AppUtils.isUrl, otherwise the selected
     * engine's icon; that branch needs selectedEngine to be set.
     */
    public final void updateEngineIcon() {
        if (AppUtils.isUrl(binding.searchInput.getText().toString().trim())) {
            binding.engineImg.setImageResource(R.mipmap.url);
        } else {
            binding.engineImg.setImageResource(selectedEngine.iconRes);
        }
    }

    /**
     * Mode 1 shows deleteSearchHistoryBtn and hides deleteSearchHistoryBox, and any other value
     * does the reverse. The adapter receives the same mode and is refreshed before the visibility
     * changes.
     */
    public final void showMode(final int mode) {
        suggestionAdapter.mode = mode;
        suggestionAdapter.refresh();

        binding.deleteSearchHistoryBtn.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        binding.deleteSearchHistoryBox.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
    }
}
