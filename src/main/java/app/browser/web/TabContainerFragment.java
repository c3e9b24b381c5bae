package app.browser.web;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.a_2;
import androidx.fragment.app.m0_2;
import androidx.fragment.app.r_2;

import com.selsanor.shanyoubrowser.R;

import app.permission.KeyboardUtils;
import databinding.SearchBinding;
import databinding.WebFragmentBinding;

import java.util.List;
import java.util.Stack;

/**
 * Hosts a stack of pages in R.id.tab_container. The top of tabStack is the page in front, and the
 * stack mirrors the order of pushFragment calls.
 */
public class TabContainerFragment extends r_2 {

    public final Stack<r_2> tabStack = new Stack<>();
    public String initialUrl;
    public SearchFragment searchFragment; // 用于管理搜索界面状态

    @Override
    public final void v(Bundle savedInstanceState) {
        super.v(savedInstanceState);
        // A missing key yields an empty string, which H treats as having no starting page.
        initialUrl = f.getString("initial_url", "");
    }

    @Override
    public final View w(LayoutInflater inflater,
                        ViewGroup container,
                        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_container, container, false);
    }

    @Override
    public final void H(View view, Bundle savedInstanceState) {
        // With no starting URL the container begins empty.
        if (!initialUrl.equals("")) {
            pushFragment(BrowserFragment.newInstance(initialUrl));
        }
    }

    public final r_2 getCurrentFragment() {
        // Null when nothing has been pushed or everything has been popped.
        return tabStack.isEmpty() ? null : tabStack.peek();
    }

    // === 搜索相关方法 ===
    public final void openSearch(String query) {
        // Only one SearchFragment exists at a time, and later calls reuse it.
        if (searchFragment == null) {
            Log.d("g", "新建搜索页面");
            SearchFragment newSearch = new SearchFragment();
            Bundle args = new Bundle();
            args.putString("initial_query", query);
            newSearch.S(args);
            searchFragment = newSearch;
            pushFragment(newSearch);
        } else {
            Log.d("g", "显示搜索页面");
            // 将搜索Fragment重新添加到栈顶
            tabStack.remove(searchFragment);
            tabStack.add(searchFragment);

            searchFragment.initialQuery = query;
            // A null or empty query leaves the input text as it was. The reused fragment's binding
            // must already exist at this point.
            if (query != null && !query.equals("")) {
                ((SearchBinding) searchFragment.binding).searchInput.setText(query);
                ((SearchBinding) searchFragment.binding).searchInput.requestFocus();
                ((SearchBinding) searchFragment.binding).searchInput.setSelection(query.length());
                KeyboardUtils.showKeyboard(searchFragment.h());
            }
            m0_2 fragmentManager = j();
            a_2 transaction = new a_2(fragmentManager);

            // 隐藏所有页面
            List<r_2> fragments = j().c.f();
            if (fragments != null && !fragments.isEmpty()) {
                for (r_2 fragment : fragments) {
                    transaction.j(fragment);
                }
            }
            // 显示搜索界面
            transaction.l(searchFragment);
            transaction.d(false);
        }
    }

    /**
     * Returns false on an empty stack so the caller can handle back itself.
     */
    public final boolean navigateBack() {
        if (tabStack.size() > 0) {
            m0_2 fragmentManager = j();
            a_2 transaction = new a_2(fragmentManager);
            r_2 current = tabStack.pop();
            if (current instanceof SearchFragment) {
                searchFragment = null; // 重置搜索Fragment引用
                Log.d("g", "退出搜索");
            }
            if (current instanceof BrowserFragment) {
                // The popped page's WebView is destroyed because that page is not returned to.
                BrowserFragment currentFragment = (BrowserFragment) current;
                WebFragmentBinding binding = (WebFragmentBinding)currentFragment.binding;
                binding.webView.destroy();
            }

            transaction.k(current);
            if (!tabStack.isEmpty()) {
                transaction.l(tabStack.peek());
            }
            Log.d("g", "退出页面");
            transaction.d(false);
            return true;
        } else {
            return false;
        }
    }

    public final void pushFragment(BaseBindingFragment fragment) {
        m0_2 fragmentManager = j();
        a_2 transaction = new a_2(fragmentManager);

        if (!tabStack.isEmpty()) {
            transaction.j(tabStack.peek());
        }

        transaction.f(R.id.tab_container, fragment, "fragment_" + System.currentTimeMillis(), 1);

        // 加入返回栈
        if (!transaction.h) {
            // Throwing here leaves tabStack unchanged, since the push comes last.
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        transaction.g = true;
        transaction.i = null;
        transaction.d(false);

        // The push happens only after the commit call, which keeps the stack in step with what was
        // added.
        tabStack.push(fragment);
    }

    /**
     * Destroys every browser WebView and drops all pages. Afterwards getCurrentFragment is null
     * and navigateBack returns false.
     */
    public final void returnHome() {
        Log.d("g", "返回首页 - 清除页面栈");
        m0_2 fragmentManager = j();
        a_2 transaction = new a_2(fragmentManager);

        List<r_2> fragments = j().c.f();
        if (fragments != null && !fragments.isEmpty()) {
            for (r_2 fragment : fragments) {
                if (fragment instanceof BrowserFragment) {
                    BrowserFragment currentFragment = (BrowserFragment) fragment;
                    WebFragmentBinding binding = (WebFragmentBinding)currentFragment.binding;
                    binding.webView.destroy();
                }
                transaction.k(fragment);
            }
        }

        transaction.d(false);
        searchFragment = null; // 重置搜索Fragment
        tabStack.clear();
    }
}
