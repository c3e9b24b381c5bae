/*
 * Hosts one browser tab. It inflates and checks the page layout, sets up the main WebView and a
 * second functionalityWebView, then loads the "url" argument; text that is not a URL becomes a
 * search on the preferred engine. Buttons, touch and long-press go to listener objects built with
 * this fragment, and the clients, download listener and receiver also get it, so they share its
 * public fields. Bookmarks are stored by URL in a BrowserDatabase table. Ad blocking injects CSS
 * built from the engine's selectors plus custom.txt. Marking mode injects ad_mark.js once and
 * later toggles it with enterMark/exitMark.
 */
package app.browser.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.viewbinding.ViewBinding;
import androidx.webkit.WebSettingsCompat;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.view.IconFontTextView;

import databinding.WebFragmentBinding;

import app.adblock.AdBlockEngine;
import app.browser.BrowserDatabase;
import app.browser.TabListViewModel;
import app.browser.TaggedWrapper;
import app.browser.listeners.AppWebViewClient;
import app.browser.listeners.WebChromeDelegate;
import androidx.appcompat.app.AppCompatDelegate;
import app.ui.common.DownloadReceiver;
import androidx.lifecycle.ViewModelProvider;

import util.AppUtils;

import touch.TouchListener;

import observer.LiveDataObserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Many fields are public because the listener, client and bridge objects created with this
 * fragment read and change them directly.
 */
public class WebFragment extends BaseBindingFragment<WebFragmentBinding> {

    public static final int DEFAULT_ZERO = 0;
    /**
     * Holds the text from newInstance. onViewCreated turns it into a search-engine URL when it is
     * not a URL. applyAdBlockRules has a local of the same name that holds a host; that local is
     * not this field.
     */
    public String currentUrl;
    /**
     * Pending file-chooser callback. onActivityResult for request code 101 passes it the picked
     * URIs, or null, and then clears it so it is answered only once.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Both clients are built with index 1 and this fragment; setupWebView attaches them to
     * binding.webView.
     */
    public final AppWebViewClient webViewClient = new AppWebViewClient(1, this);
    public final WebChromeDelegate webChromeClient = new WebChromeDelegate(1, this);
    public TaggedWrapper webHelper;
    /**
     * Opened in initViews with kinds 0 and 2. addBookmark, removeBookmark and updateBookmarkIcon
     * use the bookmark helper.
     */
    public BrowserDatabase bookmarkDbHelper;
    public BrowserDatabase historyDbHelper;

    public boolean initialized = false;
    /**
     * showToolbars acts only while this is true, and sets it back to false.
     */
    public boolean toolbarsHidden = false;
    /**
     * Guards enterMarkingMode and exitMarkingMode, so calling either one twice in a row does
     * nothing the second time.
     */
    public boolean markingMode = false;
    /**
     * Once true, later entries into marking mode call enterMark() instead of injecting ad_mark.js
     * again.
     */
    public boolean markingScriptLoaded = false;
    public boolean pageLoaded = false;
    public int pendingState;
    /**
     * setupWebView attaches the listener to the main WebView. The receiver is registered in
     * onResume and unregistered in onPause.
     */
    public final DownloadStartListener downloadListener = new DownloadStartListener(this);
    public final DownloadReceiver downloadReceiver = new DownloadReceiver(1, this);
    /**
     * Opened in initViews. removeMarkedRules reads the "<host>_rules" string sets from it.
     */
    public SharedPreferences adMarkerPrefs;
    public Dialog dialog = null;


