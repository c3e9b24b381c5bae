/*
 * Keeps the settings screen's root, fragment container and TitleBar as final fields, set once by
 * the constructor; getRoot returns the root LinearLayout for use as content.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import com.selsanor.shanyoubrowser.view.TitleBar;

/**
 * View binding of layout activity_settings: the title bar and the container SettingsFragment goes
 * into.
 */
public final class SettingsBinding implements ViewBinding {
    public final LinearLayout root;
    /**
     * Only a host FrameLayout: this binding places no fragment into it.
     */
    public final FrameLayout fragmentContainer;
    public final TitleBar titleBar;

    public SettingsBinding(LinearLayout root, FrameLayout fragmentContainer, TitleBar titleBar) {
        this.root = root;
        this.fragmentContainer = fragmentContainer;
        this.titleBar = titleBar;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
