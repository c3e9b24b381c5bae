/*
 * Runs one browser tab as a stack of child fragments, keeping tabStack in step with the child
 * fragment manager so the top of the stack is the visible page. pushFragment hides the top and
 * adds the new page. navigateBack pops and removes the top, destroying a WebView, then shows the
 * new top. openSearch keeps at most one SearchFragment, reusing it by moving it to the top.
 * returnHome empties both the manager and the stack.
 */
package app.browser.web;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import com.selsanor.shanyoubrowser.R;

import app.permission.KeyboardUtils;
import databinding.WebFragmentBinding;

import java.util.List;
import java.util.Stack;

public class TabContainerFragment extends Fragment {

    /**
     * Any change here must be matched by a transaction on the child manager, or the visible
     * fragment and the stack disagree.
     */
    public final Stack<Fragment> tabStack = new Stack<>();
    public String initialUrl;
    /**
     * Non-null only while a SearchFragment is in the stack; navigateBack and returnHome reset it.
     */
    public SearchFragment searchFragment; // 用于管理搜索界面状态

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields an empty string, which onViewCreated treats as having no starting page.
        initialUrl = requireArguments().getString("initial_url", "");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                        ViewGroup container,
                        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_container, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // With an empty URL the container starts with no page until something is pushed.
        if (!initialUrl.equals("")) {
            pushFragment(WebFragment.newInstance(initialUrl));
        }
    }

    public final Fragment getCurrentFragment() {
        // Returns null when the stack is empty.
        return tabStack.isEmpty() ? null : tabStack.peek();
    }

    // === 搜索相关方法 ===
    public final void openSearch(String query) {
        if (searchFragment == null) {
            Log.d("g", "新建搜索页面");
            SearchFragment newSearch = new SearchFragment();
            Bundle args = new Bundle();
            args.putString("initial_query", query);
            newSearch.setArguments(args);
            searchFragment = newSearch;
            pushFragment(newSearch);
        } else {
            Log.d("g", "显示搜索页面");
            // 将搜索Fragment重新添加到栈顶
            tabStack.remove(searchFragment);
            // Removing then appending moves the fragment to the stack top, which is the position
            // peek returns.
            tabStack.add(searchFragment);

            searchFragment.initialQuery = query;
            // A null or empty query keeps the previous input text. Otherwise the text is set, the
            // cursor goes to its end, and the keyboard opens.
            if (query != null && !query.equals("")) {
                searchFragment.binding.searchInput.setText(query);
                searchFragment.binding.searchInput.requestFocus();
                searchFragment.binding.searchInput.setSelection(query.length());
                KeyboardUtils.showKeyboard(searchFragment.getActivity());
            }
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // 隐藏所有页面
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                for (Fragment fragment : fragments) {
                    transaction.hide(fragment);
                }
            }
            // 显示搜索界面
            transaction.show(searchFragment);
            transaction.commit();
        }
    }

    public final boolean navigateBack() {
        // Returns false on an empty stack and changes nothing.
        if (tabStack.size() > 0) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment current = tabStack.pop();
            if (current instanceof SearchFragment) {
                searchFragment = null; // 重置搜索Fragment引用
                Log.d("g", "退出搜索");
            }
            if (current instanceof WebFragment) {
                WebFragment currentFragment = (WebFragment) current;
                WebFragmentBinding binding = currentFragment.binding;
                // The popped page's WebView is destroyed before its fragment is removed.
                binding.webView.destroy();
            }

            transaction.remove(current);
            if (!tabStack.isEmpty()) {
                // The page below was hidden by pushFragment, so it has to be shown again.
                transaction.show(tabStack.peek());
            }
            Log.d("g", "退出页面");
            transaction.commit();
            return true;
        } else {
            return false;
        }
    }

    public final void pushFragment(BaseBindingFragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (!tabStack.isEmpty()) {
            transaction.hide(tabStack.peek());
        }

        transaction.add(R.id.tab_container, fragment, "fragment_" + System.currentTimeMillis());

        // 加入返回栈
        if (!transaction.isAddToBackStackAllowed()) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.addToBackStack(null);
        // commit is asynchronous, so the stack below already names the new top before the fragment
        // is attached.
        transaction.commit();

        tabStack.push(fragment);
    }

    public final void returnHome() {
        Log.d("g", "返回首页 - 清除页面栈");
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            // Removes every child the manager holds, not only those in tabStack, and destroys each
            // WebFragment's WebView first.
            for (Fragment fragment : fragments) {
                if (fragment instanceof WebFragment) {
                    WebFragment currentFragment = (WebFragment) fragment;
                    WebFragmentBinding binding = currentFragment.binding;
                    binding.webView.destroy();
                }
                transaction.remove(fragment);
            }
        }

        transaction.commit();
        searchFragment = null; // 重置搜索Fragment
        // The container is then empty, as when it starts with no initial URL.
        tabStack.clear();
    }
}
