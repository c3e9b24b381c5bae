/*
 * Builds the downloads screen: a RecyclerView whose TypedItemAdapter holds DownloadInfo objects
 * read from BrowserDatabase. The three DownloadBroadcastReceivers are made once in initLayout,
 * registered in onResume and unregistered in onPause, so each register has a matching unregister.
 * loadDownloads runs on every resume and refills the adapter. One DownloadItemListener handles
 * taps and long presses on rows, and openFile passes a finished file to another app.
 */
package com.selsanor.shanyoubrowser.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.selsanor.shanyoubrowser.R;

import app.adapter.TypedItemAdapter;
import app.browser.BrowserDatabase;
import app.browser.listeners.BaseActivity;
import app.browser.listeners.DownloadBroadcastReceiver;
import app.browser.listeners.DownloadItemListener;
import app.download.DownloadActions;
import databinding.DownloadHistoryBinding;
import model.DownloadInfo;
import util.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the rows of the download table, newest first. While the screen is shown, the service's
 * broadcasts update the rows: progress (receiver mode 0), completion (mode 1) and the other status
 * changes (mode 2).
 */
public class DownloadHistoryActivity extends BaseActivity {
    /**
     * The view type TypedItemAdapter is built with in initLayout.
     */
    public static final int VIEW_TYPE = 1;
    public TypedItemAdapter adapter;
    public BrowserDatabase dbHelper;
    /**
     * Sends pause, resume and re-download commands to the download service, keyed by download row
     * id.
     */
    public DownloadActions downloadActions;
    public DownloadBroadcastReceiver progressReceiver;
    public DownloadBroadcastReceiver completeReceiver;
    public DownloadBroadcastReceiver statusReceiver;

    @Override
    public final String getPageTitle() {
        return "下载管理";
    }

    @Override
    public final void initLayout() {
        ((DownloadHistoryBinding) binding).recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TypedItemAdapter(VIEW_TYPE);
        ((DownloadHistoryBinding) binding).recyclerView.setAdapter(adapter);
        dbHelper = new BrowserDatabase(this, 1);
        downloadActions = new DownloadActions(this);
        // The mode selects which broadcasts a receiver handles; onResume pairs each receiver with
        // its own filter.
        progressReceiver = new DownloadBroadcastReceiver(this, 0);
        completeReceiver = new DownloadBroadcastReceiver(this, 1);
        statusReceiver = new DownloadBroadcastReceiver(this, 2);
    }

    @Override
    public final void setupData() {
        // Set before the list lays out its rows, since holders only take listeners at creation.
        DownloadItemListener listener = new DownloadItemListener(this);
        // The same listener object takes both taps and long presses.
        adapter.itemClickListener = listener;
        adapter.itemLongClickListener = listener;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Broadcasts only arrive while the screen is shown, so the rows are read again each time.
        loadDownloads();
        registerReceiver(progressReceiver, new IntentFilter("BROADCAST_DOWNLOAD_PROGRESS"));
        registerReceiver(completeReceiver, new IntentFilter("BROADCAST_DOWNLOAD_COMPLETE"));
        // One filter carries four actions, so statusReceiver gets fail, pause, resume and
        // re-download alike and must tell them apart by action.
        IntentFilter statusFilter = new IntentFilter("BROADCAST_DOWNLOAD_FAIL");
        statusFilter.addAction("BROADCAST_DOWNLOAD_PAUSE");
        statusFilter.addAction("BROADCAST_DOWNLOAD_RESUME");
        statusFilter.addAction("BROADCAST_DOWNLOAD_RE");
        registerReceiver(statusReceiver, statusFilter);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // these calls rely on onResume having registered each one.
        unregisterReceiver(progressReceiver);
        unregisterReceiver(completeReceiver);
        unregisterReceiver(statusReceiver);
    }

    @Override
    public final ViewBinding createBinding(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.activity_download_history, null, false);
        // missingId names the first required view not found: if recyclerView exists but titleBar
        // does not, the error names titleBar.
        int missingId = R.id.recyclerView;
        RecyclerView recyclerView = (RecyclerView) AppUtils.findChildViewById(root, R.id.recyclerView);
        if (recyclerView != null) {
            missingId = R.id.titleBar;
            if (AppUtils.findChildViewById(root, R.id.titleBar) != null) {
                // titleBar is only checked for presence; the binding keeps the root and the list.
                return new DownloadHistoryBinding((LinearLayout) root, recyclerView);
            }
        }
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final void loadDownloads() {
        ArrayList<DownloadInfo> downloads = new ArrayList<>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Newest first: a later start time sorts earlier.
        Cursor cursor = database.rawQuery("SELECT _id FROM download ORDER BY start_time DESC", null);
        // Only ids are queried, and each DownloadInfo is built by getDownloadById in the query's
        // order. For example, start times 300, 100 and 200 give rows 300, 200, 100.
        while (cursor.moveToNext()) {
            downloads.add(dbHelper.getDownloadById(cursor.getLong(0)));
        }
        cursor.close();
        database.close();
        // Hands the whole list to the adapter, an empty list when the table has no rows.
        adapter.setItems(downloads);
    }

    /**
     * Opens a finished download in another app, through the system chooser when chooser is set.
     * A file uri (before Android 10) is handed on through the ".provider" FileProvider.
     */
    public final void openFile(DownloadInfo info, boolean chooser) {
        Uri uri = Uri.parse(info.fileUri);
        if ("file".equals(uri.getScheme())) {
            // A content uri passes unchanged; only a file uri is wrapped, under the authority of
            // the package name plus ".provider".
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(uri.getPath()));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, info.mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // With chooser set, the system picker titled "其它应用打开" is shown even when only one app
            // could open the file.
            startActivity(chooser ? Intent.createChooser(intent, "其它应用打开") : intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles this uri and MIME type.
            AppUtils.showToast(this, "没有找到可以打开的应用");
        }
    }
}
