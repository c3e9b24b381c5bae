/*
 * Handles taps and long presses on rows of the download history list. A tap opens the file only
 * for a download with status 1 (complete). A long press builds a popup menu whose first entries
 * depend on the status, adds copy-link and delete to every menu, and passes the chosen item to
 * BookmarkMenuListener in mode 1 along with the same download.
 */
package app.browser.listeners;

import android.util.Log;
import android.view.View;
import android.widget.PopupMenu;

import com.selsanor.shanyoubrowser.activity.DownloadHistoryActivity;

import app.adapter.OnItemClickListener;
import app.adapter.OnItemLongClickListener;
import model.DownloadInfo;

public final class DownloadItemListener implements OnItemClickListener, OnItemLongClickListener {
    private final DownloadHistoryActivity activity;

    public DownloadItemListener(DownloadHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemLongClick(View view, Object item) {
        DownloadInfo downloadInfo = (DownloadInfo) item;
        PopupMenu popupMenu = new PopupMenu(activity, view);
        int status = downloadInfo.status;
        // Status 1 offers open-with and share, 2 re-download, 3 and 0 pause, and 4 resume. Each
        // menu id (1 to 7) is what BookmarkMenuListener switches on.
        if (status == 1) {
            popupMenu.getMenu().add(0, 1, 0, "其它应用打开");
            popupMenu.getMenu().add(0, 2, 0, "分享");
        } else if (status == 2) {
            popupMenu.getMenu().add(0, 3, 0, "重新下载");
        } else if (status == 3) {
            popupMenu.getMenu().add(0, 4, 0, "暂停下载");
        } else if (status == 4) {
            popupMenu.getMenu().add(0, 5, 0, "恢复下载");
        } else if (status == 0) {
            popupMenu.getMenu().add(0, 4, 0, "暂停下载");
        }
        // Copy link and delete are added for every status, including values not matched above.
        popupMenu.getMenu().add(0, 6, 0, "复制下载链接");
        popupMenu.getMenu().add(0, 7, 0, "删除");
        popupMenu.setOnMenuItemClickListener(new BookmarkMenuListener(activity, 1, downloadInfo));
        popupMenu.show();
    }

    @Override
    public final void onItemClick(View view, Object item, int action) {
        DownloadInfo downloadInfo = (DownloadInfo) item;
        // Rows in any other status ignore a tap.
        if (downloadInfo.status == 1) {
            Log.d("DownloadHistoryActivity",
                    "filePath: " + downloadInfo.filePath + "fileName: " + downloadInfo.fileName
                            + "fileUri: " + downloadInfo.fileUri + "mimeType" + downloadInfo.mimeType);
            activity.openFile(downloadInfo, false);
        }
    }
}
