/*
 * Runs the positive button of three edit or delete dialogs, and the constructor's mode picks which
 * one. Mode 0 saves an edited bookmark on the bookmarks screen. Mode 1 cancels a download, can
 * delete its file, and removes its record. Any other mode saves an edited bookmark shown on the
 * home page. The target, payload and view are untyped and are cast inside each branch, so a caller
 * must pass the types that branch expects or the click throws ClassCastException. Each branch
 * writes its change first and then reloads the owning screen's list.
 */
package app.browser.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.selsanor.shanyoubrowser.R;
import com.selsanor.shanyoubrowser.SystemDownloadService;
import com.selsanor.shanyoubrowser.activity.BookmarksActivity;
import com.selsanor.shanyoubrowser.activity.DownloadHistoryActivity;

import app.browser.web.HomeFragment;
import app.download.DownloadActions;
import model.BookmarkRecord;
import model.DownloadInfo;
import util.AppUtils;

import java.io.File;

public final class ActionDialogListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1, or anything else for the home-page bookmark edit.
     */
    private final int mode;
    /**
     * The owning screen (BookmarksActivity, DownloadHistoryActivity or HomeFragment), cast per
     * mode.
     */
    private final Object target;
    private final Object payload;
    /**
     * The dialog's content view: a layout with title and url fields for the bookmark modes, or the
     * checkbox itself in mode 1.
     */
    private final View view;

    public ActionDialogListener(Object target, Object payload, View view, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        switch (mode) {
            case 0:


                BookmarkRecord bookmark = (BookmarkRecord) payload;
                // Both fields are trimmed, so surrounding spaces typed by the user are never
                // stored.
                bookmark.title = ((EditText) view.findViewById(R.id.title)).getText().toString().trim();
                bookmark.url = ((EditText) view.findViewById(R.id.url)).getText().toString().trim();
                BookmarksActivity activity = (BookmarksActivity) target;
                // The database update must come before loadBookmarks, or the reload would still
                // show the old title and url.
                activity.dbHelper.updateBookmark(bookmark);
                activity.loadBookmarks();


                break;
            case 1:


                DownloadHistoryActivity downloadActivity = (DownloadHistoryActivity) target;
                DownloadActions downloadActions = new DownloadActions(downloadActivity);
                DownloadInfo downloadInfo = (DownloadInfo) payload;
                long downloadId = downloadInfo.id;
                Log.d("a", "resumeDownload:" + downloadId);
                Context context = downloadActions.context;
                // The cancel goes to the download service first, so the transfer stops before its
                // file and record are removed below.
                Intent intent = new Intent(context, SystemDownloadService.class);
                intent.setAction("CANCEL_DOWNLOAD");
                intent.putExtra("id", downloadId);
                context.startService(intent);
                // 勾选时同时删除已下载的文件
                if (((CheckBox) view).isChecked()) {
                    // From Android 10 (API 29) the file is deleted through the ContentResolver
                    // using its URI; older releases treat the URI's path as a plain file path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        downloadActivity.getContentResolver().delete(Uri.parse(downloadInfo.fileUri), null, null);
                    } else {
                        new File(Uri.parse(downloadInfo.fileUri).getPath()).delete();
                    }
                }
                SQLiteOpenHelper helper = downloadActivity.dbHelper;
                String[] whereArgs = new String[1];
                long recordId = downloadInfo.id;
                SQLiteDatabase db = helper.getWritableDatabase();
                whereArgs[0] = String.valueOf(recordId);
                // The id is passed as a bound argument, so only the row whose _id equals the
                // download id is deleted.
                db.delete("download", "_id = ?", whereArgs);
                db.close();
                // Reloading after the delete makes the removed entry disappear from the list
                // before the toast shows.
                downloadActivity.loadDownloads();
                AppUtils.showToast(downloadActivity, "已删除");


                break;
            default:


                // Same steps as mode 0, but the bookmark belongs to the home page and the
                // HomeFragment's helper and list are used.
                BookmarkRecord homeBookmark = (BookmarkRecord) payload;
                homeBookmark.title = ((EditText) view.findViewById(R.id.title)).getText().toString().trim();
                homeBookmark.url = ((EditText) view.findViewById(R.id.url)).getText().toString().trim();
                HomeFragment homeFragment = (HomeFragment) target;
                homeFragment.dbHelper.updateBookmark(homeBookmark);
                homeFragment.loadBookmarks();


                break;
        }
    }
}
