/*
 * Handles popup menu choices for four list screens, chosen by kind. Kind 0 covers bookmarks in
 * BookmarksActivity, 1 download records in DownloadHistoryActivity, 2 history entries in
 * HistoryActivity, and any other value home-page bookmarks in HomeFragment. Opening an item in a
 * new tab returns a result intent with an "operation" extra. Deletions go through the owning
 * screen's database helper, followed by a reload of its list. Edit and delete confirmations are
 * handed to ActionDialogListener under their own kind numbers, and every branch returns false.
 */
package app.browser.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.activity.BookmarksActivity;
import com.selsanor.shanyoubrowser.activity.DownloadHistoryActivity;
import com.selsanor.shanyoubrowser.activity.HistoryActivity;
import com.selsanor.shanyoubrowser.activity.MainActivity;

import app.adapter.GridAdapter;
import app.browser.web.HomeFragment;
import model.BookmarkRecord;
import model.DownloadInfo;
import model.HistoryEntry;
import app.permission.LogAdapterObserver;
import app.ui.drag.DragCallbackBuilder;
import app.ui.sort.HomeSortListener;
import util.AppUtils;
import inputcontent.ImeContentHandler;

import java.io.File;
import java.util.ArrayList;

public final class BookmarkMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final int kind;
    /**
     * target is the screen that owns the list and data is the row that was long-pressed. Their
     * concrete types depend on kind and are cast only when a menu item is chosen.
     */
    public final Object target;
    public final Object data;

    /**
     * Arguments come in the order target, kind, data, which differs from ActionClickListener's
     * (kind, target).
     */
    public BookmarkMenuListener(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Intent intent;
        // Holds the largest sort_order already in homebookmark for the add-to-home path. If no row
        // is read it stays 0, so the new row gets 1.
        int position = 0;
        switch (kind) {
            case 0: {
                BookmarksActivity activity = (BookmarksActivity) target;
                BookmarkRecord bookmark = (BookmarkRecord) data;
                int itemId = item.getItemId();
                if (itemId == R.id.menu_new_tab_open) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("operation", "newTabandOpenWeb");
                    resultIntent.putExtra("url", bookmark.url);
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    activity.finish();
                } else if (itemId == R.id.menu_add_home) {
                    // Home bookmarks live in the iconHelper database, separate from the bookmark
                    // table reached through dbHelper.
                    SQLiteDatabase writableDatabase = activity.iconHelper.getWritableDatabase();
                    ContentValues cv_home = new ContentValues();
                    cv_home.put("title", bookmark.title);
                    cv_home.put("url", bookmark.url);
                    cv_home.put("timestamp", bookmark.timestamp);
                    cv_home.put("favicon", bookmark.favicon);
                    // MAX over the whole table yields the highest position. For example, a current
                    // maximum of 5 gives the new row sort_order 6, placing it last.
                    Cursor rawQuery = writableDatabase.rawQuery("SELECT MAX(sort_order) FROM homebookmark", null);
                    if (rawQuery.moveToFirst()) {  // 若非空，读取第一行第一列，如果没有下一行，则没有这步
                        position = rawQuery.getInt(0);
                    }
                    rawQuery.close();
                    cv_home.put("sort_order", position + 1);
                    // An insert with CONFLICT_IGNORE returns -1 when the row is rejected. The
                    // update then rewrites every row with the same url, including its sort_order,
                    // instead of adding a duplicate.
                    if (writableDatabase.insertWithOnConflict("homebookmark", null, cv_home, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                        writableDatabase.update("homebookmark", cv_home, "url = ?", new String[]{bookmark.url});
                    }
                    writableDatabase.close();
                    AppUtils.showToast(activity, "已添加到首页收藏夹");
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("operation", "addHomeBookmark");
                    // The activity stays open, so this result reaches the caller only when the
                    // activity finishes. A later path that sets its own result, such as opening in
                    // a new tab, replaces it.
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                } else if (itemId == R.id.menu_copy) {
                    AppUtils.copyToClipboard(activity, bookmark.url);
                    AppUtils.showToast(activity, "复制成功");
                } else if (itemId == R.id.menu_share) {
                    AppUtils.shareText(activity, bookmark.url);
                } else if (itemId == R.id.menu_delete) {
                    long id = bookmark.id;
                    SQLiteDatabase writableDatabase = activity.dbHelper.getWritableDatabase();
                    // Rows are deleted by _id. loadBookmarks then rereads the table so the list
                    // drops the entry.
                    writableDatabase.delete("bookmark", "_id = ?", new String[]{String.valueOf(id)});
                    writableDatabase.close();
                    AppUtils.showToast(activity, "已从收藏夹移除");
                    activity.loadBookmarks();
                } else if (itemId == R.id.menu_edit) {
                    // The dialog layout shows the favicon and editable title and URL fields,
                    // filled in from the bookmark.
                    View v = LayoutInflater.from(activity).inflate(R.layout.dialog_editbookmark, null);
                    ImageView faviconView = v.findViewById(R.id.favicon);
                    byte[] favicon = bookmark.favicon;
                    // A stored favicon is decoded from its bytes. A bookmark without one shows the
                    // app logo instead.
                    if (favicon != null) {
                        faviconView.setImageBitmap(BitmapFactory.decodeByteArray(favicon, 0, favicon.length));
                    } else {
                        faviconView.setImageResource(R.mipmap.logo);
                    }
                    ((EditText) v.findViewById(R.id.title)).setText(bookmark.title);
                    ((EditText) v.findViewById(R.id.url)).setText(bookmark.url);
                    AlertDialog dialog = new AlertDialog.Builder(activity).setView(v)
                            .setTitle("编辑书签")
                            .setPositiveButton(R.string.submit, new ActionDialogListener(activity, bookmark, v, 0))
                            .setNegativeButton(R.string.cancel, null)
                            .create();
                    dialog.show();
                }
                return false;
            }
            case 1: {
                DownloadHistoryActivity activity = (DownloadHistoryActivity) target;
                DownloadInfo info = (DownloadInfo) data;
                // Download menu items are matched by plain numbers 1 to 7 rather than resource
                // ids, so these must equal the ids given when the menu items were added.
                switch (item.getItemId()) {
                    case 1:
                        // Opening and sharing act only on records with status 1. For any other
                        // status they do nothing.
                        if (info.status == 1) {
                            Log.d("DownloadHistoryActivity", "filePath: " + info.filePath + "fileName: " + info.fileName + "fileUri: " + info.fileUri);
                            activity.openFile(info, true);
                            break;
                        }
                        break;
                    case 2:
                        if (info.status == 1) {
                            Uri uri = Uri.parse(info.fileUri);
                            if (uri == null) {
                                AppUtils.showToast(activity, "无效的URI");
                                break;
                            } else {
                                String scheme = uri.getScheme();
                                String toastMessage = "没有找到可以分享的应用";  // 如果没有找到应用
                                // A content scheme is shared directly with read permission
                                // granted. Any other non-file scheme gets an unsupported message.
                                // A file scheme, or no scheme at all, is sent through FileProvider
                                // below.
                                if (scheme != null && !scheme.equals("file")) {
                                    if (scheme.equals("content")) {
                                        intent = new Intent("android.intent.action.SEND");
                                        intent.setType(info.mimeType);
                                        intent.putExtra("android.intent.extra.STREAM", Uri.parse(info.fileUri));
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            activity.startActivity(Intent.createChooser(intent, "分享文件"));
                                            break;
                                        } catch (ActivityNotFoundException e) {
                                            AppUtils.showToast(activity, toastMessage);
                                            break;
                                        }
                                    } else {
                                        toastMessage = "不支持的URI类型";
                                        AppUtils.showToast(activity, toastMessage);
                                        break;
                                    }
                                } else if (new File(Uri.parse(info.fileUri).getPath()).exists()) {
                                    intent = new Intent("android.intent.action.SEND");
                                    // Other apps cannot open a raw file URI, so it is wrapped as a
                                    // content URI. The authority is the package name plus
                                    // ".provider", which has to match the provider declared for
                                    // the app.
                                    Uri uriFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(Uri.parse(info.fileUri).getPath()));
                                    intent.setType(info.mimeType);
                                    intent.putExtra("android.intent.extra.STREAM", uriFile);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    try {
                                        activity.startActivity(Intent.createChooser(intent, "分享文件"));
                                        break;
                                    } catch (ActivityNotFoundException e) {
                                        AppUtils.showToast(activity, toastMessage);
                                        break;
                                    }
                                } else {
                                    AppUtils.showToast(activity, "文件不存在");
                                    break;
                                }
                            }
                        }
                        break;
                    case 3:
                        // Redownload, pause and resume (ids 3 to 5) are sent regardless of the
                        // record's status, unlike ActionClickListener, which chooses the action
                        // from the status.
                        activity.downloadActions.reDownload(info.id);
                        break;
                    case 4:
                        activity.downloadActions.pauseDownload(info.id);
                        break;
                    case 5:
                        activity.downloadActions.resumeDownload(info.id);
                        break;
                    case 6:
                        AppUtils.copyToClipboard(activity, info.url);
                        AppUtils.showToast(activity, "复制成功");
                        break;
                    case 7:
                        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_delete_download_confirm, null);
                        CheckBox checkbox = view.findViewById(R.id.checkbox_confirm_delete_file);
                        // ActionDialogListener kind 1 receives the record and the checkbox, so the
                        // confirm step can see whether the user also chose to delete the
                        // downloaded file.
                        new AlertDialog.Builder(activity).setView(view)
                                .setMessage("确定要删除这条记录吗？")
                                .setPositiveButton(R.string.submit, new ActionDialogListener(activity, info, checkbox, 1))
                                .setNegativeButton(R.string.cancel, null)
                                .create()
                                .show();
                        break;
                }
                return false;
            }
            case 2: {
                // History entries offer opening in a new tab, copy, share and delete, but no
                // add-to-home or edit.
                HistoryActivity activity = (HistoryActivity) target;
                HistoryEntry entry = (HistoryEntry) data;
                int itemId = item.getItemId();
                if (itemId == R.id.menu_new_tab_open) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("operation", "newTabandOpenWeb");
                    resultIntent.putExtra("url", entry.url);
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    activity.finish();
                } else if (itemId == R.id.menu_copy) {
                    AppUtils.copyToClipboard(activity, entry.url);
                    AppUtils.showToast(activity, "复制成功");
                } else if (itemId == R.id.menu_share) {
                    AppUtils.shareText(activity, entry.url);
                } else if (itemId == R.id.menu_delete) {
                    long id = entry.id;
                    SQLiteDatabase writableDatabase = activity.dbHelper.getWritableDatabase();
                    // Deletes the history row by _id, then loadHistory refreshes the list.
                    writableDatabase.delete("history", "_id = ?", new String[]{String.valueOf(id)});
                    writableDatabase.close();
                    AppUtils.showToast(activity, "已删除访问记录");
                    activity.loadHistory();
                }
                return false;
            }
            default: {
                // Home-page bookmarks use the fragment's context for toasts, clipboard and
                // sharing, and its dbHelper for the homebookmark table.
                HomeFragment fragment = (HomeFragment) target;
                BookmarkRecord bookmark = (BookmarkRecord) data;
                int itemId = item.getItemId();
                if (itemId == R.id.menu_new_tab_open) {
                    // The tab is added only when fragment.getActivity() is a MainActivity; otherwise
                    // nothing happens.
                    if (fragment.getActivity() instanceof MainActivity) {
                        ((MainActivity) fragment.getActivity()).addTab(bookmark.url);
                    }
                } else if (itemId == R.id.menu_copy) {
                    AppUtils.copyToClipboard(fragment.getContext(), bookmark.url);
                    AppUtils.showToast(fragment.getContext(), "复制成功");
                } else if (itemId == R.id.menu_share) {
                    AppUtils.shareText(fragment.getContext(), bookmark.url);
                } else if (itemId == R.id.menu_delete) {
                    long id = bookmark.id;
                    // Unlike the BookmarksActivity path, which writes home bookmarks through
                    // iconHelper, this path reaches homebookmark through the fragment's dbHelper.
                    SQLiteDatabase writableDatabase = fragment.dbHelper.getWritableDatabase();
                    writableDatabase.delete("homebookmark", "_id = ?", new String[]{String.valueOf(id)});
                    writableDatabase.close();
                    AppUtils.showToast(fragment.getContext(), "已从收藏夹移除");
                    fragment.loadBookmarks();
                } else if (itemId == R.id.menu_sort) {
                    // The sort dialog uses its own GridAdapter, filled with the items of the
                    // fragment's bookmark adapter.
                    GridAdapter adapter = new GridAdapter();
                    adapter.setItems(fragment.bookmarkAdapter.items);
                    Context context = fragment.getContext();
                    HomeSortListener sortListener = new HomeSortListener(fragment, adapter, 6);
                    Dialog dialog = AppUtils.createDialog(context, R.layout.dialog_home_bookmark_edit);
                    Window window = dialog.getWindow();
                    RecyclerView recyclerView = window.findViewById(R.id.recyclerView);
                    // The dialog shows the bookmarks in a grid of four columns.
                    recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
                    recyclerView.setAdapter(adapter);
                    // The callback moves items in the dialog's adapter while dragging and reports
                    // the new order to sortListener, which holds the fragment.
                    DragCallbackBuilder builder = new DragCallbackBuilder(adapter);
                    builder.sortListener = sortListener;
                    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(builder);
                    // 将拖拽排序助手挂接到 recyclerView 上（先解除旧的挂接）
                    // Attaching runs only when the helper is not already on this view, and a
                    // previous view is fully detached first.
                    // attachToRecyclerView detaches and reads the swipe escape speeds itself.
                    itemTouchHelper.attachToRecyclerView(recyclerView);
                    adapter.dragHelper = new ImeContentHandler(3, itemTouchHelper);
                    adapter.itemClickListener = new ImeContentHandler(4, context);
                    LogAdapterObserver logAdapterObserver = new LogAdapterObserver();
                    adapter.registerAdapterDataObserver(logAdapterObserver);
                    // ActionClickListener kind 4 falls to its default branch, so the submit button
                    // just dismisses the dialog.
                    window.findViewById(R.id.submitBtn).setOnClickListener(new ActionClickListener(4, dialog));
                    // Back and taps outside the dialog also close it, the same as submit.
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } else if (itemId == R.id.menu_edit) {
                    View v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.dialog_editbookmark, null);
                    ImageView faviconView = v.findViewById(R.id.favicon);
                    byte[] favicon = bookmark.favicon;
                    if (favicon != null) {
                        faviconView.setImageBitmap(BitmapFactory.decodeByteArray(favicon, 0, favicon.length));
                    } else {
                        faviconView.setImageResource(R.mipmap.logo);
                    }
                    ((EditText) v.findViewById(R.id.title)).setText(bookmark.title);
                    ((EditText) v.findViewById(R.id.url)).setText(bookmark.url);
                    AlertDialog dialog = new AlertDialog.Builder(fragment.getContext()).setView(v)
                            .setTitle("编辑主页书签")
                            .setPositiveButton(R.string.submit, new ActionDialogListener(fragment, bookmark, v, 2))
                            .setNegativeButton(R.string.cancel, null)
                            .create();
                    dialog.show();
                }
                return false;
            }
        }
    }
}
