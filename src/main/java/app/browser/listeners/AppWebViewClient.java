/*
 * One WebViewClient serves two hosts, and the action code picks which: 0 drives a WebActivity and
 * any other value drives a WebFragment, with each callback casting owner to the matching type. For
 * the fragment, onPageStarted shows progress and resets the load flags. shouldInterceptRequest
 * answers blocked ad requests with an empty body, and shouldOverrideUrlLoading hands non-web
 * schemes to other apps. onPageFinished records history, injects a viewport tag and applies
 * ad-block rules. The WebActivity path only sets the title and injects ad-block CSS while a load
 * is not yet marked done.
 */
package app.browser.listeners;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.adblock.AdBlockEngine;
import app.adblock.CopyClickListener;
import app.browser.TaggedWrapper;
import app.browser.web.WebFragment;
import util.AppUtils;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.WebActivity;

import java.io.ByteArrayInputStream;

/**
 * 统一 WebViewClient。
 *
 * <p>通过构造参数区分两种场景：
 * <ul>
 *   <li>{@code ACTION_WEB_ACTIVITY} — 用于 WebActivity 的页面加载监听</li>
 *   <li>其他取值 — 用于 WebFragment 的页面加载监听、历史记录与广告屏蔽</li>
 * </ul>
 * </p>
 */
public final class AppWebViewClient extends WebViewClient {

    // ── Action codes ──
    private static final int ACTION_WEB_ACTIVITY = 0;

    /**
     * Must be a WebActivity when action is 0 and a WebFragment otherwise. A mismatch throws
     * ClassCastException at the first callback that casts it.
     */
    public final Object owner;
    public final int action;

