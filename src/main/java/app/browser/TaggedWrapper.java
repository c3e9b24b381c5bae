/*
 * A single class wraps one object in target and records its role in the type tag. Each constructor
 * chooses a tag and stores a differently typed object, and each method casts target to the type it
 * needs, so calling a method on a wrapper built for another role throws ClassCastException. The
 * type 0 role is a lazily created singleton around SharedPreferences that configureWebView reads.
 * The download methods need a wrapper whose target is an Activity: startDownload classifies the
 * URL and shows a confirmation dialog, and the save and enqueue helpers keep file names inside the
 * public Downloads directory. The font methods pick the closest weight and italic entry, load it
 * through a temporary file, and record the family under the typeface's native handle. The
 * remaining methods forward menu, hover, content-info, gesture and WebView-provider calls to the
 * wrapped object.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.ContentInfo;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import widget.ActionMenuView;
import androidx.fragment.app.StyleExtractor;

import com.selsanor.shanyoubrowser.R;

import app.ui.common.BackgroundTask;
import app.ui.common.ReceiverHelper;

import app.browser.web.SearchFragment;

import app.adapter.SuggestionAdapter;
import app.adapter.OnItemClickListener;

import content.ContentData;
import content.DataMask;

import app.adblock.CopyClickListener;

import font.FontFileInfo;

import android.view.GestureDetector.OnGestureListener;

import helper.AssertHelper;

import inputcontent.InputContentInfoWrapper;

import menu.CascadingMenu;
import menu.ExpandableMenuItem;
import menu.MenuCallback;
import menu.MenuInfo;
import menu.MenuModel;
import menu.PresenterCallback;
import menu.SubMenuModel;
import menu.SubmenuRunnable;

import androidx.preference.PreferenceManager;

import resource.FontFamilyEntry;
import resource.FontFileEntry;

import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

import typeface.TypefaceLoader;

import util.AppUtils;

import webkit.WebViewProviderFactory;

import widget.ActionPresenter;
import widget.ChangeListener;
import widget.DownloadClickListener;
import widget.HoverListener;
import widget.MenuItemClickListener;
import widget.ToolbarItemClickListener;

import androidx.core.content.res.ResourcesCompat;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 杂项类
 */

public class TaggedWrapper implements ChangeListener, PresenterCallback, MenuCallback, HoverListener, ContentData, DataMask, WebViewProviderFactory, OnItemClickListener {
    /**
     * Shared type 0 wrapper, created on the first getInstance call and returned unchanged after
     * that.
     */
    public static TaggedWrapper instance;
    /**
     * Role tag for target; the values used here are 0 preferences, 8 font callback, 9 font family
     * map, 11 ContentInfo, 12 gesture detector, 13 nested wrapper, 15 input content info, 18
     * ByteBuffer and 19 emoji helper.
     */
    public int type;
    /**
     * Wrapped object; each method casts it to the type its role expects.
     */
    public final Object target;

    /**
     * General constructor for roles with no dedicated constructor, such as an Activity target for
     * the download and save methods.
     */
    public TaggedWrapper(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Looks up the default SharedPreferences through the application context, so the wrapper keeps
     * the preferences and not the caller's context.
     */
    public TaggedWrapper(Context context) {
        this.type = 0;
        context = context.getApplicationContext();
        this.target = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore the
     * context argument.
     */
    public static synchronized TaggedWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new TaggedWrapper(context);
        }
        return instance;
    }

