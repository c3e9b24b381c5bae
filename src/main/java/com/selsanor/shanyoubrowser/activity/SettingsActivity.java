/*
 * Shows the settings screen by placing a SettingsFragment into the fragment container of a layout
 * that must also hold a title bar. initLayout adds the fragment only when the container is empty,
 * and createBinding fails fast, naming the first required view it cannot find.
 */
package com.selsanor.shanyoubrowser.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBinding;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.view.TitleBar;

import databinding.SettingsBinding;

import app.browser.listeners.BaseActivity;
import util.AppUtils;
import app.browser.web.SettingsFragment;

public class SettingsActivity extends BaseActivity {
    @Override
    public final String getPageTitle() {
        return "设置";
    }

    @Override
    public final void initLayout() {
        // After a configuration change the FragmentManager restores the earlier fragment itself.
        // Adding only when the container is empty keeps a second SettingsFragment from being
        // stacked on top.
        if (this.getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, new SettingsFragment());
            transaction.commit();
        }

    }

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_settings, null, false);
        // missingId tracks the view being checked, so the exception names fragment_container or
        // titleBar, whichever is absent. Both found views are passed into SettingsBinding.
        int missingId = R.id.fragment_container;
        FrameLayout container = (FrameLayout) AppUtils.findOptionalView(root, R.id.fragment_container);
        if (container != null) {
            missingId = R.id.titleBar;
            TitleBar titleBarView = (TitleBar) AppUtils.findOptionalView(root, R.id.titleBar);
            if (titleBarView != null) {
                return new SettingsBinding((LinearLayout) root, container, titleBarView);
            }
        }

        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