    /**
     * Stores the URL under "url". onViewCreated reads it through requireArguments, which throws if
     * a fragment was made without arguments, so tabs should be created here.
     */
    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    //    ========= Lifecycle & Initialization =========
    @Override
    public final ViewBinding createBinding(LayoutInflater inflater,
                                           ViewGroup container) {
        // Inflated with attachToRoot false; the fragment framework adds the returned root to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_web, container, false);
        int id;
        // Each step sets id before its lookup. A break therefore leaves id naming the view that is
        // missing. For example, if titleText is absent, id equals R.id.titleText when control
        // reaches the throw.
        missingId:
        {
            id = R.id.adMarkingDialog;
            LinearLayout adMarkingDialog = (LinearLayout) AppUtils.findChildViewById(root, id);
            if (adMarkingDialog == null) break missingId;

            id = R.id.addBookmarkBtn;
            LinearLayout addBookmarkBtn = (LinearLayout) AppUtils.findChildViewById(root, id);
            if (addBookmarkBtn == null) break missingId;

            id = R.id.addBookmarkIcon;
            IconFontTextView addBookmarkIcon = (IconFontTextView) AppUtils.findChildViewById(root, id);
            if (addBookmarkIcon == null) break missingId;

            id = R.id.backBtn;
            LinearLayout backBtn = (LinearLayout) AppUtils.findChildViewById(root, id);
            if (backBtn == null) break missingId;

            // downloadProgressBar and webViewContainer are only checked for presence; they are not
            // passed to the binding.
            id = R.id.downloadProgressBar;
            if (AppUtils.findChildViewById(root, id) == null) break missingId;

            id = R.id.forwardBtn;
            LinearLayout forwardBtn = (LinearLayout) AppUtils.findChildViewById(root, id);
            if (forwardBtn == null) break missingId;

            id = R.id.functionalityContainer;
            RelativeLayout functionalityContainer = (RelativeLayout) AppUtils.findChildViewById(root, id);
            if (functionalityContainer == null) break missingId;

            id = R.id.functionalityWebView;
            WebView functionalityWebView = (WebView) AppUtils.findChildViewById(root, id);
            if (functionalityWebView == null) break missingId;

            id = R.id.homeBtn;
            LinearLayout homeBtn = (LinearLayout) AppUtils.findChildViewById(root, id);
            if (homeBtn == null) break missingId;

            id = R.id.loadProgressBar;
            ProgressBar loadProgressBar = (ProgressBar) AppUtils.findChildViewById(root, id);
            if (loadProgressBar == null) break missingId;

            id = R.id.markingExitBtn;
            TextView markingExitBtn = (TextView) AppUtils.findChildViewById(root, id);
            if (markingExitBtn == null) break missingId;

            id = R.id.markingExpandBtn;
            TextView markingExpandBtn = (TextView) AppUtils.findChildViewById(root, id);
            if (markingExpandBtn == null) break missingId;

            id = R.id.markingRulesBtn;
            TextView markingRulesBtn = (TextView) AppUtils.findChildViewById(root, id);
            if (markingRulesBtn == null) break missingId;

            id = R.id.markingSaveBtn;
            TextView markingSaveBtn = (TextView) AppUtils.findChildViewById(root, id);
            if (markingSaveBtn == null) break missingId;

            id = R.id.moreBtn;
            LinearLayout moreBtn = (LinearLayout) AppUtils.findChildViewById(root, id);
            if (moreBtn == null) break missingId;

            id = R.id.refreshBtn;
            LinearLayout refreshBtn = (LinearLayout) AppUtils.findChildViewById(root, id);
            if (refreshBtn == null) break missingId;

            id = R.id.refreshIcon;
            IconFontTextView refreshIcon = (IconFontTextView) AppUtils.findChildViewById(root, id);
            if (refreshIcon == null) break missingId;

            id = R.id.searchBox;
            LinearLayout searchBox = (LinearLayout) AppUtils.findChildViewById(root, id);
            if (searchBox == null) break missingId;

            id = R.id.selector;
            TextView selector = (TextView) AppUtils.findChildViewById(root, id);
            if (selector == null) break missingId;

            id = R.id.tabBar;
            LinearLayout tabBar = (LinearLayout) AppUtils.findChildViewById(root, id);
            if (tabBar == null) break missingId;

            id = R.id.tab_count;
            TextView tabCount = (TextView) AppUtils.findChildViewById(root, id);
            if (tabCount == null) break missingId;

            id = R.id.tabManagerBtn;
            LinearLayout tabManagerBtn = (LinearLayout) AppUtils.findChildViewById(root, id);
            if (tabManagerBtn == null) break missingId;

            id = R.id.titleBar;
            LinearLayout titleBar = (LinearLayout) AppUtils.findChildViewById(root, id);
            if (titleBar == null) break missingId;

            id = R.id.titleText;
            TextView titleText = (TextView) AppUtils.findChildViewById(root, id);
            if (titleText == null) break missingId;

            id = R.id.touchAnchor;
            View touchAnchor = AppUtils.findChildViewById(root, id);
            if (touchAnchor == null) break missingId;

            id = R.id.webView;
            WebView webView = (WebView) AppUtils.findChildViewById(root, id);
            if (webView == null) break missingId;

            id = R.id.webViewContainer;
            if (AppUtils.findChildViewById(root, id) == null) break missingId;

            // The root is cast to RelativeLayout, and the argument order must match the
            // WebFragmentBinding constructor's parameter order exactly.
            return new WebFragmentBinding((RelativeLayout) root, adMarkingDialog,
                    addBookmarkBtn, addBookmarkIcon, backBtn, forwardBtn,
                    functionalityContainer, functionalityWebView, homeBtn, loadProgressBar,
                    markingExitBtn, markingExpandBtn, markingRulesBtn, markingSaveBtn,
                    moreBtn, refreshBtn, refreshIcon, searchBox, selector, tabBar,
                    tabCount, tabManagerBtn, titleBar, titleText, touchAnchor, webView);
        }
        // Reached only through a break above. The resource name turns the numeric id into a
        // readable name in the exception.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void initViews() {
        // Private preferences file shared by every WebFragment in the app process, keyed by host.
        adMarkerPrefs = getContext().getSharedPreferences("ad_markers", Context.MODE_PRIVATE);
        // Three separate helpers are built for kinds 0, 2 and 1. Only the bookmark and history
        // helpers are kept in fields.
        bookmarkDbHelper = new BrowserDatabase(getContext(), 0);
        historyDbHelper = new BrowserDatabase(getContext(), 2);
        BrowserDatabase imageDbHelper = new BrowserDatabase(getContext(), 1);
    }

