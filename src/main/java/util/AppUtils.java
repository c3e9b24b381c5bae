package util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import androidx.webkit.WebViewFeature;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.adapter.OnItemClickListener;
import app.adapter.PageListAdapter;
import app.browser.web.WebFragment;
import model.TabEntry;

/**
 * Static helpers shared by the whole app (views, toasts, clipboard, sharing, assets, URLs, sizes,
 * the menu dialogs) plus the small file/list helpers used by the merged library copies.
 */
public final class AppUtils {
    /** Log level the adapter observer logs at. */
    public static int logLevel = Log.ERROR;
    /** Cells on one page of the menu dialog: two rows of the 5-column grid. */
    public static final int MENU_PAGE_SIZE = 10;

    /** A scheme such as http:, https:, file:, about:, javascript:, data:, content:. */
    private static final Pattern URL_WITH_SCHEME = Pattern.compile(
            "^(https?|ftp|file|about|javascript|data|content|intent|blob):.*$", Pattern.CASE_INSENSITIVE);
    /** host.tld, localhost or an IPv4 address, with an optional port and path. */
    private static final Pattern URL_WITHOUT_SCHEME = Pattern.compile(
            "^(localhost|(\\d{1,3}\\.){3}\\d{1,3}|([a-z0-9]([a-z0-9-]*[a-z0-9])?\\.)+[a-z][a-z0-9-]*[a-z0-9])"
                    + "(:\\d{1,5})?([/?#].*)?$", Pattern.CASE_INSENSITIVE);

    private AppUtils() {
    }

    // ---- views and feedback ----

    /** The descendant of root with this id, or null when root has none. */
    public static View findChildViewById(View root, int id) {
        return ViewBindings.findChildViewById(root, id);
    }

    public static View findView(View root, int id) {
        return findChildViewById(root, id);
    }

    public static View findOptionalView(View root, int id) {
        return findChildViewById(root, id);
    }

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    // ---- clipboard and sharing ----

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Offers the text to other apps through the system share sheet. */
    public static void shareText(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, "分享");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void shareUrl(Context context, String url) {
        shareText(context, url);
    }

    // ---- assets ----

    /** The whole asset as UTF-8 text, or "" when it cannot be read. */
    public static String readAsset(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("AppUtils", "readAsset " + name, e);
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    // ---- URLs ----

    /**
     * Whether the typed text is an address rather than search words: it has a scheme, or it is a
     * host (name.tld, localhost, IPv4) with an optional port and path, without spaces.
     */
    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        String s = text.trim();
        // An address with a scheme stays one even with spaces in its query (an engine prefix plus
        // the typed words, as the search page hands it to the page).
        if (URL_WITH_SCHEME.matcher(s).matches()) {
            return true;
        }
        if (s.isEmpty() || s.contains(" ")) {
            return false;
        }
        return URL_WITHOUT_SCHEME.matcher(s).matches();
    }

    /** Whether the string is an http(s) URL with a host, i.e. a page the browser may open. */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        return scheme != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && host != null && !host.isEmpty();
    }

    /** Opens the address in the current tab of the main screen (a new main screen otherwise). */
    public static void openBookmark(Context context, String url) {
        if (context instanceof MainActivity) {
            MainActivity activity = (MainActivity) context;
            if (activity.currentTab != -1 && activity.currentTab < activity.tabEntries.size()) {
                TabEntry current = activity.tabEntries.get(activity.currentTab);
                current.fragment.pushFragment(WebFragment.newInstance(url));
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClass(context, MainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- WebView ----

    /** WebViewFeature.isFeatureSupported for a feature name such as "FORCE_DARK". */
    public static boolean isFeatureSupported(String feature) {
        return WebViewFeature.isFeatureSupported(feature);
    }

    public static boolean isFeatureEnabled(String feature) {
        return isFeatureSupported(feature);
    }

    // ---- sizes, parsing, files ----

    /** A byte count as text: "512 B", "1.5 KB", "2.30 MB", "1.10 GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double kb = bytes / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.1f KB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2f MB", mb);
        }
        return String.format(Locale.US, "%.2f GB", mb / 1024.0);
    }

    /**
     * The entries of a JSON array as strings. An entry that is an object gives its "q" member
     * (the suggestion text), or its whole text when it has none.
     */
    public static ArrayList<String> parseStringList(String json) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONObject) {
                list.add(((JSONObject) value).optString("q", value.toString()));
            } else {
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    /**
     * The file-system path of a file: or content: uri. MediaStore rows give their _data column,
     * or their relative path and display name under external storage; anything else its path.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (dataIndex >= 0 && cursor.getString(dataIndex) != null) {
                        return cursor.getString(dataIndex);
                    }
                    int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                    int pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH);
                    if (nameIndex >= 0 && pathIndex >= 0 && cursor.getString(nameIndex) != null) {
                        String relativePath = cursor.getString(pathIndex);
                        File dir = relativePath != null
                                ? new File(Environment.getExternalStorageDirectory(), relativePath)
                                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        return new File(dir, cursor.getString(nameIndex)).getPath();
                    }
                }
            } catch (RuntimeException e) {
                Log.e("AppUtils", "getFilePath " + uri, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }

    // ---- dialogs ----

    /** A dialog showing the layout, not yet shown: callers find its views through getWindow(). */
    public static Dialog createDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Shows the menu items as a bottom dialog of swipeable pages, each a 5-column grid of
     * MENU_PAGE_SIZE cells (PageListAdapter / GridPageHolder / TypedItemAdapter(4)). A tap on a
     * cell goes to listener with the MenuActionItem. Returns the shown dialog.
     */
    public static Dialog showMenuDialog(Context context, List<?> items, OnItemClickListener listener) {
        Dialog dialog = createDialog(context, R.layout.dialog_menu);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        RecyclerView pager = dialog.findViewById(R.id.menu_pager);
        pager.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(pager);
        PageListAdapter adapter = new PageListAdapter();
        // Set before the pages are created: each page hands it on to its grid adapter.
        adapter.itemClickListener = listener;
        for (int start = 0; start < items.size(); start += MENU_PAGE_SIZE) {
            adapter.items.add(new ArrayList<Object>(items.subList(start, Math.min(start + MENU_PAGE_SIZE, items.size()))));
        }
        pager.setAdapter(adapter);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    public static Dialog showListDialog(Context context, List<?> items, OnItemClickListener listener) {
        return showMenuDialog(context, items, listener);
    }

    // ---- small library helpers (file copies for typefaces, boundary proxies, lists) ----

    /** A new empty file in the cache directory, or null when none can be created. */
    public static File createTempFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // try the next name
            }
        }
        return null;
    }

    /** Copies the raw resource into the file; false when reading or writing fails. */
    public static boolean copyResourceToFile(File file, Resources resources, int id) {
        InputStream is = null;
        try {
            is = resources.openRawResource(id);
            return copyStreamToFile(file, is);
        } finally {
            closeQuietly(is);
        }
    }

    /** Copies the stream into the file; false when writing fails. */
    public static boolean copyStreamToFile(File file, InputStream is) {
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e("AppUtils", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(os);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /** An object of the interface whose calls go to handler; null for a null handler. */
    public static <T> T createProxy(Class<T> clazz, InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        return clazz.cast(Proxy.newProxyInstance(AppUtils.class.getClassLoader(), new Class<?>[]{clazz}, handler));
    }
}
