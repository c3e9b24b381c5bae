/*
 * Builds a fragment's view from a ViewBinding supplied by the subclass, then runs three setup
 * hooks in a fixed order. onCreateView stores the result of createBinding in binding and returns
 * its root. onViewCreated then calls initViews, bindListeners and loadData, so each hook can use
 * binding. onDestroyView sets it to null, so binding is only valid between those callbacks.
 */
package app.browser.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.viewbinding.ViewBinding;

/**
 * Fragment的封装基类
 * 使用ViewBinding
 * @param <B> 对应的ViewBinding类
 */

public abstract class BaseBindingFragment<B extends ViewBinding>
        extends Fragment {

    public B binding;

    @Override
    public void onViewCreated(View v , Bundle savedInstanceState) {
        initViews();
        bindListeners();
        loadData();
    }

    /**
     * 子类实现该方法来完成ViewBinding的创建
     */
    public abstract ViewBinding createBinding(LayoutInflater inflater , ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        // The unchecked cast relies on createBinding returning an instance of B; a different type
        // fails later, wherever binding is used as B.
        binding = (B) createBinding(inflater , container);
        return binding.getRoot(); // 使用ViewBinding的根视图
    }

    /**
     * 初始化view控件
     */
    public void initViews() {}

    /**
     * 绑定监听器事件
     */
    public void bindListeners() {}

    /**
     * 加载数据进views
     */
    public void loadData() {}

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }
}