    @Override
    public final void bindListeners() {
        // 观察 ViewModel 数据变化
        MutableLiveData tabs = new ViewModelProvider(requireActivity())
                .get(TabListViewModel.class)
                .tabsLiveData;
        // The value is null before onCreateView and after onDestroyView. Observing with the view
        // owner removes the observer when the view is destroyed, so a recreated view does not get
        // two observers.
        LifecycleOwner lifecycleOwner = getViewLifecycleOwnerLiveData().getValue();
        if (lifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        tabs.observe(lifecycleOwner, new LiveDataObserver(2, this));

        // 设置按钮点击事件
        binding.searchBox.setOnClickListener(new ActionClickListener(this, 3));
        binding.refreshBtn.setOnClickListener(new ActionClickListener(this, 4));
        binding.backBtn.setOnClickListener(new ActionClickListener(this, 5));
        binding.forwardBtn.setOnClickListener(new ActionClickListener(this, 6));
        binding.tabManagerBtn.setOnClickListener(new ActionClickListener(this, 7));
        binding.homeBtn.setOnClickListener(new ActionClickListener(this, 8));
        binding.moreBtn.setOnClickListener(new ActionClickListener(this, 9));
        binding.markingExitBtn.setOnClickListener(new ActionClickListener(this, 10));
        binding.markingRulesBtn.setOnClickListener(new ActionClickListener(this, 11));
        // 设置按钮点击事件
        binding.markingExpandBtn.setOnClickListener(new ActionClickListener(this, 0));
        binding.markingSaveBtn.setOnClickListener(new ActionClickListener(this, 1));
        binding.addBookmarkBtn.setOnClickListener(new ActionClickListener(this, 2));
        // The touch listener (index 1) and the hit-test long-click listener both receive this
        // fragment and act on the main WebView.
        binding.webView.setOnTouchListener(new TouchListener(1, this));
        binding.webView.setOnLongClickListener(new HitTestLongClickListener(this));

    }


    @Override
    public final void loadData() {
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Balanced with the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay paired.
        getActivity().unregisterReceiver(downloadReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 监听下载完成/失败广播
        IntentFilter filter = new IntentFilter();
        // These action strings must match the ones the download broadcasts are sent with, or the
        // receiver never fires.
        filter.addAction("BROADCAST_DOWNLOAD_COMPLETE");
        filter.addAction("BROADCAST_DOWNLOAD_FAIL");
        getActivity().registerReceiver(downloadReceiver, filter);
    }



    // ========= WebView Setup & Config =========
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // setupWebView runs before loadUrl so that the clients, JS interfaces and dark-mode
        // settings are in place for the first page.
        super.onViewCreated(view, savedInstanceState);

        // 简单配置WebView
        setupWebView();

        // 加载URL
        currentUrl = requireArguments().getString("url", "");
        // The default "" makes a missing key give an empty string, so nothing is loaded.
        Log.d("x",currentUrl);
        if (currentUrl != null && !currentUrl.isEmpty()) {
            // engineValues and engineUrls are matched by index. If "baidu" is at index 0, the text
            // "a b" becomes engineUrls[0] + "a%20b". If no engine value matches, the raw text is
            // loaded unchanged.
            if (!AppUtils.isUrl(currentUrl)) {

                String defaultEngine = TaggedWrapper.getInstance(getContext())
                        .getStringPref("default_search_engine", "baidu");

                String[] engineValues = getResources().getStringArray(R.array.search_engine_values);
                String[] engineUrls = getResources().getStringArray(R.array.search_engine_urls);
                for (int i = 0; i < engineValues.length; i++) {
                    if (engineValues[i].equals(defaultEngine)) {
                        currentUrl = engineUrls[i] + Uri.encode(currentUrl);
                        break;
                    }
                }
            }
            // The title shows the final URL after any search rewrite, cut to 40 characters by
            // updateTitleText.
            updateTitleText(currentUrl);
            binding.webView.loadUrl(currentUrl);

        }
    }



    // ========= Bookmark Management =========
    public final void addBookmark() {
        String title = binding.webView.getTitle();
        if (title == null || title.isEmpty()) {
            // Pages without a title are stored under a fixed placeholder title, so the title
            // column is never empty.
            title = "无标题";
        }

        // 获取网站图标
        byte[] faviconBytes = null;
        if (binding.webView.getFavicon() != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect. The bytes go into the
            // favicon column, or null when the page has no icon.
            binding.webView.getFavicon().compress(
                    Bitmap.CompressFormat.PNG, 100, stream);
            faviconBytes = stream.toByteArray();
        }

        String url = binding.webView.getUrl();
        long timestamp = System.currentTimeMillis();

        // 保存到数据库
        SQLiteDatabase db = bookmarkDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("timestamp", timestamp);
        values.put("favicon", faviconBytes);

        // CONFLICT_IGNORE makes the insert return -1 instead of throwing when the row clashes with
        // a table constraint.
        long result = db.insertWithOnConflict(
                "bookmark", null, values,
                SQLiteDatabase.CONFLICT_IGNORE);

        // On -1, every row with the same URL is rewritten with the new title, timestamp and
        // favicon, so adding a bookmark twice refreshes it.
        if (result == -1) {
            // 尝试更新已存在的书签
            db.update("bookmark", values, "url = ?",
                    new String[]{url});
        }
        // Closed after each write; the next getWritableDatabase call reopens it.
        db.close();

        AppUtils.showToast(getContext(), "已添加到收藏夹");
        // Re-queries the table so the icon shows the stored state, not an assumed one.
        updateBookmarkIcon();
    }

    public final void removeBookmark() {
        String url = binding.webView.getUrl();
        SQLiteDatabase db = bookmarkDbHelper.getWritableDatabase();
        // Deletes every row whose url equals the current page URL, then refreshes the icon the
        // same way addBookmark does.
        db.delete("bookmark", "url = ?", new String[]{url});
        db.close();
        AppUtils.showToast(getContext(), "已从收藏夹移除");
        updateBookmarkIcon();
    }

    //     应用广告屏蔽规则
    public final void applyAdBlockRules(WebView view) {
        if (view == null) return;
        // 获取广告拦截开关状态
        TaggedWrapper prefs = TaggedWrapper.getInstance(getContext());
        // Blocking is on unless the "ad_intercept" preference has been set to false.
        boolean adBlockEnabled = prefs.getBooleanPref("ad_intercept", true);

        if (!adBlockEnabled) {
            // 广告拦截被禁用，不应用任何规则
            return;
        }
        AdBlockEngine adBlockEngine = AdBlockEngine.getInstance(getContext());
        // 获取当前页面的主机名
        String currentUrl = getCurrentHost();
        // 收集与当前域名匹配的元素隐藏规则
        Set<String> matchingRules = Collections.newSetFromMap(new ConcurrentHashMap<>());
        for (String rule : adBlockEngine.hideSelectors) {
            // Each entry must contain "##". For "example.com##.ad", the text "example.com" is
            // checked against the host, and ".ad" is used later as the selector.
            if (AdBlockEngine.domainMatches(currentUrl, rule.substring(0, rule.indexOf("##")))) {
                matchingRules.add(rule);
            }
        }

        // 重新读取自定义规则文件
        Set<String> customRules = adBlockEngine.fallbackRules;
        // Cleared and refilled from custom.txt on every call, so changes to the file take effect
        // the next time rules are applied.
        customRules.clear();
        File file = new File(adBlockEngine.appContext.getExternalFilesDir("filters"), "custom.txt");
        if (!file.exists()) {
            Log.e("b", "文件不存在: " + file.getPath());
        } else {
            Log.d("b", "开始读取文件: " + file.getPath() + ", 大小: "
                    + file.length() + " bytes");
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Blank lines, "!" comments, "[" headers, rules with "$" options and
                    // domain-less "##" rules are skipped. Every kept hiding rule therefore has a
                    // non-empty domain before "##".
                    if (line.trim().isEmpty() || line.trim().startsWith("!")
                            || line.startsWith("[") || line.contains("$") || line.startsWith("##")) {
                        continue;
                    }
                    if (line.contains("##")) {
                        String domain = line.substring(0, line.indexOf("##"));
                        // "news.example.com##div.banner" is kept; "*.example.com##div" is dropped
                        // because its domain contains a wildcard character.
                        if (!domain.contains("*") && !domain.contains("^") && !domain.contains("/")
                                && !domain.contains(":") && !domain.contains("?")) {
                            Log.d("b", "element_hiding_rules: " + line);
                            customRules.add(line);
                        }
                    } else if (line.contains("@@")) {
                        // 网络规则只做校验，不加入集合
                        String rule = line.substring(2);
                        if (rule.startsWith("||") && rule.endsWith("^")) {
                            String domain = rule.substring(2, rule.length() - 1);
                            if (!domain.contains("*") && !domain.contains("^") && !domain.contains("/")
                                    && !domain.contains(":")) {
                                domain.contains("?");
                            }
                        }
                    } else if (line.startsWith("||") && line.endsWith("^")) {
                        String domain = line.substring(2, line.length() - 1);
                        if (!domain.contains("*") && !domain.contains("^") && !domain.contains("/")
                                && !domain.contains(":")) {
                            domain.contains("?");
                        }
                    }
                }
            } catch (Exception e) {
                // Rules read before a failure stay in customRules and are still matched below.
                Log.e("b", "读取文件失败: " + e.getMessage());
                e.printStackTrace();
            }
        }

