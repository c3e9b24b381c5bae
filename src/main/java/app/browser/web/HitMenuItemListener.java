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

import databinding.WebFragmentBinding;
import screen.ScreenUtils;
import util.AppUtils;

public final class HitMenuItemListener
        implements PopupMenu.OnMenuItemClickListener {
    public final String extra;
    public final int kind;
    public final HitTestLongClickListener owner;

    public HitMenuItemListener(HitTestLongClickListener owner, String extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem _menuItem) {
        HitTestLongClickListener a0 = owner;
        MenuItem menuItem = _menuItem;
        switch (kind) {
            case 0:
                a0.getClass();
                int itemId_aa = menuItem.getItemId();
                String url_aa = extra;
                WebFragment browser3_aa = a0.browser;
                if (itemId_aa == R.id.menu_new_tab_open) {
                    if (browser3_aa.getActivity() instanceof MainActivity) {
                        ((MainActivity) browser3_aa.getActivity()).addTab(url_aa);
                    }
                } else {
                    if (itemId_aa == R.id.menu_copy) {
                        AppUtils.copyToClipboard(browser3_aa.getContext(), url_aa);
                        AppUtils.showToast(browser3_aa.getContext(), "复制成功");
                    } else {
                        WebView webView_aa1;
                        String js_aa1;
                        ValueCallback<String> cb_aa1;
                        if (itemId_aa == R.id.menu_text_copy) {
                            // 获取LayoutParams
                            RelativeLayout.LayoutParams layoutParams_aa1 = (RelativeLayout.LayoutParams) ((WebFragmentBinding)browser3_aa.binding).touchAnchor.getLayoutParams();

                            // 获取margin值
                            int x_aa1 = layoutParams_aa1.leftMargin;
                            int y_aa1 = layoutParams_aa1.topMargin;


                            // 考虑缩放比例
                            int scaledX_aa1 = (int) (x_aa1 / ((WebFragmentBinding)browser3_aa.binding).webView.getScale());
                            int scaledY_aa1 = (int) (y_aa1 / ((WebFragmentBinding)browser3_aa.binding).webView.getScale());

                            // 注入获取元素信息的JavaScript
                            webView_aa1 = ((WebFragmentBinding)browser3_aa.binding).webView;
                            js_aa1 = "(function(x, y) {    var element = document.elementFromPoint(x, y);    if (!element) return null;    console.log(element.textContent);    return element.textContent;})(" + scaledX_aa1 + ", " + scaledY_aa1 + ")";
                            cb_aa1 = new JsResultCallback(a0, 0);
                            webView_aa1.evaluateJavascript(js_aa1, cb_aa1);
                        } else {
                            if (itemId_aa == R.id.menu_marking_ad) {
                                WebFragment.enterMarkingMode(a0.browser);

                                // 获取LayoutParams
                                RelativeLayout.LayoutParams layoutParams_aa1 = (RelativeLayout.LayoutParams) ((WebFragmentBinding)browser3_aa.binding).touchAnchor.getLayoutParams();

                                // 获取margin值
                                int x_aa1 = layoutParams_aa1.leftMargin;
                                int y_aa1 = layoutParams_aa1.topMargin;


                                // 考虑缩放比例
                                int scaledX_aa1 = (int) (x_aa1 / ((WebFragmentBinding)browser3_aa.binding).webView.getScale());
                                int scaledY_aa1 = (int) (y_aa1 / ((WebFragmentBinding)browser3_aa.binding).webView.getScale());

                                // 注入标记元素的JavaScript
                                webView_aa1 = ((WebFragmentBinding)browser3_aa.binding).webView;
                                js_aa1 = "(function(x, y) {    var element = document.elementFromPoint(x, y);    if (!element) return null;    mark(element);})(" + scaledX_aa1 + ", " + scaledY_aa1 + ")";
                                cb_aa1 = new JsResultCallback(a0, 1);
                                webView_aa1.evaluateJavascript(js_aa1, cb_aa1);
                            }
                        }
                    }
                }
                break;
            case 1:
                String url_a = extra;
                a0.getClass();
                int itemId_a = menuItem.getItemId();
                WebFragment browser3_a = a0.browser;
                if (itemId_a == R.id.menu_new_tab_open) {
                    // 获取LayoutParams
                    RelativeLayout.LayoutParams layoutParams_a = (RelativeLayout.LayoutParams) ((WebFragmentBinding)browser3_a.binding).touchAnchor.getLayoutParams();

                    // 获取margin值
                    int x_a = layoutParams_a.leftMargin;
                    int y_a = layoutParams_a.topMargin;


                    // 考虑缩放比例
                    int scaledX_a = (int) (x_a / ((WebFragmentBinding)browser3_a.binding).webView.getScale());
                    int scaledY_a = (int) (y_a / ((WebFragmentBinding)browser3_a.binding).webView.getScale());

                    // 注入获取元素信息的JavaScript
                    WebView webView_a = ((WebFragmentBinding)browser3_a.binding).webView;;
                    String js_a = "(function(x, y) {    var element = document.elementFromPoint(x, y);    if (!element) return null;    console.log(element.tagName);    console.log(element.className);    var img = element;    if (img.tagName !== 'IMG') return null;    var parentA = img.closest('a');    return parentA ? parentA.href : '';})(" + scaledX_a + ", " + scaledY_a + ")";
                    ValueCallback<String> cb_a = new JsResultCallback(a0, 2);
                    webView_a.evaluateJavascript(js_a, cb_a);
                } else {
                    if (itemId_a == R.id.menu_view_image) {
                        ScreenUtils.enterFullScreen(browser3_a.getActivity());
                        // 沉浸式状态栏和底部导航栏
                        browser3_a.getActivity().getWindow().setStatusBarColor(Color.BLACK);
                        browser3_a.getActivity().getWindow().setNavigationBarColor(Color.BLACK);
                        ((WebFragmentBinding)browser3_a.binding).functionalityContainer.setVisibility(View.VISIBLE);
                        String template_a = AppUtils.readAsset(browser3_a.getContext(), "view_image_template.html");

                        String img_view_html = template_a.replace("{IMAGE_URL}", url_a);
                        ((WebFragmentBinding)browser3_a.binding).functionalityWebView.loadDataWithBaseURL(null, img_view_html, "text/html", "UTF-8", null);
                    } else {
                        if (itemId_a == R.id.menu_save_image) {
                            browser3_a.webHelper.startDownload(url_a, null, null, 0L);
                        } else {
                            if (itemId_a == R.id.menu_analyze_qr_Code) {
                                WebFragment browser_aa1 = a0.browser;
                                FragmentActivity activity_aa1 = browser_aa1.getActivity();
                                QrScanCallback listener_aa1 = new QrScanCallback(a0, 0);
                                String imageUrl_aa1 = url_a;

                                // 在新线程中识别图片
                                Log.d("QRCodeDetector", imageUrl_aa1);
                                new Thread(new qr.ImageQrTask(imageUrl_aa1, activity_aa1, listener_aa1, 1)).start();
                            } else {
                                if (itemId_a == R.id.menu_copy_url) {
                                    // 获取LayoutParams
                                    RelativeLayout.LayoutParams layoutParams_ac = (RelativeLayout.LayoutParams) ((WebFragmentBinding)browser3_a.binding).touchAnchor.getLayoutParams();

                                    // 获取margin值
                                    int x_ac = layoutParams_ac.leftMargin;
                                    int y_ac = layoutParams_ac.topMargin;


                                    // 考虑缩放比例
                                    int scaledX_ac = (int) (x_ac / ((WebFragmentBinding)browser3_a.binding).webView.getScale());
                                    int scaledY_ac = (int) (y_ac / ((WebFragmentBinding)browser3_a.binding).webView.getScale());

                                    // 注入获取元素信息的JavaScript
                                    WebView webView_ac = ((WebFragmentBinding)browser3_a.binding).webView;
                                    String js_ac = "(function(x, y) {    var element = document.elementFromPoint(x, y);    if (!element) return null;    console.log(element.tagName);    console.log(element.className);    var img = element;    if (img.tagName !== 'IMG') return null;    var parentA = img.closest('a');    return parentA ? parentA.href : '';})(" + scaledX_ac + ", " + scaledY_ac + ")";
                                    ValueCallback<String> cb_ac = new JsResultCallback(a0, 3);
                                    webView_ac.evaluateJavascript(js_ac, cb_ac);
                                } else {
                                    if (itemId_a == R.id.menu_marking_ad) {
                                        WebFragment.enterMarkingMode(a0.browser);
                                        // 获取LayoutParams
                                        RelativeLayout.LayoutParams layoutParams_aa1 = (RelativeLayout.LayoutParams) ((WebFragmentBinding)browser3_a.binding).touchAnchor.getLayoutParams();

                                        // 获取margin值
                                        int x_aa1 = layoutParams_aa1.leftMargin;
                                        int y_aa1 = layoutParams_aa1.topMargin;


                                        // 考虑缩放比例
                                        int scaledX_aa1 = (int) (x_aa1 / ((WebFragmentBinding)browser3_a.binding).webView.getScale());
                                        int scaledY_aa1 = (int) (y_aa1 / ((WebFragmentBinding)browser3_a.binding).webView.getScale());

                                        // 注入标记元素的JavaScript
                                        String js_aa1 = "(function(x, y) {    var element = document.elementFromPoint(x, y);    if (!element) return null;    mark(element);})(" + scaledX_aa1 + ", " + scaledY_aa1 + ")";
                                        ((WebFragmentBinding)browser3_a.binding).webView.evaluateJavascript(js_aa1, new JsResultCallback(a0, 4));
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                String url_a3 = extra;
                a0.getClass();
                int itemId_a3 = menuItem.getItemId();
                WebFragment browser3_a3 = a0.browser;
                if (itemId_a3 == R.id.menu_view_image) {
                    ScreenUtils.enterFullScreen(browser3_a3.getActivity());
                    // 沉浸式状态栏和底部导航栏
                    browser3_a3.getActivity().getWindow().setStatusBarColor(Color.BLACK);
                    browser3_a3.getActivity().getWindow().setNavigationBarColor(Color.BLACK);
                    ((WebFragmentBinding)browser3_a3.binding).functionalityContainer.setVisibility(View.VISIBLE);
                    String template_a3 = AppUtils.readAsset(browser3_a3.getContext(), "view_image_template.html");

                    String img_view_html = template_a3.replace("{IMAGE_URL}", url_a3);
                    ((WebFragmentBinding)browser3_a3.binding).functionalityWebView.loadDataWithBaseURL(null, img_view_html, "text/html", "UTF-8", null);
                } else {
                    if (itemId_a3 == R.id.menu_save_image) {
                        a0.browser.webHelper.startDownload(url_a3, null, null, 0L);
                    } else {
                        if (itemId_a3 == R.id.menu_analyze_qr_Code) {
                            WebFragment browser_aa = a0.browser;
                            FragmentActivity activity_aa = browser_aa.getActivity();
                            QrScanCallback listener_aa = new QrScanCallback(a0, 1);
                            String imageUrl_aa = url_a3;

                            // 在新线程中识别图片
                            Log.d("QRCodeDetector", imageUrl_aa);
                            new Thread(new qr.ImageQrTask(imageUrl_aa, activity_aa, listener_aa, 1)).start();
                        } else {
                            if (itemId_a3 == R.id.menu_marking_ad) {
                                WebFragment.enterMarkingMode(a0.browser);
                                RelativeLayout.LayoutParams layoutParams_aa = (RelativeLayout.LayoutParams) ((WebFragmentBinding)browser3_a3.binding).touchAnchor.getLayoutParams();

                                // 获取margin值
                                int x_aa = layoutParams_aa.leftMargin;
                                int y_aa = layoutParams_aa.topMargin;


                                // 考虑缩放比例
                                int scaledX_aa = (int) (x_aa / ((WebFragmentBinding)browser3_a3.binding).webView.getScale());
                                int scaledY_aa = (int) (y_aa / ((WebFragmentBinding)browser3_a3.binding).webView.getScale());

                                // 注入标记元素的JavaScript
                                String js_aa = "(function(x, y) {    var element = document.elementFromPoint(x, y);    if (!element) return null;    mark(element);})(" + scaledX_aa + ", " + scaledY_aa + ")";
                                ((WebFragmentBinding)browser3_a3.binding).webView.evaluateJavascript(js_aa, new JsResultCallback(a0, 5));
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
