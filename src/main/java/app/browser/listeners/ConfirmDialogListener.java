/*
 * Runs the confirm button of five yes/no dialogs, chosen by the constructor's mode, with target
 * cast to the type that mode needs. Mode 0 clears browsing history. Mode 1 starts a confirmed
 * download, either through the app's own download service or through
 * TaggedWrapper.enqueueDownload, depending on a stored preference. Mode 2 clears search history.
 * Mode 3 returns the tab to its home page. Any other mode finishes the target activity.
 */
package app.browser.listeners;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.selsanor.shanyoubrowser.SystemDownloadService;
import com.selsanor.shanyoubrowser.activity.HistoryActivity;

import app.adblock.DownloadRequest;
import app.adblock.NotificationHelper;
import app.browser.TaggedWrapper;
import app.browser.web.SearchFragment;
import app.browser.web.TabContainerFragment;
import app.browser.web.WebFragment;
import app.ui.common.ClickHandler;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    private final int mode;
    private final Object target;

    public ConfirmDialogListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        switch (mode) {
            case 0:


                HistoryActivity historyActivity = (HistoryActivity) target;
                SQLiteDatabase historyDb = historyActivity.dbHelper.getWritableDatabase();
                try {
                    // A null where clause deletes every row; the finally block closes the database
                    // even if the delete throws.
                    historyDb.delete("history", null, null);
                } finally {
                    historyDb.close();
                }
                historyActivity.loadHistory();


                break;
            case 1:


                DownloadRequest request = (DownloadRequest) target;
                // The preference defaults to "self_download_manager", so when it was never set the
                // app's own service handles the download.
                boolean selfManaged = TaggedWrapper.getInstance((Activity) request.helper.target).getStringPref("download_manager", "self_download_manager").equals("self_download_manager");
                String mimeType = request.mimeType;
                String fileName = request.fileName;
                String sourceUrl = request.url;
                TaggedWrapper download = request.helper;
                if (selfManaged) {
                    // The URL, file name and MIME type from the request go to the service as
                    // extras under an action it recognises.
                    Intent intent = new Intent((Activity) download.target, SystemDownloadService.class);
                    intent.setAction("START_DOWNLOAD");
                    intent.putExtra("url", sourceUrl);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("mimeType", mimeType);
                    // From Android 8 (API 26) the service is started through
                    // NotificationHelper.startForegroundService; earlier releases use a plain
                    // startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationHelper.startForegroundService((Activity) download.target, intent);
                    } else {
                        ((Activity) download.target).startService(intent);
                    }
                } else {
                    // Any other preference value hands the same three values to
                    // TaggedWrapper.enqueueDownload instead.
                    TaggedWrapper.enqueueDownload(download, sourceUrl, fileName, mimeType);
                }


                break;
            case 2:


                ClickHandler handler = (ClickHandler) target;
                SearchFragment searchFragment = (SearchFragment) handler.payload;
                // The fragment switches display mode and empties its history list before the
                // adapter is given that list. saveHistory then persists the empty list, so the
                // clear survives a restart.
                searchFragment.showMode(1);
                searchFragment.history.clear();
                searchFragment.suggestionAdapter.setItems(searchFragment.history);
                searchFragment.saveHistory();


                break;
            // The web fragment's parent must be a TabContainerFragment, which is told to return to
            // its home page.
            case 3:


                ((TabContainerFragment) ((WebFragment) target).getParentFragment()).returnHome();


                break;
            // Any other mode closes the target activity.
            default:


                ((Activity) target).finish();


                break;
        }
    }
}
