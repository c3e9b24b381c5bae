package databinding;

import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/**
 * View binding of layout activity_web (title bar plus one WebView).
 */
public final class WebBinding implements ViewBinding {
    public final LinearLayout root;
    public final WebView webView;

    public WebBinding(LinearLayout root, WebView webView) {
        this.root = root;
        this.webView = webView;
    }

    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
