/*
 * Holds all twenty-six views of the page screen as final fields, set once in constructor order,
 * and adds no behaviour of its own. Two WebViews are kept: webView and functionalityWebView.
 * getRoot returns the RelativeLayout root, so unlike the other bindings its callers get a
 * RelativeLayout, not a LinearLayout.
 */
package databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.selsanor.shanyoubrowser.view.IconFontTextView;

/**
 * View binding of layout fragment_web (root RelativeLayout). WebFragment.createBinding finds the
 * views and hands them to this constructor.
 */
public final class WebFragmentBinding implements ViewBinding {
    public final RelativeLayout rootView;
    public final LinearLayout adMarkingDialog;
    public final LinearLayout addBookmarkBtn;
    /**
     * addBookmarkIcon and refreshIcon are IconFontTextViews, so what they show is set through
     * their text and drawn with the shared icon typeface.
     */
    public final IconFontTextView addBookmarkIcon;
    public final LinearLayout backBtn;
    public final LinearLayout forwardBtn;
    public final RelativeLayout functionalityContainer;
    public final WebView functionalityWebView;
    public final LinearLayout homeBtn;
    public final ProgressBar loadProgressBar;
    public final TextView markingExitBtn;
    public final TextView markingExpandBtn;
    public final TextView markingRulesBtn;
    public final TextView markingSaveBtn;
    public final LinearLayout moreBtn;
    public final LinearLayout refreshBtn;
    public final IconFontTextView refreshIcon;
    public final LinearLayout searchBox;
    public final TextView selector;
    public final LinearLayout tabBar;
    /**
     * LiveDataObserver writes the number of open tabs into this badge through
     * owner.binding.tabCount.
     */
    public final TextView tabCount;
    public final LinearLayout tabManagerBtn;
    /**
     * A plain LinearLayout, not the TitleBar view class, so TitleBar's setTitle and click helpers
     * are not available through this field.
     */
    public final LinearLayout titleBar;
    public final TextView titleText;
    /**
     * Typed only as View; this binding gives it no content or position of its own.
     */
    public final View touchAnchor;
    public final WebView webView;

    /**
     * Every argument is stored as given, with no null check. Many neighbours share a type (four
     * marking TextViews in a row, several LinearLayouts), so a swapped argument compiles and binds
     * the wrong view; keep the call in WebFragment.createBinding in exactly this order.
     */
    public WebFragmentBinding(RelativeLayout rootView, LinearLayout adMarkingDialog,
                              LinearLayout addBookmarkBtn, IconFontTextView addBookmarkIcon,
                              LinearLayout backBtn, LinearLayout forwardBtn,
                              RelativeLayout functionalityContainer, WebView functionalityWebView,
                              LinearLayout homeBtn, ProgressBar loadProgressBar,
                              TextView markingExitBtn, TextView markingExpandBtn,
                              TextView markingRulesBtn, TextView markingSaveBtn,
                              LinearLayout moreBtn, LinearLayout refreshBtn,
                              IconFontTextView refreshIcon, LinearLayout searchBox,
                              TextView selector, LinearLayout tabBar, TextView tabCount,
                              LinearLayout tabManagerBtn, LinearLayout titleBar,
                              TextView titleText, View touchAnchor, WebView webView) {
        this.rootView = rootView;
        this.adMarkingDialog = adMarkingDialog;
        this.addBookmarkBtn = addBookmarkBtn;
        this.addBookmarkIcon = addBookmarkIcon;
        this.backBtn = backBtn;
        this.forwardBtn = forwardBtn;
        this.functionalityContainer = functionalityContainer;
        this.functionalityWebView = functionalityWebView;
        this.homeBtn = homeBtn;
        this.loadProgressBar = loadProgressBar;
        this.markingExitBtn = markingExitBtn;
        this.markingExpandBtn = markingExpandBtn;
        this.markingRulesBtn = markingRulesBtn;
        this.markingSaveBtn = markingSaveBtn;
        this.moreBtn = moreBtn;
        this.refreshBtn = refreshBtn;
        this.refreshIcon = refreshIcon;
        this.searchBox = searchBox;
        this.selector = selector;
        this.tabBar = tabBar;
        this.tabCount = tabCount;
        this.tabManagerBtn = tabManagerBtn;
        this.titleBar = titleBar;
        this.titleText = titleText;
        this.touchAnchor = touchAnchor;
        this.webView = webView;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
