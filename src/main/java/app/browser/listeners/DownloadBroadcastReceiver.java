/*
 * Receives download broadcasts for DownloadHistoryActivity and applies them to the matching
 * entries in its adapter, with the constructor's mode choosing the handling. Mode 0 copies
 * progress numbers from the intent extras. Mode 1 reloads a finished record from the database. Any
 * other mode sets a status code from the intent's action. In every mode the entry is found by a
 * linear scan comparing the "id" extra with each item's id. An intent without that extra reads as
 * -1 and is ignored.
 */
package app.browser.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selsanor.shanyoubrowser.activity.DownloadHistoryActivity;

import model.DownloadInfo;

public final class DownloadBroadcastReceiver extends BroadcastReceiver {

    /**
     * Selects the handling in onReceive: 0 progress, 1 completion, anything else action-based
     * status.
     */
    private final int mode;
    private final DownloadHistoryActivity activity;

    public DownloadBroadcastReceiver(DownloadHistoryActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int mode = this.mode;
        switch (mode) {
            case 0: {


                // An id of -1 means the extra was absent. The numeric extras default to 0 when
                // missing.
                long id = intent.getLongExtra("id", -1);
                long downloadedBytes = intent.getLongExtra("downloadedBytes", 0);
                long speed = intent.getLongExtra("downloadSpeed", 0);
                long totalBytes = intent.getLongExtra("totalBytes", 0);
                int status = intent.getIntExtra("status", 0);
                Log.i("DownloadHistoryActivity", "progressReceiver :--" + downloadedBytes);
                if (id != -1) {
                    // The scan does not stop at the first match, so every adapter item with this
                    // id receives the same values.
                    for (int i = 0; i < activity.adapter.getItemCount(); i++) {
                        DownloadInfo downloadInfo = (DownloadInfo) activity.adapter.getItem(i);
                        if (id == downloadInfo.id) {
                            downloadInfo.downloadedSize = downloadedBytes;
                            downloadInfo.fileSize = totalBytes;
                            downloadInfo.downloadSpeed = speed;
                            downloadInfo.status = status;
                        }
                    }
                    // The whole list is redrawn once after the scan, even when no item matched.
                    activity.adapter.notifyDataSetChanged();
                }


                break;
            }
            case 1: {


                long duplicateId = intent.getLongExtra("id", -1);
                Log.i("DownloadHistoryActivity", "completeReceiver :--" + duplicateId);
                if (duplicateId != -1) {
                    // The finished record is read fresh from the database, so file path, name, URI
                    // and status come from what was stored, not from the intent.
                    DownloadInfo updated = activity.dbHelper.getDownloadById(duplicateId);
                    for (int i = 0; i < activity.adapter.getItemCount(); i++) {
                        DownloadInfo entry = (DownloadInfo) activity.adapter.getItem(i);
                        if (duplicateId == entry.id) {
                            entry.filePath = updated.filePath;
                            entry.fileName = updated.fileName;
                            entry.fileUri = updated.fileUri;
                            entry.status = updated.status;
                        }
                    }
                    activity.adapter.notifyDataSetChanged();
                }


                break;
            }
            default: {


                String action = intent.getAction();
                Log.d("DownloadHistoryActivity", "收到广播action" + action);
                long recordId = intent.getLongExtra("id", -1);
                if (recordId != -1) {
                    for (int i = 0; i < activity.adapter.getItemCount(); i++) {
                        DownloadInfo info = (DownloadInfo) activity.adapter.getItem(i);
                        if (recordId == info.id) {
                            // 更新下载信息和状态
                            switch (action) {
                                case "BROADCAST_DOWNLOAD_FAIL":
                                    info.status = 2; // 更新状态为失败
                                    // notifyItemRangeChanged(i, 1, null) redraws just this row
                                    // instead of the whole list.
                                    activity.adapter.notifyItemRangeChanged(i, 1, null); // 调用刷新单个item的方法
                                    break;
                                // Both the re-download and resume actions put the entry back to
                                // status 0.
                                case "BROADCAST_DOWNLOAD_RE":
                                case "BROADCAST_DOWNLOAD_RESUME":
                                    info.status = 0; // 更新状态为下载中
                                    activity.adapter.notifyItemRangeChanged(i, 1, null); // 调用刷新单个item的方法
                                    break;
                                case "BROADCAST_DOWNLOAD_PROGRESS":
                                    // Progress extras default to 0 when absent. The size, total
                                    // and speed are copied onto the entry before it is marked 3.
                                    long downloadedBytes = intent.getLongExtra("downloadedBytes", 0);
                                    long speed = intent.getLongExtra("downloadSpeed", 0);
                                    long totalBytes = intent.getLongExtra("totalBytes", 0);
                                    int status = intent.getIntExtra("status", 0);
                                    info.downloadedSize = downloadedBytes;
                                    info.fileSize = totalBytes;
                                    info.downloadSpeed = speed;
                                    info.status = 3; // 更新状态为下载中
                                    activity.adapter.notifyItemRangeChanged(i, 1, null); // 调用刷新单个item的方法
                                    break;
                                case "BROADCAST_DOWNLOAD_COMPLETE":
                                    info.status = 1; // 更新状态为完成
                                    activity.adapter.notifyItemRangeChanged(i, 1, null); // 调用刷新单个item的方法
                                    break;
                                case "BROADCAST_DOWNLOAD_PAUSE":
                                    info.status = 4; // 更新状态为暂停
                                    activity.adapter.notifyItemRangeChanged(i, 1, null); // 调用刷新单个item的方法
                                    break;
                                // An unrecognised action changes no field but still redraws the
                                // row.
                                default:
                                    activity.adapter.notifyItemRangeChanged(i, 1, null); // 调用刷新单个item的方法
                                    break;
                            }
                        }
                    }
                }


                break;
            }
        }
    }
}