    /**
     * @param owner  WebActivity 或 WebFragment 实例
     * @param action  ACTION_WEB_ACTIVITY，其他取值表示 WebFragment
     */
    public AppWebViewClient(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Both branches defer to the default behaviour, so the action code has no effect here.
        switch (action) {
            case ACTION_WEB_ACTIVITY:
                super.onLoadResource(view, url);
                break;
            default:
                super.onLoadResource(view, url);
                break;
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        switch (action) {
            default:
                Log.d("x", "onPageFinished--url--" + url);
                super.onPageFinished(webView, url);
                WebFragment f = (WebFragment) owner;
                f.binding.refreshIcon.setText(R.string.refresh_icon);
                f.initialized = true;
                f.binding.loadProgressBar.setVisibility(View.GONE);
                f.currentUrl = url;
                f.updateTitleText(webView.getTitle());
                String historyTitle = webView.getTitle();
                long historyTimestamp = System.currentTimeMillis();
                boolean tracelessMode = TaggedWrapper.getInstance(f.getContext())
                        .getBooleanPref("traceless_mode", false);
                // Traceless mode is off by default, and when it is on the whole history write is
                // skipped.
                if (!tracelessMode) {
                    SQLiteDatabase db = f.historyDbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("title", historyTitle);
                    values.put("url", url);
                    values.put("timestamp", historyTimestamp);
                    // The insert returns -1 when the row is ignored on conflict or the insert
                    // fails. In that case the row with the same url is updated with the new title
                    // and timestamp instead of a second row being added.
                    long result = db.insertWithOnConflict("history", null, values,
                            SQLiteDatabase.CONFLICT_IGNORE);
                    if (result == -1) {
                        db.update("history", values, "url = ?", new String[]{url});
                    }
                    Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM history", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int count = cursor.getInt(0);
                        // History is capped at 300 rows. With 305 rows, delete is 5, so the five
                        // rows with the oldest timestamps are removed.
                        if (count > 300) {
                            int delete = count - 300;
                            db.execSQL("DELETE FROM history WHERE _id IN (SELECT _id FROM history ORDER BY timestamp ASC LIMIT " + delete + ")");
                        }
                        cursor.close();
                    }
                    db.close();
                }
                // Appends a viewport meta tag with a fixed width of 1300 to every finished page,
                // so pages lay out at that width and can still be zoomed.
                f.binding.webView.evaluateJavascript("javascript:document.head.innerHTML += '<meta name=\"viewport\" content=\"width=1300, user-scalable=yes\">';", null);
                // onPageStarted resets pageLoaded to false, so the rules are applied at the end of
                // each new load while the flag is still false.
                if (!f.pageLoaded) {
                    f.applyAdBlockRules(webView);
                }
                break;
            case ACTION_WEB_ACTIVITY:
                Log.d("WebActivity", "onPageFinished--url--" + url);
                WebActivity a = (WebActivity) owner;
                a.titleBar.setTitle(webView.getTitle());
                // onPageStarted clears loaded, and the CSS is injected only while it is still
                // false.
                if (!a.loaded) {
                    WebActivity.injectAdBlockCss(a, webView);
                }
                break;
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        switch (action) {
            default:
                Log.d("x", "onPageStarted--url--" + url);
                super.onPageStarted(webView, url, favicon);
                WebFragment f = (WebFragment) owner;
                f.binding.loadProgressBar.setVisibility(View.VISIBLE);
                f.binding.refreshIcon.setText(R.string.close_icon);
                f.initialized = false;
                // Every load starts with these three flags false. onPageFinished sets initialized
                // back to true and checks pageLoaded.
                f.markingScriptLoaded = false;
                f.pageLoaded = false;
                f.updateBookmarkIcon();
                break;
            case ACTION_WEB_ACTIVITY:
                Log.d("WebActivity", "onPageStarted--url--" + url);
                WebActivity a = (WebActivity) owner;
                a.loaded = false;
                break;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webRequest) {
        switch (action) {
            default: {
                String url = webRequest.getUrl().toString();
                long startTime = System.currentTimeMillis();
                WebFragment f = (WebFragment) owner;
                WebResourceResponse response;
                // Blocking needs both the ad_intercept preference, which is on by default, and a
                // match from the ad-block engine. The preference is checked first, so the engine
                // is never asked while it is off.
                if (TaggedWrapper.getInstance(f.getContext()).getBooleanPref("ad_intercept", true)
                        && AdBlockEngine.getInstance(f.getContext()).shouldBlock(url)) {
                    Log.d("x", "AdBlock url: " + url);
                    Log.d("x", "AdBlock url: " + url + "执行耗时" + (System.currentTimeMillis() - startTime) + "毫秒");
                    // The blocked resource gets an empty text/plain response, so the page receives
                    // no content for it and the request is not sent.
                    response = new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream("".getBytes()));
                } else {
                    System.currentTimeMillis();
                    // The default returns null, which lets the WebView load the request itself.
                    response = super.shouldInterceptRequest(webView, webRequest);
                }
                return response;
            }
            case ACTION_WEB_ACTIVITY:
                return super.shouldInterceptRequest(webView, webRequest);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        switch (action) {
            default:
                Log.d("x", "shouldOverrideUrlLoading--url--" + request.getUrl());
                Log.d("x", "shouldOverrideUrlLoading--isRedirect--" + request.isRedirect());
                String url = request.getUrl().toString();
                // Any scheme other than http or https ends in this block and is never loaded by
                // the WebView, because every path here returns true.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // These two schemes are dropped silently: no app is opened and the page stays
                    // where it is.
                    if (url.startsWith("baiduboxapp://") || url.startsWith("mttbrowser://")) {
                        return true;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        // With app_before_launch on, which is the default, the user confirms in a
                        // dialog and the confirm listener receives the intent. Otherwise the
                        // intent is started at once.
                        if (TaggedWrapper.getInstance(((WebFragment) owner).getContext())
                                .getBooleanPref("app_before_launch", true)) {
                            new AlertDialog.Builder(((WebFragment) owner).getContext())
                                    .setTitle("确认打开应用？")
                                    .setPositiveButton("确定", new CopyClickListener(this, 2, intent))
                                    .setNegativeButton("取消", null)
                                    .create()
                                    .show();
                        } else {
                            ((WebFragment) owner).getActivity().startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        AppUtils.showToast(((WebFragment) owner).getContext(), "应用未安装");
                    }
                    return true;
                }
                // Web addresses load normally. The exception is a redirect while the redirect
                // preference, on by default, is off: then the method returns true and the WebView
                // does not follow it.
                return request.isRedirect()
                        && !TaggedWrapper.getInstance(((WebFragment) owner).getContext())
                        .getBooleanPref("redirect", true);
            case ACTION_WEB_ACTIVITY:
                Log.d("WebActivity", "shouldOverrideUrlLoading--url--" + request.getUrl());
                Log.d("WebActivity", "shouldOverrideUrlLoading--isRedirect--" + request.isRedirect());
                // On the WebActivity host the WebView loads every URL itself, including non-web
                // schemes.
                return false;
        }
    }

}