        for (String rule : customRules) {
            // Custom rules are filtered by host with the same domainMatches check as the engine's
            // selectors.
            if (AdBlockEngine.domainMatches(currentUrl, rule.substring(0, rule.indexOf("##")))) {
                Log.d("custom_element_hiding_rules", rule);
                matchingRules.add(rule);
            }
        }

        // Nothing is injected when no rule matches the host.
        if (matchingRules.isEmpty()) {
            return;
        }

        // 收集隐藏选择器
        StringBuilder cssRules = new StringBuilder();
        for (String rule : matchingRules) {
            if (rule.contains("##")) {
                // ".ad" becomes ".ad { display: none !important;}". Rules are joined with no
                // separator; each closing brace ends the previous rule.
                String selector = rule.substring(rule.indexOf("##") + 2);
                if (!selector.trim().isEmpty()) {
                    // 创建CSS规则：selector { display: none !important; }
                    cssRules.append(selector);
                    cssRules.append(" { display: none !important;}");
                }
            }
        }

        if (cssRules.length() == 0) {
            return;
        }
        // 读取JavaScript模板
        String template = AppUtils.readAsset(getContext(), "adhidescript.js");
        // A missing or empty asset stops injection quietly.
        if (template.isEmpty()) return;
        // 使用String.format填充模板（注意：需要将CSS规则作为字符串参数）
        String javascript = String.format(template, cssRules);

