/*
 * Carries out the item picked in a long-press popup over web content. The kind says which menu was
 * shown: 0 for links, 1 for images inside links, and 2 for plain images (handled by the default
 * branch). Some items use the hit-test URL in extra directly. Others need the element under the
 * finger: they read the touch anchor's margins, divide them by the WebView scale to get page
 * coordinates, and run a script whose result goes to a JsResultCallback. Each script is paired
 * with a callback kind that decides what happens to its result.
 */
package app.browser.web;

import android.graphics.Color;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.MainActivity;

import screen.ScreenUtils;
import util.AppUtils;

public final class HitMenuItemListener
        implements PopupMenu.OnMenuItemClickListener {
    /**
     * URL from the hit test: the link target for kind 0, the image source for the image menus; it
     * is opened, copied, downloaded, scanned or put into the viewer page, depending on the item.
     */
    public final String extra;
    /**
     * Only 0 and 1 have their own branches; every other value gets the plain image menu's
     * handling.
     */
    public final int kind;
    /**
     * Listener that built the menu; its browser field reaches the fragment's views, and it is
     * handed on to the callbacks so they can reach that fragment too.
     */
    public final HitTestLongClickListener owner;

    public HitMenuItemListener(HitTestLongClickListener owner, String extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        WebFragment browser = owner.browser;
        // Item ids are checked per kind because the same id, such as menu_new_tab_open or
        // menu_marking_ad, means a different action or callback kind in each menu.
        switch (kind) {
            case 0:
                if (itemId == R.id.menu_new_tab_open) {
                    // A new tab needs MainActivity as host; under any other activity the choice
                    // does nothing.
                    if (browser.getActivity() instanceof MainActivity) {
                        ((MainActivity) browser.getActivity()).addTab(extra);
                    }
                } else {
                    if (itemId == R.id.menu_copy) {
                        AppUtils.copyToClipboard(browser.getContext(), extra);
                        AppUtils.showToast(browser.getContext(), "复制成功");
                    } else {
                        // Shared by the two script branches below; each branch assigns all three
                        // before evaluateJavascript.
                        WebView webView;
                        String js;
                        ValueCallback<String> callback;
                        if (itemId == R.id.menu_text_copy) {
                            // 获取LayoutParams
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) browser.binding.touchAnchor.getLayoutParams();

                            // 获取margin值
                            int x = layoutParams.leftMargin;
                            int y = layoutParams.topMargin;


                            // 考虑缩放比例
                            int scaledX = (int) (x / browser.binding.webView.getScale());
                            int scaledY = (int) (y / browser.binding.webView.getScale());

                            // 注入获取元素信息的JavaScript
                            webView = browser.binding.webView;
                            // Returns the text of the element at that point, including all of its
                            // descendants' text, or null if nothing is there; callback kind 0
                            // copies it.
                            js = "(function(x, y) {    var element = document.elementFromPoint(x, y);    if (!element) return null;    console.log(element.textContent);    return element.textContent;})(" + scaledX + ", " + scaledY + ")";
                            callback = new JsResultCallback(owner, 0);
                            // The script runs asynchronously, so the copy happens later in the
                            // callback, after this method has returned.
                            webView.evaluateJavascript(js, callback);
                        } else {
                            if (itemId == R.id.menu_marking_ad) {
                                // Marking mode is entered before the script runs; the script calls
                                // the page function mark on the element found, and callback kind 1
                                // only logs the result.
                                WebFragment.enterMarkingMode(browser);

                                // 获取LayoutParams
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) browser.binding.touchAnchor.getLayoutParams();

                                // 获取margin值
                                int x = layoutParams.leftMargin;
                                int y = layoutParams.topMargin;


                                // 考虑缩放比例
                                int scaledX = (int) (x / browser.binding.webView.getScale());
                                int scaledY = (int) (y / browser.binding.webView.getScale());

                                // 注入标记元素的JavaScript
                                webView = browser.binding.webView;
                                js = "(function(x, y) {    var element = document.elementFromPoint(x, y);    if (!element) return null;    mark(element);})(" + scaledX + ", " + scaledY + ")";
                                callback = new JsResultCallback(owner, 1);
                                webView.evaluateJavascript(js, callback);
                            }
                        }
                    }
                }
                break;
            case 1:
                // Here new tab opens the link around the image, not the image itself, so the href
                // is read from the page instead of taken from extra.
                if (itemId == R.id.menu_new_tab_open) {
                    // 获取LayoutParams
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) browser.binding.touchAnchor.getLayoutParams();

                    // 获取margin值
                    int x = layoutParams.leftMargin;
                    int y = layoutParams.topMargin;


                    // 考虑缩放比例
                    int scaledX = (int) (x / browser.binding.webView.getScale());
                    int scaledY = (int) (y / browser.binding.webView.getScale());

                    // 注入获取元素信息的JavaScript
                    WebView webView = browser.binding.webView;
                    // Yields null when the element at the point is not an IMG, an empty string
                    // when no enclosing a element exists, and otherwise that link's resolved href;
                    // callback kind 2 opens it in a new tab.
                    String js = "(function(x, y) {    var element = document.elementFromPoint(x, y);    if (!element) return null;    console.log(element.tagName);    console.log(element.className);    var img = element;    if (img.tagName !== 'IMG') return null;    var parentA = img.closest('a');    return parentA ? parentA.href : '';})(" + scaledX + ", " + scaledY + ")";
                    ValueCallback<String> callback = new JsResultCallback(owner, 2);
                    webView.evaluateJavascript(js, callback);
                } else {
                    if (itemId == R.id.menu_view_image) {
                        // The viewer covers the screen: full-screen mode and black system bars,
                        // then the functionality container shows a template whose {IMAGE_URL}
                        // placeholder is replaced by the image URL.
                        ScreenUtils.enterFullScreen(browser.getActivity());
                        // 沉浸式状态栏和底部导航栏
                        browser.getActivity().getWindow().setStatusBarColor(Color.BLACK);
                        browser.getActivity().getWindow().setNavigationBarColor(Color.BLACK);
                        browser.binding.functionalityContainer.setVisibility(View.VISIBLE);
                        String template = AppUtils.readAsset(browser.getContext(), "view_image_template.html");

                        String img_view_html = template.replace("{IMAGE_URL}", extra);
                        // With a null base the viewer page loads as about:blank, so relative URLs
                        // in it do not resolve against the visited site.
                        browser.binding.functionalityWebView.loadDataWithBaseURL(null, img_view_html, "text/html", "UTF-8", null);
                    } else {
                        if (itemId == R.id.menu_save_image) {
                            // Uses the same startDownload as page downloads, with null disposition
                            // and MIME type and length 0, since the hit test gives only the URL.
                            browser.webHelper.startDownload(extra, null, null, 0L);
                        } else {
                            if (itemId == R.id.menu_analyze_qr_Code) {
                                FragmentActivity activity = browser.getActivity();
                                // QrScanCallback kind 0 marks a scan from this menu and selects
                                // the dialog title and button listener kinds it uses.
                                QrScanCallback listener = new QrScanCallback(owner, 0);

                                // 在新线程中识别图片
                                Log.d("QRCodeDetector", extra);
                                // Decoding runs on a new thread so the UI thread is not blocked;
                                // results arrive through the listener.
                                new Thread(new qr.ImageQrTask(extra, activity, listener, 1)).start();
                            } else {
                                // Fetches the href with the same script as new tab, but callback
                                // kind 3 copies it to the clipboard instead.
                                if (itemId == R.id.menu_copy_url) {
                                    // 获取LayoutParams
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) browser.binding.touchAnchor.getLayoutParams();

                                    // 获取margin值
                                    int x = layoutParams.leftMargin;
                                    int y = layoutParams.topMargin;


                                    // 考虑缩放比例
                                    int scaledX = (int) (x / browser.binding.webView.getScale());
                                    int scaledY = (int) (y / browser.binding.webView.getScale());

                                    // 注入获取元素信息的JavaScript
                                    WebView webView = browser.binding.webView;
                                    String js = "(function(x, y) {    var element = document.elementFromPoint(x, y);    if (!element) return null;    console.log(element.tagName);    console.log(element.className);    var img = element;    if (img.tagName !== 'IMG') return null;    var parentA = img.closest('a');    return parentA ? parentA.href : '';})(" + scaledX + ", " + scaledY + ")";
                                    ValueCallback<String> callback = new JsResultCallback(owner, 3);
                                    webView.evaluateJavascript(js, callback);
                                } else {
                                    if (itemId == R.id.menu_marking_ad) {
                                        // Same marking steps as in the link menu, with callback
                                        // kind 4, which only logs the result.
                                        WebFragment.enterMarkingMode(browser);
                                        // 获取LayoutParams
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) browser.binding.touchAnchor.getLayoutParams();

                                        // 获取margin值
                                        int x = layoutParams.leftMargin;
                                        int y = layoutParams.topMargin;


                                        // 考虑缩放比例
                                        int scaledX = (int) (x / browser.binding.webView.getScale());
                                        int scaledY = (int) (y / browser.binding.webView.getScale());

                                        // 注入标记元素的JavaScript
                                        String js = "(function(x, y) {    var element = document.elementFromPoint(x, y);    if (!element) return null;    mark(element);})(" + scaledX + ", " + scaledY + ")";
                                        browser.binding.webView.evaluateJavascript(js, new JsResultCallback(owner, 4));
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Plain image menu: no link actions, only viewing, saving, scanning and marking.
            default:
                if (itemId == R.id.menu_view_image) {
                    ScreenUtils.enterFullScreen(browser.getActivity());
                    // 沉浸式状态栏和底部导航栏
                    browser.getActivity().getWindow().setStatusBarColor(Color.BLACK);
                    browser.getActivity().getWindow().setNavigationBarColor(Color.BLACK);
                    browser.binding.functionalityContainer.setVisibility(View.VISIBLE);
                    String template = AppUtils.readAsset(browser.getContext(), "view_image_template.html");

                    String img_view_html = template.replace("{IMAGE_URL}", extra);
                    browser.binding.functionalityWebView.loadDataWithBaseURL(null, img_view_html, "text/html", "UTF-8", null);
                } else {
                    if (itemId == R.id.menu_save_image) {
                        browser.webHelper.startDownload(extra, null, null, 0L);
                    } else {
                        if (itemId == R.id.menu_analyze_qr_Code) {
                            FragmentActivity activity = browser.getActivity();
                            // Kind 1 gives the scan dialog its other title and button listener
                            // kinds.
                            QrScanCallback listener = new QrScanCallback(owner, 1);

                            // 在新线程中识别图片
                            Log.d("QRCodeDetector", extra);
                            new Thread(new qr.ImageQrTask(extra, activity, listener, 1)).start();
                        } else {
                            if (itemId == R.id.menu_marking_ad) {
                                WebFragment.enterMarkingMode(browser);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) browser.binding.touchAnchor.getLayoutParams();

                                // 获取margin值
                                int x = layoutParams.leftMargin;
                                int y = layoutParams.topMargin;


                                // 考虑缩放比例
                                int scaledX = (int) (x / browser.binding.webView.getScale());
                                int scaledY = (int) (y / browser.binding.webView.getScale());

                                // 注入标记元素的JavaScript
                                String js = "(function(x, y) {    var element = document.elementFromPoint(x, y);    if (!element) return null;    mark(element);})(" + scaledX + ", " + scaledY + ")";
                                // Callback kind 5 falls into the callback's default branch, which
                                // only logs.
                                browser.binding.webView.evaluateJavascript(js, new JsResultCallback(owner, 5));
                            }
                        }
                    }
                }
                break;
        }
        // 返回 false 以保持事件处理继续
        return false;
    }
}
