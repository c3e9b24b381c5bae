/*
 * Base for screens that install a theme-aware view factory before any layout is inflated. The
 * factory is registered with NightModeManager for the activity's lifetime. Creation then runs a
 * fixed sequence: view binding, title bar, initLayout, setupViews, setupData. Subclasses supply
 * the binding and layout setup, while the lifecycle methods here are final. On configuration
 * changes the screen follows the system light or dark mode when the follow_system_dark preference
 * allows it.
 */
package app.browser.listeners;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewbinding.ViewBinding;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.view.TitleBar;

import app.browser.TaggedWrapper;
import app.theme.NightModeManager;
import app.theme.ThemedViewFactory;
import ui.StatusBarUtils;

import java.util.Objects;

public abstract class BaseActivity extends AppCompatActivity {

    public TitleBar titleBar;
    public ViewBinding binding;

    /**
     * Orientation seen at the last configuration change, or at creation. It is used to tell
     * rotations apart from theme changes.
     */
    public int lastOrientation;
    public ThemedViewFactory themeFactory;

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("b", newConfig.orientation + "-----" + lastOrientation);
        // A change whose orientation differs from the stored one is treated as a rotation. Only
        // the stored value is updated and theme handling is skipped, even if uiMode changed in the
        // same event.
        if (newConfig.orientation != lastOrientation) {
            lastOrientation = newConfig.orientation;
            return;
        }
        // 默认夜间模式与系统当前模式不一致时，按设置跟随系统切换
        if (AppCompatDelegate.getDefaultNightMode() != (((newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) ? 2 : 1)) {
            // When the preference has never been saved, it counts as true, so the screen follows
            // the system by default.
            if (TaggedWrapper.getInstance(this).getBooleanPref("follow_system_dark", true)) {
                switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                    case Configuration.UI_MODE_NIGHT_NO:
                        Log.d("b", "切换到浅色模式");
                        // themeFactory.nightMode tells whether the views are already light. In
                        // that case the reskin is skipped so the same mode is not applied twice.
                        if (!themeFactory.nightMode) {
                            return;
                        }
                        Log.d("b", "换肤浅色");
                        NightModeManager.getInstance().setNightMode(false);
                        break;
                    case Configuration.UI_MODE_NIGHT_YES:
                        Log.d("b", "切换到深色模式");
                        if (themeFactory.nightMode) {
                            return;
                        }
                        Log.d("b", "换肤深色");
                        NightModeManager.getInstance().setNightMode(true);
                        break;
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The night mode chosen in the menu (saved as dark_mode) is applied once per process.
        NightModeManager.applySavedNightMode(this);
        NightModeManager manager = NightModeManager.getInstance();
        LayoutInflater inflater = LayoutInflater.from(this);
        // The current configuration decides both the factory's starting mode and the status bar
        // style, before anything is inflated.
        boolean isNight = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        themeFactory = new ThemedViewFactory(isNight);
        if (isNight) {
            StatusBarUtils.setDarkStatusBar(this);
        } else {
            StatusBarUtils.setLightStatusBar(this);
        }
        // This must come before super.onCreate and setContentView. LayoutInflater accepts only one
        // factory, so this one has to take the slot before AppCompat tries to install its own and
        // before any views are created.
        inflater.setFactory2(themeFactory);
        // The factory is stored under this activity so NightModeManager can reach it when
        // switching modes. It is removed again in onDestroy.
        manager.viewAttributes.put(this, themeFactory);
        lastOrientation = getResources().getConfiguration().orientation;
        super.onCreate(savedInstanceState);
        // createBinding is the subclass hook that inflates the layout. Its root becomes the
        // content view, and the factory above themes it as it is created.
        binding = createBinding(getLayoutInflater());
        setContentView(binding.getRoot());

        // A layout without a titleBar view makes the calls below throw, and the catch only logs
        // the failure.
        try {
            titleBar = findViewById(R.id.titleBar);
            // Kind 0 makes the title bar's left button finish this activity.
            titleBar.setLeftClickListener(new ActionClickListener(0, this));
            titleBar.setTitle(getPageTitle());
        } catch (Exception e) {
            Log.e("initTitle", Objects.requireNonNull(e.getMessage()));
        }

        // The hooks run after the content view is set, so subclasses can look up views and bind
        // data in this order.
        initLayout();
        setupViews();
        setupData();
    }

    public abstract ViewBinding createBinding(LayoutInflater inflater);

    public abstract void initLayout();

    /**
     * Optional hook, empty by default.
     */
    public void setupViews() {
    }

    public void setupData() {
    }

    // 标题栏显示的标题，子类可覆盖
    public String getPageTitle() {
        return "";
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removing the entry keeps the manager's map from holding a destroyed activity.
        NightModeManager.getInstance().viewAttributes.remove(this);
    }
}