    /**
     * Any exception, such as a value stored under key with a non-string type, yields defaultValue
     * instead of propagating.
     */
    public String getStringPref(String key, String defaultValue) {
        try {
            return ((SharedPreferences) target).getString(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public boolean getBooleanPref(String key, boolean defaultValue) {
        try {
            return ((SharedPreferences) target).getBoolean(key, defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * apply queues the write asynchronously; this method has no catch, so a non-SharedPreferences
     * target throws.
     */
    public void putBooleanPref(String key, boolean value) {
        ((SharedPreferences) target).edit().putBoolean(key, value).apply();
    }

    /**
     * Reads the preferences and applies them in a fixed order, and later steps override earlier
     * ones: with cookies true and traceless_mode true, DOM storage and database end up disabled.
     * Remote debugging is turned on only when the app is built with the debuggable flag.
     */
    public void configureWebView(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        // 启用远程调试 (debuggable builds only)
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // 基本设置
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);
        settings.setMediaPlaybackRequiresUserGesture(true);
        
        // 字体大小 - 安全获取，避免数据类型不匹配导致闪退
        int fontSize = 100;
        try {
            fontSize = ((SharedPreferences) target).getInt("font_size", 100);
        } catch (Exception e) {
        }
        try {
            // setTextZoom takes a percentage, so the fallback of 100 shows text at normal size.
            settings.setTextZoom(fontSize);
        } catch (NumberFormatException e) {
            settings.setTextZoom(100);
        }

        // 无图模式
        boolean noImageMode = getBooleanPref("no_image_mode", false);
        // Both flags follow the same preference: with the mode on, images are not loaded
        // automatically and network image fetches are blocked.
        settings.setLoadsImagesAutomatically(!noImageMode);
        settings.setBlockNetworkImage(noImageMode);

        // JavaScript
        boolean javascriptEnabled = getBooleanPref("javascript", true);
        settings.setJavaScriptEnabled(javascriptEnabled);

        // Cookie
        boolean cookieEnabled = getBooleanPref("cookies", true);
        // The cookies preference controls DOM storage and the web database; it does not change
        // CookieManager.
        settings.setDomStorageEnabled(cookieEnabled);
        settings.setDatabaseEnabled(cookieEnabled);

        // 电脑模式（桌面模式）
        boolean computerMode = getBooleanPref("computer_mode", false);
        // Desktop mode combines a wide viewport and overview mode, so pages lay out at desktop
        // width zoomed out, and it turns on built-in pinch zoom; mobile mode turns all three off.
        if (computerMode) {
            // 启用桌面模式
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // 设置默认布局算法
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        } else {
            // 重置为移动模式
            settings.setBuiltInZoomControls(false);
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(false);
        }

        // 用户代理 - 根据模式单独管理
        String defaultUA = android.webkit.WebSettings.getDefaultUserAgent(context);
        
        // Each mode reads its own preference key; the value default, or any value not matched by
        // the switch, keeps the system user agent from getDefaultUserAgent.
        if (computerMode) {
            // 电脑模式使用电脑模式的用户代理设置
            String computerUAType = getStringPref("computer_user_agent", "default");
            String finalUA = defaultUA;
            switch (computerUAType) {
                case "chrome":
                    finalUA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
                    break;
                case "safari":
                    finalUA = "Mozilla/5.0 (Macintosh; Intel Mac OS X 14_3) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.3 Safari/605.1.15";
                    break;
                case "firefox":
                    finalUA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:122.0) Gecko/20100101 Firefox/122.0";
                    break;
            }
            settings.setUserAgentString(finalUA);
        } else {
            // 移动模式使用普通用户代理设置
            String uaType = getStringPref("user_agent", "default");
            String finalUA = defaultUA;
            switch (uaType) {
                case "chrome":
                    finalUA = "Mozilla/5.0 (Linux; Android 10; SM-G973F) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36";
                    break;
                case "safari":
                    finalUA = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.6 Mobile/15E148 Safari/604.1";
                    break;
                case "firefox":
                    finalUA = "Mozilla/5.0 (Android 14; Mobile; rv:122.0) Gecko/122.0 Firefox/122.0";
                    break;
            }
            settings.setUserAgentString(finalUA);
        }

        // 无痕模式
        boolean tracelessMode = getBooleanPref("traceless_mode", false);
        // Runs last so that it overrides the storage settings chosen from the cookies preference;
        // LOAD_NO_CACHE makes every load go to the network.
        if (tracelessMode) {
            // 禁用各种存储
            settings.setDomStorageEnabled(false);
            settings.setDatabaseEnabled(false);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            
            // 接受Cookie
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            
            // 禁用表单数据和密码
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
            
            // 禁用缓存
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    /**
     * Handles three kinds of URL. An http or https URL with a known MIME type gets a dialog whose
     * listener downloads by URL (mode 1). An http or https URL without a MIME type is passed to a
     * BackgroundTask on a new thread. A data URL is decoded in memory and gets a listener that
     * carries the bytes (mode 2). Any other scheme is ignored.
     */
    public void startDownload(String url, String contentDisposition, String mimetype, long contentLength) {
        String filename = null;
        String contentType = null;
        byte[] contentBytes = null;
        DownloadClickListener downloadDialogListener = null;
        if (url.startsWith("http:") || url.startsWith("https:")) {
            // An empty MIME type hands the URL to BackgroundTask with code 2 on a separate thread,
            // and this call returns before any dialog appears.
            if (mimetype == null || mimetype.equals("")) {
                // 在新线程中处理
                new Thread(new BackgroundTask(this, 2, url)).start();
                return;
            } else {
                // guessFileName derives the name from the Content-Disposition header, the URL and
                // the MIME type.
                filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                Log.i("DownloadManager", "文件名 : " + filename);
                Log.i("DownloadManager", "MIME类型 : " + mimetype);
                Log.i("DownloadManager", "内容长度 : " + contentLength);
                downloadDialogListener = new DownloadClickListener(this, url, filename, mimetype, 1);
            }
        } else if (url.startsWith("data:")) {
            // A data URL has the form data:metadata,payload; substring(5) drops the scheme and the
            // split limit of 2 keeps later commas in the payload, so data:text/plain,a,b gives
            // metadata text/plain and payload a,b.
            String dataPart = url.substring(5);
            String[] parts = dataPart.split(",", 2);
            // A data URL with no comma throws IllegalArgumentException to the caller.
            if (parts.length != 2) {
                throw new IllegalArgumentException("Invalid data URL");
            }
            String metadata = parts[0];
            String encodedData = parts[1];
            // Any occurrence of base64 in the metadata selects Base64 decoding; otherwise the
            // payload is percent-decoded as UTF-8, so a%20b becomes the bytes of a b.
            if (metadata.contains("base64")) {
                contentBytes = Base64.decode(encodedData, Base64.DEFAULT);
            } else {
                try {
                    contentBytes = URLDecoder.decode(encodedData, "UTF-8").getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    contentBytes = dataPart.getBytes();
                }
            }
            // When no MIME type was passed, it is taken from the metadata up to the first
            // semicolon, so image/png;base64 gives image/png.
            if (mimetype == null || mimetype.equals("")) {
                contentType = metadata.split(";", 2)[0];
                mimetype = contentType;
            }
            // The file name is the current time in milliseconds plus an extension and does not
            // depend on the URL.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String fileExtension;
            if (mimetype == null) {
                fileExtension = ".bin";
            } else {
                // The lookup is case-insensitive. An unlisted type with a slash uses its subtype
                // up to the first semicolon, so application/x-foo;q=1 gives .x-foo, and a type
                // without a slash gives .dat.
                switch (mimetype.toLowerCase()) {
                    case "image/jpeg":
                    case "image/jpg":
                        fileExtension = ".jpg";
                        break;
                    case "image/png":
                        fileExtension = ".png";
                        break;
                    case "image/gif":
                        fileExtension = ".gif";
                        break;
                    case "image/webp":
                        fileExtension = ".webp";
                        break;
                    case "image/svg+xml":
                        fileExtension = ".svg";
                        break;
                    case "image/bmp":
                        fileExtension = ".bmp";
                        break;
                    case "application/pdf":
                        fileExtension = ".pdf";
                        break;
                    case "text/plain":
                        fileExtension = ".txt";
                        break;
                    case "text/html":
                        fileExtension = ".html";
                        break;
                    case "text/css":
                        fileExtension = ".css";
                        break;
                    case "application/javascript":
                    case "text/javascript":
                        fileExtension = ".js";
                        break;
                    case "application/json":
                        fileExtension = ".json";
                        break;
                    case "application/zip":
                        fileExtension = ".zip";
                        break;
                    case "video/mp4":
                        fileExtension = ".mp4";
                        break;
                    case "audio/mpeg":
                        fileExtension = ".mp3";
                        break;
                    default:
                        if (mimetype.contains("/")) {
                            String[] mime = mimetype.split("/");
                            if (mime.length > 1) {
                                fileExtension = "." + mime[1].split(";")[0];
                            } else {
                                fileExtension = ".dat";
                            }
                        } else {
                            fileExtension = ".dat";
                        }
                        break;
                }
            }
            filename = timestamp + fileExtension;
            // The size shown comes from the decoded bytes and replaces the contentLength passed by
            // the caller.
            contentLength = contentBytes.length;
            Log.i("DownloadManager", "文件名 : " + filename);
            Log.i("DownloadManager", "MIME类型 : " + mimetype);
            Log.i("DownloadManager", "内容长度 : " + contentLength);
            downloadDialogListener = new DownloadClickListener(this, contentBytes, filename, mimetype, 2);
        } else {
            return;
        }
        // Both accepted branches end here with a name, a size and a listener for the dialog.
        showDownloadDialog(url,filename,contentLength,downloadDialogListener);
    }

    /**
     * Requires an Activity target. The positive button passes the download listener to
     * CopyClickListener in mode 1, the neutral button copies the source URL through mode 0, and
     * the negative button only dismisses the dialog.
     */
    public void showDownloadDialog(String sourceUrl, String fileName, long contentLength, DialogInterface.OnClickListener downloadListener) {
        Activity activity = (Activity) target;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_download, null);
        EditText fileNameInput = view.findViewById(R.id.fileName);
        fileNameInput.setText(fileName);
        TextView contentLen = view.findViewById(R.id.contentLength);
        contentLen.setText(AppUtils.formatSize(contentLength));

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(view)
                .setTitle("下载确认")
                .setPositiveButton(R.string.submit, new CopyClickListener(this, 1,downloadListener))
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton("复制下载链接", new CopyClickListener(this, 0,sourceUrl))
                .create();
        dialog.show();
    }

    /**
     * Queues the URL with the system DownloadManager, which saves into the public Downloads
     * directory and shows a notification while running and after completion; a rejected name is
     * logged and nothing is queued.
     */
    public static void enqueueDownload(TaggedWrapper taggedWrapper, String url, String downloadFile, String mimeStr) {
        Activity activity = (Activity) taggedWrapper.target;
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // 获取Downloads目录
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // 设置下载文件的保存位置和名称
        File destinationFile;
        try {
            // resolveInDirectory throws for names that escape the directory, such as ../x.
            destinationFile = resolveInDirectory(downloadDir, downloadFile);
        } catch (IOException e) {
            Log.e("DownloadManager", "无效的文件名 : " + downloadFile, e);
            return;
        }
        Uri destinationUri = Uri.fromFile(destinationFile);
        request.setDestinationUri(destinationUri);
        // 设置下载通知栏显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // With a null MIME type the request keeps whatever type DownloadManager determines itself.
        if (mimeStr != null) {
            request.setMimeType(mimeStr);
        }
        downloadManager.enqueue(request);
    }

    /**
     * Inserts a row into MediaStore.Downloads under the Downloads relative path, then writes the
     * bytes through the resolver's stream and returns the content URI. A null result from insert
     * or openOutputStream becomes an IOException.
     */
    public static Uri saveToMediaStore(TaggedWrapper taggedWrapper, byte[] dataBytes, String downloadFile, String mimeStr) throws IOException {
        Activity activity = (Activity) taggedWrapper.target;
        // 使用 ContentResolver 写入 MediaStore
        ContentResolver contentResolver = activity.getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME , downloadFile);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeStr);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
        Uri uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
        if (uri != null) {
            OutputStream outputStream = contentResolver.openOutputStream(uri);
            if (outputStream != null) {
                try {
                    outputStream.write(dataBytes);
                } finally {
                    // Closing in finally releases the stream even when write throws.
                    outputStream.close();
                }
                Log.d("DownloadManager", uri.toString());
                return uri;
            } else {
                throw new IOException("无法打开输出流");
            }
        } else {
            throw new IOException("无法创建Downloads文件记录");
        }
    }

    /**
     * Writes the bytes straight to a file in the public Downloads directory, then broadcasts a
     * media scan so that media apps can see the file, and returns a file URI. The target must be
     * an Activity to send the broadcast.
     */
    public static Uri saveToDownloadsFolder(TaggedWrapper taggedWrapper, byte[] dataBytes, String downloadFile) throws IOException {
        File rawDownloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = resolveInDirectory(rawDownloadDir, downloadFile);
        // 将数据写入文件
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(dataBytes);
            fos.flush();
        } finally {
            fos.close();
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        ((Activity)taggedWrapper.target).sendBroadcast(mediaScanIntent);
        Log.d("DownloadManager", Uri.fromFile(file).toString());
        return Uri.fromFile(file);
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the prefix check. With dir
     * /sdcard/Download, the name a.txt resolves to /sdcard/Download/a.txt and passes, while
     * ../a.txt resolves to /sdcard/a.txt and throws. The trailing separator stops a sibling such
     * as /sdcard/Download2 from matching the prefix.
     */
    private static File resolveInDirectory(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String basePath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("无效的文件名 : " + name);
        }
        return file;
    }

    /**
     * Builds two levels: an outer type 13 wrapper whose target is an inner type 12 wrapper holding
     * the GestureDetector.
     */
    public TaggedWrapper(Context context, OnGestureListener listener) {
        this(context, listener, 13);
    }

    /**
     * Type 13 nests a new wrapper; every other type creates the GestureDetector directly, passing
     * a null Handler.
     */
    public TaggedWrapper(Context context, OnGestureListener listener, int type) {
        this.type = type;
        switch (type) {
            case 13:
                this.target = new TaggedWrapper(context, listener, 12);
                break;
            default:
                this.target = new GestureDetector(context, listener, null);
                break;
        }
    }

    /**
     * Type 12 feeds the event to its detector; any other type casts target to a wrapper and
     * recurses, so a type 13 wrapper reaches the detector in one hop.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        // 类型12持有手势检测器，其它类型委托给内部包装对象
        switch (this.type) {
            case 12:
                return ((GestureDetector) target).onTouchEvent(event);
            default:
                return ((TaggedWrapper) target).onTouchEvent(event);
        }
    }

    @Override
    public void onValueChanged(int i) {

    }

    @Override
    public void onStateChanged(int i) {

    }

    /**
     * When a submenu closes, its root menu is closed as well; the event is then forwarded to the
     * ActionPresenter's callback if one is set.
     */
    @Override
    public final void onMenuClosed(MenuModel menu, boolean allMenusAreClosing) {
        if (menu instanceof SubMenuModel) {
            menu.getRootMenu().close(false);
        }
        PresenterCallback callback = ((ActionPresenter) this.target).callback;
        if (callback != null) {
            callback.onMenuClosed(menu, allMenusAreClosing);
        }
    }

    /**
     * The target is a SearchFragment. In adapter mode 1 a click fills the search box with the item
     * and submits it. In other modes a click deletes that entry from the adapter's list and from
     * the history, then saves the history.
     */
    @Override
    public final void onItemClick(View view,Object item, int position) {
        String text = (String) item;
        SearchFragment searchBrowserFragment = (SearchFragment) this.target;
        SuggestionAdapter adapter = searchBrowserFragment.suggestionAdapter;
        if (adapter.mode == 1) {
            searchBrowserFragment.binding.searchInput.setText(text);
            searchBrowserFragment.submitSearch();
        } else {
            ArrayList items = adapter.items;
            if (position >= 0 && position < items.size()) {
                items.remove(position);
                adapter.notifyItemRangeRemoved(position, 1);
            }
            searchBrowserFragment.history.remove(position);
            searchBrowserFragment.saveHistory();
        }
    }

    /**
     * getFlags, getClip and getSource forward to the wrapped ContentInfo of a type 11 wrapper.
     */
    @Override
    public final int getFlags() {
        return ((ContentInfo) this.target).getFlags();
    }

    @Override
    public final ClipData getClip() {
        return ((ContentInfo) this.target).getClip();
    }

    /**
     * Treats weight as a style bitmask: bit 1 asks for weight 700 instead of 400 and bit 2 asks
     * for italic. The score is twice the weight difference plus 1 for an italic mismatch, and the
     * lowest score wins. For style 3, a 700 upright entry scores 1 and a 600 italic entry scores
     * 200, so the upright entry wins. The italic bit therefore only decides between equal weights,
     * and an empty array returns null.
     */
    public static Object selectBestMatch(Object[] families, int weight, StyleExtractor matcher) {
        int targetWeight = 400;
        boolean targetItalic = false;

        switch (matcher.kind) {
            default:
                if ((weight & 1) == 0) {
                    targetWeight = 400;
                } else {
                    targetWeight = 700;
                }
                targetItalic = (weight & 2) != 0;
                Object bestMatch = null;
                int bestScore = Integer.MAX_VALUE;

                for (Object candidate : families) {
                    int currentWeight;
                    boolean currentItalic;
                    // matcher.kind of 0 means the array holds FontFileInfo; any other value means
                    // FontFileEntry. A mismatch throws ClassCastException.
                    switch (matcher.kind) {
                        case 0:
                            currentWeight = ((FontFileInfo) candidate).weight;
                            break;
                        default:
                            currentWeight = ((FontFileEntry) candidate).weight;
                            break;
                    }
                    int score = Math.abs(currentWeight - targetWeight) * 2;
                    switch (matcher.kind) {
                        case 0:
                            currentItalic = ((FontFileInfo) candidate).italic;
                            break;
                        default:
                            currentItalic = ((FontFileEntry) candidate).italic;
                            break;
                    }
                    score += (currentItalic == targetItalic) ? 0 : 1;
                    // The strict comparison keeps the earliest candidate when scores tie.
                    if (bestMatch == null || bestScore > score) {
                        bestMatch = candidate;
                        bestScore = score;
                    }
                }
                return bestMatch;
        }
    }

    /**
     * Typeface.createFromFile needs a path, so the resource is copied to a temporary file first.
     * The finally block deletes the file after loading, success or not, and any failure returns
     * null.
     */
    public Typeface createFromResources(Context context, Resources resources, int id, String path, int style) {
        File tmpFile = AppUtils.createTempFile(context);
        if(tmpFile == null) {
            return null;
        }
        try {
            if(!AppUtils.copyResourceToFile(tmpFile, resources, id)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }


    /**
     * Type 9 holds a concurrent map from a typeface's native handle to its font family, filled by
     * createFromFontInfo.
     */
    public TaggedWrapper(AssertHelper assertHelp) {
        type = 9;
        target = new ConcurrentHashMap<Long, FontFamilyEntry>();
    }

    /**
     * An empty array returns null. Otherwise the best entry is opened through the ContentResolver
     * and loaded by createFromStream; an IOException returns null, and the stream is closed in
     * every case.
     */
    public Typeface createFromUris(Context context, FontFileInfo[] entries, int style) {
        if(entries.length < 1) {
            return null;
        }
        FontFileInfo bestEntry = findBestUriEntry(style, entries);
        ContentResolver resolver = context.getContentResolver();
        InputStream is = null;
        try {
            is = resolver.openInputStream(bestEntry.uri);
            return createFromStream(context, is);
        } catch (IOException e) {
            return null;
        } finally {
            AppUtils.closeQuietly(is);
        }
    }

    /**
     * StyleExtractor kind 0 tells selectBestMatch that the entries are FontFileInfo objects.
     */
    public FontFileInfo findBestUriEntry(int style, FontFileInfo[] entries) {
        return (FontFileInfo) selectBestMatch(entries, style, new StyleExtractor(0));
    }

    /**
     * Uses the same temporary-file method as createFromResources, because a Typeface can only be
     * created from a file path here.
     */
    public Typeface createFromStream(Context context, InputStream is) {
        File tmpFile = AppUtils.createTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if(!AppUtils.copyStreamToFile(tmpFile, is)) {
                return null;
            }
            return Typeface.createFromFile(tmpFile.getPath());
        } catch (RuntimeException e) {
            return null;
        } finally {
            tmpFile.delete();
        }
    }

    /**
     * Chooses the entry with kind 1 (FontFileEntry), loads it through TypefaceLoader.impl and
     * caches the result under a key built from resources, id, path and style. It then reads
     * Typeface's hidden native_instance field by reflection and maps that handle to the family in
     * the type 9 map. If the reflection fails, the typeface is still returned but no mapping is
     * stored.
     */
    public Typeface createFromFontInfo(Context context, FontFamilyEntry family, Resources resources, int style) {
        FontFileEntry bestEntry = (FontFileEntry) selectBestMatch(family.entries, style,new StyleExtractor(1));
        if (bestEntry == null) {
            return null;
        }
        int id = bestEntry.resourceId;
        String path = bestEntry.fileName;
        Typeface typeface = TypefaceLoader.impl.createFromResources(context, resources, id, path, style);
        if (typeface != null) {
            String key = TypefaceLoader.createCacheKey(resources, id, path, 0, style);
            TypefaceLoader.cache.put(key, typeface);
        }
        long typefaceNativeInstance = 0;
        if (typeface != null) {
            try {
                // 获取Typeface类中隐藏的native_instance字段
                Field nativeInstanceField = Typeface.class.getDeclaredField("native_instance");
                // 允许访问私有字段
                nativeInstanceField.setAccessible(true);
                // 获取字段值并赋给上面定义的变量
                typefaceNativeInstance = ((Number) nativeInstanceField.get(typeface)).longValue();
            } catch (NoSuchFieldException  | IllegalAccessException e) {
                Log.e("TypefaceCompatBaseImpl", "Could not retrieve font from family.", e);
            }
        }
        // A zero handle means either no typeface was loaded or the field could not be read.
        if (typefaceNativeInstance != 0) {
            ((ConcurrentHashMap<Long, FontFamilyEntry>) this.target).put(typefaceNativeInstance, family);
        }

        return typeface;
    }

    /**
     * Reads four bytes at the buffer's position, in big-endian order as set by the ByteBuffer
     * constructor, and advances the position by 4. The mask keeps the low 32 bits, so an int of -1
     * becomes 4294967295.
     */
    public long getUnsignedInt() {
        return ((long)((ByteBuffer)target).getInt()) & 4294967295L;
    }

    /**
     * Moves the position by count without reading; a result beyond the limit makes position throw
     * IllegalArgumentException.
     */
    public void skipBytes(int count) {
        ((ByteBuffer) target).position(((ByteBuffer) target).position() + count);
    }

    /**
     * Forwards the mode change to the ActionMenuView's builder callback when one is set.
     */
    @Override
    public final void onModeChanged(MenuModel menu) {
        MenuCallback callback = ((ActionMenuView)this.target).mMenuBuilderCallback;
        if (callback != null) {
            callback.onModeChanged(menu);
        }
    }

    /**
     * Returns false when the ActionMenuView has no click listener or its toolbar's provider list
     * is empty.
     */
    @Override
    public final boolean onItemSelected(MenuModel menu, MenuItem menuItem) {
        MenuItemClickListener listener = ((ActionMenuView)this.target).mOnMenuItemClickListener;
        if (listener != null) {
            Iterator it = ((CopyOnWriteArrayList)((ToolbarItemClickListener) listener).toolbar.menuHost.providers).iterator();
            if (it.hasNext()) {
                AssertHelper.check(it.next());
                throw null;
            }
        }
        return false;
    }

    /**
     * Returns false for the presenter's own root menu. For any other menu, the getClass calls
     * throw NullPointerException if the submenu item or the target is null, and the result
     * otherwise comes from the presenter's callback, or false without one.
     */
    @Override
    public final boolean onSubmenuOpened(MenuModel menu) {
        Object obj = this.target;
        MenuModel currentMenu = ((ActionPresenter) obj).menu;
        if (menu == currentMenu) {
            return false;
        }
        ((SubMenuModel) menu).item.getClass();
        ((ActionPresenter) obj).getClass();
        PresenterCallback callback = ((ActionPresenter) obj).callback;
        if (callback != null) {
            return callback.onSubmenuOpened(menu);
        }
        return false;
    }

    /**
     * Cancels submenu-open runnables posted with this menu as their token by onHoverEnter.
     */
    @Override
    public final void onHoverExit(MenuModel menu, MenuItem menuItem) {
        ((CascadingMenu) this.target).handler.removeCallbacksAndMessages(menu);
    }

    /**
     * Clears every pending callback, since a null token matches all of them, then finds the
     * hovered menu among the shown menus and returns if it is not shown. The menu shown after it
     * is passed to a SubmenuRunnable posted 200 ms later with the menu as token, so onHoverExit
     * can cancel it. With shown menus [root, sub], hovering root passes sub, and hovering sub
     * passes null.
     */
    @Override
    public final void onHoverEnter(MenuModel menu, ExpandableMenuItem menuItem) {
        int i;
        MenuInfo nextInfo;
        CascadingMenu menuPresenter = (CascadingMenu) target;
        menuPresenter.handler.removeCallbacksAndMessages(null);
        int size = menuPresenter.shownMenus.size();
        for (i = 0; i < size; i++) {
            if (menu == menuPresenter.shownMenus.get(i).menu) {
                break;
            }
        }
        if (i == size) {
            i = -1;
        }
        if (i == -1) {
            return;
        }
        i++;
        if (i < menuPresenter.shownMenus.size()) {
            nextInfo = menuPresenter.shownMenus.get(i);
        } else {
            nextInfo = null;
        }

        SubmenuRunnable submenuRunnable = new SubmenuRunnable(this, nextInfo, menuItem, menu, 0);
        long uptimeMillis = SystemClock.uptimeMillis() + 200;
        menuPresenter.handler.postAtTime(submenuRunnable, menu, uptimeMillis);
    }

    @Override
    public final int getSource() {
        return ((ContentInfo) this.target).getSource();
    }

    /**
     * The result from the provider factory is wrapped by AppUtils.createProxy in a proxy of the
     * boundary interface; getWebkitToCompatConverter does the same, and getSupportedFeatures
     * returns its array directly.
     */
    @Override
    public final StaticsBoundaryInterface getStatics() {
        return AppUtils.createProxy(StaticsBoundaryInterface.class,((WebViewProviderFactoryBoundaryInterface) this.target).getStatics());
    }

    @Override
    public final WebkitToCompatConverterBoundaryInterface getWebkitToCompatConverter() {
        return AppUtils.createProxy(WebkitToCompatConverterBoundaryInterface.class,((WebViewProviderFactoryBoundaryInterface) this.target).getWebkitToCompatConverter());
    }

    @Override
    public final String[] getSupportedFeatures() {
        return ((WebViewProviderFactoryBoundaryInterface) this.target).getSupportedFeatures();
    }

    @Override
    public final ContentInfo getContentInfo() {
        return (ContentInfo) this.target;
    }

    /**
     * Only a type 11 wrapper gets a custom string, which embeds the wrapped ContentInfo's own
     * string.
     */
    @Override
    public final String toString() {
        switch (this.type) {
            default:
                return super.toString();
            case 11:
                return "ContentInfoCompat{" + this.target + "}";
        }
    }

    /**
     * Type 8 stores the font callback as its target.
     */
    public TaggedWrapper(ResourcesCompat.FontCallback themeState) {
        type = 8;
        target = themeState;

    }



    /**
     * From API 25 (N_MR1) onward the target is an InputContentInfoWrapper; on older releases it is
     * a ReceiverHelper built from the same three arguments.
     */
    public TaggedWrapper(Uri uri, ClipDescription clipDescription, Uri linkUri) {
        type = 15;
        this.target = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 ? new InputContentInfoWrapper(uri, clipDescription, linkUri) : new ReceiverHelper(uri, clipDescription, linkUri);
    }

    /**
     * A null ContentInfo throws here instead of failing later in a forwarding method.
     */
    public TaggedWrapper(ContentInfo contentInfo) {
        type = 11;
        Objects.requireNonNull(contentInfo);
        this.target = contentInfo;
    }

    /**
     * Sets big-endian order on the passed buffer itself, so the order also applies to any other
     * code holding the same buffer.
     */
    public TaggedWrapper(ByteBuffer buffer) {
        this.type = 18;
        this.target = buffer;
        buffer.order(ByteOrder.BIG_ENDIAN);
    }

    /**
     * Type 19 wraps an EmojiTextViewHelper for the given view; a null view throws with an explicit
     * message.
     */
    public TaggedWrapper(TextView textView) {
        this.type = 19;
        if (textView == null) {
            throw new NullPointerException("textView cannot be null");
        }
        target = new EmojiTextViewHelper(textView);
    }

}
