package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * View binding of layout activity_main. MainActivity.createBinding checks every required view and
 * hands the ones it uses to this constructor.
 */
public final class MainBinding implements ViewBinding {
    public final LinearLayout root;
    public final LinearLayout homeButton;
    public final LinearLayout menuButton;
    public final TextView tabCount;
    public final LinearLayout tabManagerButton;

    public MainBinding(LinearLayout root, LinearLayout homeButton, LinearLayout menuButton, TextView tabCount, LinearLayout tabManagerButton) {
        this.root = root;
        this.homeButton = homeButton;
        this.menuButton = menuButton;
        this.tabCount = tabCount;
        this.tabManagerButton = tabManagerButton;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