        // 执行JavaScript
        view.evaluateJavascript(javascript, new ScriptResultCallback(this,1));
    }

    // 删除当前域名已保存的广告标记规则 ("<host>_rules" in ad_markers): they leave custom.txt and the
    // engine's rules, so they are no longer applied. DialogClickListener 0 calls this before it
    // clears the prefs.
    public final void removeMarkedRules() {
        // Rules saved for this host are read, or an empty set if there are none. The same strings
        // are removed from the engine's selectors before the file is checked.
        Set<String> rules = adMarkerPrefs.getStringSet(getCurrentHost().concat("_rules"), new HashSet<>());
        AdBlockEngine adBlockEngine = AdBlockEngine.getInstance(getContext());
        adBlockEngine.hideSelectors.removeAll(rules);
        File file = new File(adBlockEngine.appContext.getExternalFilesDir("filters"), "custom.txt");
        // With no saved rules or no custom.txt, only the in-memory removal happens.
        if (rules.isEmpty() || !file.exists()) return;
        StringBuilder kept = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are compared after trimming, but kept lines are written as they were, each
                // ending with the platform line separator.
                if (!rules.contains(line.trim())) kept.append(line).append(System.lineSeparator());
            }
        } catch (Exception e) {
            Log.e("b", "读取文件失败: " + e.getMessage());
            // On a read failure the method returns before the writer opens, so custom.txt is not
            // truncated to a partial copy.
            return;
        }
        // append=false replaces the whole file with the kept lines.
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write(kept.toString());
        } catch (Exception e) {
            Log.e("b", "删除规则失败: " + e.getMessage());
        }
    }

    // ========= Helper Methods =========
    public final String getCurrentHost() {
        // getUrl can be null before any page loads. new URI(null) then throws, and the catch
        // returns "".
        String currentUrl = binding.webView.getUrl();
        try {
            URI uri = new URI(currentUrl);
            String host = uri.getHost();
            return host != null ? host : "";
        } catch (Exception e) {
            Log.e("x", "解析域名失败: " + currentUrl, e);
            return "";
        }
    }

    public final void setupWebView() {
        webHelper = new TaggedWrapper(28, getActivity());
        // 基础设置
        WebSettings settings = binding.functionalityWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        ImageDownloadBridge bridge = new ImageDownloadBridge(this);
        // The name "ViewImage" is the global that page scripts in functionalityWebView use to
        // reach the bridge.
        binding.functionalityWebView.addJavascriptInterface(bridge, "ViewImage");
        // 创建桥接对象
        ElementClickBridge clickBridge = new ElementClickBridge(this);
        // 关键：添加JavaScript接口，名字必须与JS中的一致
        binding.webView.addJavascriptInterface(clickBridge, "AdMarker");
        TaggedWrapper.getInstance(getContext()).configureWebView(getContext(), binding.webView);
        // 启用算法变暗
        if (AppUtils.isFeatureEnabled("ALGORITHMIC_DARKENING")) {
            // Algorithmic darkening is preferred, and force-dark is used only when it is
            // unavailable. Both turn on only for MODE_NIGHT_YES; MODE_NIGHT_FOLLOW_SYSTEM and the
            // other modes leave darkening off.
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(binding.webView.getSettings(),
                    AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
        }
        // 强制设置
        else if (AppUtils.isFeatureEnabled("FORCE_DARK")) {
            WebSettingsCompat.setForceDark(binding.webView.getSettings(),
                    AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES ?
                            WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
        }
        // 客户端
        binding.webView.setWebViewClient(webViewClient);
        binding.webView.setWebChromeClient(webChromeClient);
        binding.webView.setDownloadListener(downloadListener);
    }

    public final void updateBookmarkIcon() {
        // The check uses the URL currently loaded, which can differ from currentUrl after
        // redirects or navigation.
        if (bookmarkDbHelper.isBookmarked(
                binding.webView.getUrl())) {
            binding.addBookmarkIcon.setText(R.string.added_bookmark_icon);
        } else {
            binding.addBookmarkIcon.setText(R.string.add_bookmark_icon);
        }
    }

    public final void updateTitleText(String url) {
        // The url must not be null; equals is called on it directly.
        if (url.equals("")) return;  // 空链接不处理

        if (url.length() > 40) {
            // A 50-character URL becomes its first 40 characters plus "...", 43 in total.
            url = url.substring(0, 40) + "...";
        }
        binding.titleText.setText(url);
    }


    // 显示标题栏和标签栏
    public final void showToolbars() {
        if (!toolbarsHidden) return;

        toolbarsHidden = false;
        binding.titleBar.setVisibility(View.VISIBLE);
        binding.tabBar.setVisibility(View.VISIBLE);

        // 平滑显示动画
        TranslateAnimation topAnim = new TranslateAnimation(
                0, 0,
                -binding.titleBar.getHeight(), 0
        );
        topAnim.setDuration(300);
        topAnim.setFillAfter(true);

        TranslateAnimation bottomAnim = new TranslateAnimation(
                0, 0,
                binding.tabBar.getHeight(), 0
        );
        bottomAnim.setDuration(300);
        bottomAnim.setFillAfter(true);

        binding.titleBar.startAnimation(topAnim);
        binding.tabBar.startAnimation(bottomAnim);
    }

    // 进入标注模式，首次进入时注入标注脚本
    public static void enterMarkingMode(WebFragment fragment) {
        if (fragment.markingMode) return;

        fragment.markingMode = true;
        fragment.binding.selector.setText("请点击广告区域进行标注");
        fragment.binding.adMarkingDialog.setVisibility(View.VISIBLE);

        // 显示面板动画
        TranslateAnimation enterAnim = new TranslateAnimation(
                0, 0, fragment.binding.adMarkingDialog.getHeight(), 0
        );
        enterAnim.setDuration(300);
        enterAnim.setFillAfter(true);
        fragment.binding.adMarkingDialog.startAnimation(enterAnim);

        // The flag is set before the script is evaluated, and it stays set even when the asset is
        // empty.
        if (!fragment.markingScriptLoaded) {
            fragment.markingScriptLoaded = true;
            WebView webView = fragment.binding.webView;
            String script = AppUtils.readAsset(fragment.getContext(), "ad_mark.js");
            if (!script.isEmpty()) {
                webView.evaluateJavascript(script, new ScriptResultCallback(fragment, 0));
            }
        } else {
            // enterMark is looked up in the page and called with no result callback.
            fragment.binding.webView.evaluateJavascript("javascript:enterMark()", null);
        }
    }

    // 退出标注模式
    public final void exitMarkingMode() {
        if (!markingMode) return;

        markingMode = false;
        // The prompt is reset so the next entry starts with the same text.
        binding.selector.setText("请点击广告区域进行标注");
        binding.webView.evaluateJavascript("javascript:exitMark()", null);

        // 隐藏面板动画
        TranslateAnimation exitAnim = new TranslateAnimation(
                0, 0, 0, binding.adMarkingDialog.getHeight()
        );
        exitAnim.setDuration(300);
        exitAnim.setFillAfter(true);
        binding.adMarkingDialog.startAnimation(exitAnim);

        // The index-1 HideAnimationListener receives the panel's exit animation events.
        exitAnim.setAnimationListener(new HideAnimationListener(this,1));
    }


    /**
     * 处理文件选择结果
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 101 must equal the request code used when the file chooser was launched, or the pending
        // callback is never answered.
        if (requestCode == 101) {  // 请求码要匹配
            if (filePathCallback == null) {
                return;
            }

            Uri[] uris = null;

            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Multiple selection arrives in ClipData; a single pick arrives in getData. A
                    // cancelled or empty result leaves uris null.
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        // 处理多选
                        int count = clipData.getItemCount();
                        uris = new Uri[count];
                        for (int i = 0; i < count; i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            uris[i] = item.getUri();
                            Log.d("x", "多选：" + item.getUri());
                        }
                    } else if (data.getData() != null) {
                        // 处理单选
                        Log.d("x", "单选：" + data.getData());
                        uris = new Uri[]{data.getData()};
                    }
                }
            }

            // 返回结果给 WebView
            filePathCallback.onReceiveValue(uris);
            // The callback is sent null on cancel, which tells the WebView the chooser closed with
            // no files. Clearing it lets the next chooser set a fresh callback.
            filePathCallback = null;
        }
    }
}
